package app.core

import java.text.NumberFormat

/** Amounts as the app shows them: grouped, with at most two decimals. */
object AmountFormatter {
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

    /** A fee share, capped at fee where the merchant sets a cap. */
    fun feeFor(default: Double, fee: Double?): Double = if (fee != null) minOf(default, fee) else default
}
