/*
 * Computes the payable total from the item lines, the delivery fee and the discounts.
 */
package com.eldarel.catalog.ui.checkout

/**
 * Total payment = items total + (deliveryFee - crossSaleDiscount) - couponDiscount.
 *
 * Returns null until both [itemLines] and [deliveryFee] are known.
 */
internal class TotalAmountLambda : suspend (
    List<CheckoutViewModel.FeeLine>?,
    Double?,
    CheckoutViewModel.DiscountState?,
    Int,
) -> Double? {
    override suspend fun invoke(
        itemLines: List<CheckoutViewModel.FeeLine>?,
        deliveryFee: Double?,
        discountState: CheckoutViewModel.DiscountState?,
        crossSaleDiscount: Int,
    ): Double? {
        val grossSales = itemLines ?: return null
        val fee = deliveryFee ?: return null
        // Only coupon discounts subtract here, and any other state counts as 0.0.
        val couponDiscount = (discountState as? CheckoutViewModel.DiscountState.Applied.Coupon)
            ?.amount ?: 0.0
        val itemsTotal = grossSales.sumOf { it.rate.amount }
        // Example: items 100000, fee 15000, cross-sale 5000 and coupon 10000 give 100000 + 10000 -
        // 10000 = 100000.
        return itemsTotal + (fee - crossSaleDiscount) - couponDiscount
    }
}
