/*
 * Builds the checkout fee lines from a fee snapshot, the selected shipping option and the discount
 * state. Snapshot lines are relabelled and kept in order, and a delivery line and an optional
 * manual-discount line are placed in front of them.
 */
package com.eldarel.catalog.ui.checkout

import android.content.Context
import com.eldarel.catalog.R
import com.eldarel.wallet.datasource.model.RateValue2
import app.core.AmountFormatter
import app.core.FeeNames
import order.FeeSnapshot
import shipping.ShippingOption

/**
 * Composes the combined fee line-item list.
 *
 * When a shipping fee is selected and the card's shipping rule does not make
 * delivery free, a delivery fee line goes first, followed by a discount line
 * when a manual discount is applied.
 */
internal class CombinedFeeLambda(
    private val context: Context,
    private val vm: CheckoutViewModel,
) : suspend (
    FeeSnapshot?,
    ShippingOption?,
    CheckoutViewModel.DiscountState?,
) -> List<CheckoutViewModel.FeeLine>? {
    override suspend fun invoke(
        snapshot: FeeSnapshot?,
        selectedFee: ShippingOption?,
        discountState: CheckoutViewModel.DiscountState?,
    ): List<CheckoutViewModel.FeeLine>? {
        // A missing snapshot gives null rather than an empty list, so callers can tell "not
        // loaded" from "no fees".
        if (snapshot == null) return null
        // Lines from every code group, in the map's iteration order, then the extra lines after
        // them.
        val base = snapshot.linesByCode.values.flatten() + snapshot.extraLines
        val lines = mutableListOf<CheckoutViewModel.FeeLine>()
        // Each label goes through FeeNames.label, and a null label is looked up as "-".
        base.forEach { line ->
            lines.add(line.copy(label = FeeNames.label(context, line.label ?: "-")))
        }
        if (selectedFee != null) {
            // A null rule counts as not free, so the delivery line is still added.
            val isFreeRule = snapshot.rule?.isFree == true
            if (!isFreeRule) {
                val deliveryFeeLabel = context
                    .getString(R.string.checkout_fee_delivery)
                    .let { "$it (${snapshot.label(context)})" }
                // For pickup with delivery disabled, the option's own price wins. Without a price,
                // feeFor gets the per-unit amount, e.g. amount 20000 over 4 units gives default
                // 5000. In every other case the card pays the full amount.
                val cardPaid = when {
                    snapshot.isPickup && !vm.isDeliveryEnabled() -> {
                        selectedFee.price ?: AmountFormatter.feeFor(
                            default = selectedFee.amount / snapshot.unitCount,
                            fee = vm.cardDetail.value?.merchant?.maxFeeUnits,
                        )
                    }

                    else -> selectedFee.amount
                }
                lines.add(
                    0,
                    CheckoutViewModel.FeeLine(
                        null,
                        null,
                        deliveryFeeLabel,
                        null,
                        RateValue2.Rate(selectedFee.amount, cardPaid),
                        snapshot.isPickup,
                        snapshot.isFree,
                    )
                )
                // Only manual discounts get a line here, and only when the delivery line was
                // added.
                if (discountState is CheckoutViewModel.DiscountState.Applied.Manual) {
                    // Both values are negated so that summing the lines subtracts the discount,
                    // e.g. amount 3000 becomes -3000.
                    val discountLine = CheckoutViewModel.FeeLine(
                        null,
                        null,
                        context.getString(R.string.label_discount),
                        null,
                        RateValue2.Rate(
                            value = -discountState.amount,
                            cardPaid = -discountState.amount,
                        ),
                        false,
                        false,
                    )
                    lines.add(1, discountLine)
                }
            }
        }

        // A read-only copy of the builder list is returned.
        return lines.toList()
    }
}
