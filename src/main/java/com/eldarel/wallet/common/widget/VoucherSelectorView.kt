/*
 * Shows a voucher selector in one of three looks, chosen from the selected voucher and the count
 * of available vouchers. Each mutator stores its value and then calls updateView. updateView
 * resets the icon, background, label and action styling in every branch, so no styling from the
 * previous look is left behind. Assigning selectedVoucher or totalSize directly does not refresh
 * the view until updateView is called.
 */
package com.eldarel.wallet.common.widget

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import android.view.LayoutInflater
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.eldarel.wallet.R
import com.eldarel.wallet.utils.hide
import com.eldarel.wallet.utils.show
import databinding.VoucherSelectorBinding
import util.dpToPx
import java.util.Locale

class VoucherSelectorView(context: Context, attrs: AttributeSet): ConstraintLayout(context, attrs) {

    data class SelectedVoucher(val code: String?, val name: String?)

    private val binding = VoucherSelectorBinding.inflate(LayoutInflater.from(context), this, true)

    var selectedVoucher: SelectedVoucher? = null
    var totalSize: Int? = null

    init {
        initView(context, attrs)
    }

    private fun initView(context: Context, attrs: AttributeSet) {
        updateView()
    }

    fun updateView() {
        // A selection takes priority over the count. With no selection, a count above zero shows
        // the availability text, and a null or zero count shows the empty prompt.
        if (selectedVoucher != null) {
            binding.ivIcon.hide()
            binding.ivBackground.setBackgroundResource(R.drawable.vc_bg_voucher_selector)
            binding.ivBackground.setImageResource(R.drawable.vc_bg_voucher_selector_selected)
            // Shows the name when present and falls back to the code.
            binding.tvLabel.text = selectedVoucher?.name ?: selectedVoucher?.code
            binding.tvLabel.setTextColor(ContextCompat.getColor(context, R.color.black))
            binding.tvLabel.setPadding(8.dpToPx(), 4.dpToPx(), 8.dpToPx(), 4.dpToPx())
            binding.tvLabel.setBackgroundResource(R.drawable.vc_bg_discount_badge_selected)
            binding.tvLabel.setTypeface(null, Typeface.BOLD)
            binding.tvAction.setText(R.string.voucher_crm_change)
            binding.tvAction.setTextColor(ContextCompat.getColor(context, R.color.purple_100))
        } else {
            // Null is treated as 0. Example: totalSize 3 formats label_evouchers_available with 3
            // and the Apply action.
            if ((totalSize ?: 0) > 0) {
                binding.ivIcon.hide()
                binding.ivBackground.setBackgroundResource(R.drawable.vc_bg_filter_voucher)
                binding.ivBackground.setImageResource(R.drawable.vc_bg_filter_voucher_selected)

                binding.tvLabel.text = resources.getString(R.string.label_evouchers_available).format(totalSize)
                binding.tvLabel.setTextColor(ContextCompat.getColor(context, R.color.purple_100))
                // Padding, background and typeface are reset here because the selected look sets
                // them.
                binding.tvLabel.setPadding(0, 0, 0, 0)
                binding.tvLabel.setBackgroundResource(0)
                binding.tvLabel.setTypeface(null, Typeface.NORMAL)
                binding.tvAction.setText(R.string.voucher_crm_apply)
                binding.tvAction.setTextColor(ContextCompat.getColor(context, R.color.purple_100))
            } else {
                binding.ivIcon.show()
                binding.ivBackground.setBackgroundResource(R.drawable.vc_bg_voucher_selector_no_voucher)
                binding.ivBackground.setImageResource(0)
                binding.tvLabel.setText(R.string.voucher_crm_outline_label)
                binding.tvLabel.setTextColor(ContextCompat.getColor(context, R.color.grey_border))
                binding.tvLabel.setPadding(0, 0, 0, 0)
                binding.tvLabel.setBackgroundResource(0)
                binding.tvLabel.setTypeface(null, Typeface.NORMAL)
                // Upper-cased with the device's default locale, so the result depends on the
                // language setting.
                binding.tvAction.text = context.getString(R.string.add).uppercase(Locale.getDefault())
                binding.tvAction.setTextColor(ContextCompat.getColor(context, R.color.grey_border))
            }
        }
    }

    /**
     * The voucher number is stored as the code, which is shown only when voucherName is null.
     */
    fun selectVoucher(number: String, voucherName: String?) {
        this.selectedVoucher = SelectedVoucher(number, voucherName)
        updateView()
    }

    fun clearSelection() {
        this.selectedVoucher = null
        updateView()
    }

    /**
     * Null or zero leaves the empty-state look unless a voucher is selected.
     */
    fun setTotal(size: Int?) {
        this.totalSize = size
        updateView()
    }
}
