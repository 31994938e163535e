/*
 * Shows the vouchers as a radio list built in code. newInstance sets the list, the current id and
 * the callback on the instance before it is shown. Each button is labelled with the voucher's
 * name, or its code when there is no name, and is checked when its id matches selectedId. A click
 * hands that voucher to onSelected and then dismisses the sheet.
 */
package voucher

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import android.widget.RadioGroup
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

/** The vouchers to choose from, the current one checked; a tap picks one and closes the sheet. */
class VoucherSheet : BottomSheetDialogFragment() {
    private var vouchers: List<CheckoutVoucher> = emptyList()
    private var selectedId: String? = null
    /**
     * The callback receives the CheckoutVoucher typed as Any?, so callers cast it back.
     */
    private var onSelected: (Any?) -> Unit = {}

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        RadioGroup(requireContext()).apply {
            vouchers.forEach { voucher ->
                addView(RadioButton(context).apply {
                    text = voucher.name ?: voucher.code
                    // A null selectedId leaves every button unchecked.
                    isChecked = voucher.id == selectedId
                    setOnClickListener {
                        onSelected(voucher)
                        dismiss()
                    }
                })
            }
        }

    companion object {
        fun newInstance(vouchers: List<CheckoutVoucher>, selectedId: String?, onSelected: (Any?) -> Unit) = VoucherSheet().apply {
            this.vouchers = vouchers
            this.selectedId = selectedId
            this.onSelected = onSelected
        }
    }
}
