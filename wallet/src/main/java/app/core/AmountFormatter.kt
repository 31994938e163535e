/*
 * Builds display strings for amounts. format groups the digits by the default locale and keeps at
 * most two decimals, and the points, stamps, currency and balance forms add their unit to it. The
 * five-argument format uses the merchant's symbol and decimals instead.
 */
package app.core

import java.math.BigDecimal
import java.math.RoundingMode
import java.text.NumberFormat

/** Amounts as the app shows them: grouped, with at most two decimals. */
object AmountFormatter {
    /**
     * The formatter is built on each call, so it follows the current default locale: in English,
     * 1234.567 gives 1,234.57.
     */
    fun format(amount: Double): String =
        NumberFormat.getNumberInstance().apply { maximumFractionDigits = 2 }.format(amount)

    fun formatPoints(amount: Double, suffix: String = "PTS"): String = "${format(amount)} $suffix"

    fun formatStamps(amount: Double): String = "${format(amount)} STAMPS"

    /** A negative amount keeps its sign before the currency: -Rp10,000. */
    fun formatCurrency(amount: Double): String = (if (amount < 0) "-" else "") + "Rp${format(kotlin.math.abs(amount))}"

    /** A balance in its unit: points win over stamps; with neither it is money. */
    fun formatBalance(isPoint: Boolean, isStamp: Boolean, amount: Double): String = when {
        isPoint -> formatPoints(amount)
        isStamp -> formatStamps(amount)
        else -> formatCurrency(amount)
    }

    /** Points or stamps in their unit; money with the currency's symbol and decimals. */
    fun format(isPoint: Boolean, isStamps: Boolean, value: Double, symbol: String?, decimals: Int?): String = when {
        isPoint -> formatPoints(value)
        isStamps -> formatStamps(value)
        else -> symbol.orEmpty() + NumberFormat.getNumberInstance().apply {
            // Null decimals gives zero to two places; a set count fixes both bounds, so 2 shows
            // 5.0 as 5.00.
            minimumFractionDigits = decimals ?: 0
            maximumFractionDigits = decimals ?: 2
        }.format(value)
    }

    /** Rounded to a whole number the mode's way. */
    fun round(value: Double, mode: RoundingMode): Double = BigDecimal(value).setScale(0, mode).toDouble()

    /** A fee share, capped at fee where the merchant sets a cap. */
    fun feeFor(default: Double, fee: Double?): Double = if (fee != null) minOf(default, fee) else default
}
