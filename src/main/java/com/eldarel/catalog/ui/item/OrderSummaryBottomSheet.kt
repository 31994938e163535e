/*
 * Builds a bottom sheet that lists an order's cost breakdown and reports whether the user chose to
 * continue. Callers pack the inputs with createArgs into the fragment arguments, and onCreateView
 * reads them back. It then adds rows to rowsContainer in a fixed order: extra info, the base
 * amount, one row per fee label, a divider, and finally the total. Every monetary value goes
 * through formatAmount or AmountFormatter. The back button only navigates up, while the continue
 * button first posts a navigation result and then navigates up.
 */
package com.eldarel.catalog.ui.item

import android.graphics.Rect
import android.os.Bundle
import android.os.Parcelable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import androidx.navigation.fragment.findNavController
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.eldarel.catalog.R
import com.eldarel.common.model.network.response.OrderFeeResponse
import com.eldarel.wallet.ui.payment.SummaryRowFactory
import databinding.OrderSummaryBinding
import kotlinx.parcelize.Parcelize
import model.Currency
import app.core.AmountFormatter
import app.core.ExtraInfoCodec
import util.dpToPx
import app.core.FeeNames
import extensions.getColorCompat
import util.setNavigationResult
import util.toArrayList
import java.math.RoundingMode

class OrderSummaryBottomSheet: BottomSheetDialogFragment(), SummaryRowFactory {

    /**
     * The style has to be set here, before the dialog is created, or it does not apply to the
     * sheet.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(
            DialogFragment.STYLE_NORMAL,
            R.style.Catalog_BaseBottomSheetStyle
        )
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Every argument has a fallback: no fees gives an empty list, a missing amount reads as
        // -1.0, a missing rate as 1.0, and absent flags as false.
        val orderFee: ArrayList<OrderFeeResponse> =
            requireArguments().getParcelableArrayList("arg-fee") ?: arrayListOf()
        val amount = requireArguments().getDouble("arg-amount", -1.0)
        val isPointProgram = requireArguments().getBoolean("arg-is-point-program")
        val isStamps = requireArguments().getBoolean("arg-is-stamps")
        val conversionRate = requireArguments().getDouble("arg-conversion-rate", 1.0)
        val merchantCurrency = requireArguments().getParcelable<Currency>("arg-merchant-currency")
        // Extra info is stored in the bundle as an encoded string list and decoded here; a null
        // list adds no rows.
        val extraInfo = requireArguments().getStringArrayList("arg-extra-info")?.let {
            ExtraInfoCodec.decode(it)
        }
        val options = requireArguments().getParcelable<Options>("arg-options")

        val binding = OrderSummaryBinding.inflate(inflater, container, false)
        val context = requireContext()

        // Null fields of Options fall back to the default string resources.
        binding.titleView.text = options?.title ?: getString(R.string.catalog_summary_title)
        binding.backButton.setOnClickListener(::onBackClicked)

        (binding.rowsContainer.layoutParams as ViewGroup.MarginLayoutParams).topMargin =
            24.dpToPx()

        // Extra-info rows come first, in the order the decoded map yields them.
        extraInfo?.forEach { (k, v) ->
            binding.rowsContainer.addView(createRow(k, v))
        }

        binding.rowsContainer.addView(
            createRow(
                options?.amountText ?: getString(com.eldarel.common.R.string.text_amount),
                formatAmount(
                    amount,
                    conversionRate,
                    isPointProgram,
                    isStamps,
                    merchantCurrency?.symbol,
                    merchantCurrency?.decimals
                )
            )
        )

        // One row per fee name with the summed amount; unnamed fees share a common label
        orderFee
            .groupBy { it.name }
            .mapKeys {
                // groupBy keeps fees in the order their names first appear, and a null name gets
                // the common-fee label. If two raw names resolve to the same label, mapKeys keeps
                // only the later group's sum.
                val rawName = it.key
                if (rawName == null) {
                    requireContext().getString(com.eldarel.common.R.string.text_common_fee)
                } else {
                    FeeNames.label(requireContext(), rawName)
                }
            }
            .mapValues { group ->
                group.value.sumOf {
                    // A fee with no amount counts as zero. For example, fees named "a" with 2.0
                    // and 3.0 plus an unnamed fee with 1.0 yield a row "a" worth 5.0 and a
                    // common-fee row worth 1.0, each then passed through formatAmount.
                    it.amount ?: 0.0
                }
            }
            .forEach { (label, value) ->
                binding.rowsContainer.addView(
                    createRow(
                        label,
                        formatAmount(
                            value,
                            conversionRate,
                            isPointProgram,
                            isStamps,
                            merchantCurrency?.symbol,
                            merchantCurrency?.decimals
                        )
                    )
                )
            }

        // The spacer reuses the divider's left margin on both sides so it lines up with the
        // divider.
        val margin =
            (binding.dividerView.layoutParams as ViewGroup.MarginLayoutParams).leftMargin
        binding.rowsContainer.addView(
            context.createSpacer(
                requireContext().getColorCompat(R.color.catalog_divider),
                left = margin,
                right = margin,
                top = 24.dpToPx()
            )
        )

        // For a point program the total is the amount divided by the rate and rounded up, plus the
        // fees' points fields. It is formatted directly without another division, and fee amounts
        // are ignored here even though the fee rows above show them.
        val totalValue = if (isPointProgram) {
            AmountFormatter.format(
                true,
                isStamps,
                AmountFormatter.round(
                    amount / conversionRate,
                    RoundingMode.CEILING
                ) + orderFee.sumOf { it.points ?: 0.0 },
                merchantCurrency?.symbol,
                merchantCurrency?.decimals
            )
        } else {
            // Otherwise the total is the amount plus every fee amount, and formatAmount still
            // divides it by the rate when isStamps is set.
            formatAmount(
                amount + orderFee.sumOf { it.amount ?: 0.0 },
                conversionRate,
                false,
                isStamps,
                merchantCurrency?.symbol,
                merchantCurrency?.decimals
            )
        }

        val totalTitleView = context.createTextView(
            getString(R.string.catalog_summary_total_to_pay),
            16f,
            maxLines = 1
        )

        val totalValueView = context.createTextView(
            totalValue,
            16f,
            maxLines = 1,
            colorRes = R.color.catalog_primary_dark,
            gravity = Gravity.END
        )

        // The Rect gives 16 dp on all four sides of the total row.
        val totalRow = context.createTotalRow(
            totalTitleView,
            totalValueView,
            Rect(
                16.dpToPx(),
                16.dpToPx(),
                16.dpToPx(),
                16.dpToPx()
            ),
            true
        )
        binding.rowsContainer.addView(totalRow)

        binding.continueButton.setOnClickListener(::onContinueClicked)

        return binding.root
    }

    private fun createRow(name: String, value: String) =
        requireContext().createValueRow(
            name,
            value,
            labelSize = 14f,
            valueSize = 14f,
            labelColor = R.color.catalog_text_description,
            valueColor = R.color.catalog_text_description,
            bold = true
        )

    /**
     * Divides by the rate only for points or stamps, treating a null rate as 1.0. For example,
     * 500.0 at rate 100.0 with stamps on becomes 5.0 before AmountFormatter formats it, while a
     * plain currency value passes unchanged.
     */
    private fun formatAmount(
        value: Double,
        conversionRate: Double?,
        isPointProgram: Boolean,
        isStamps: Boolean,
        symbol: String?,
        decimals: Int?,
    ): String {
        val formattedValue = if (isPointProgram || isStamps) {
            value / (conversionRate ?: 1.0)
        } else {
            value
        }

        return AmountFormatter.format(
            isPointProgram,
            isStamps,
            formattedValue,
            symbol,
            decimals
        )
    }

    private fun onBackClicked(view: View) {
        findNavController().navigateUp()
    }

    private fun onContinueClicked(view: View) {
        // The result is set before navigating up so the previous destination can read the continue
        // flag once this sheet is gone.
        setNavigationResult("NAV_RESULT_CLICK_CONTINUE_BUTTON", true)
        findNavController().navigateUp()
    }

    /**
     * Optional text overrides; being Parcelable lets them travel in the arguments bundle.
     */
    @Parcelize
    data class Options(
        val title: String? = null,
        val amountText: String? = null,
    ): Parcelable

    companion object {
        /**
         * When isShop is true, points and stamps are forced off, the rate becomes 1.0 and the
         * merchant currency is kept. Otherwise the currency is stored as null, so AmountFormatter
         * receives a null symbol and decimals. isShop itself is not stored.
         */
        fun createArgs(
            amount: Double,
            isShop: Boolean,
            isPointProgram: Boolean,
            isStamps: Boolean,
            conversionRate: Double,
            merchantCurrency: Currency,
            fee: List<OrderFeeResponse>,
            extraInfo: Map<String, String>? = null,
            options: Options? = null,
        ): Bundle = bundleOf(
            "arg-fee" to fee.toArrayList(),
            "arg-amount" to amount,
            "arg-is-point-program" to if(isShop) false else isPointProgram,
            "arg-is-stamps" to if (isShop) false else isStamps,
            "arg-conversion-rate" to if (isShop) 1.0 else conversionRate,
            "arg-merchant-currency" to if(isShop) merchantCurrency else null,
            "arg-extra-info" to extraInfo?.let { ExtraInfoCodec.encode(it) },
            "arg-options" to options,
        )
    }
}
