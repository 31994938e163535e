/*
 * Plain classes that name where an order's money comes from and how a fee is split. Each source
 * passes its kind as method: balance, wallet or bank, unless a caller gives another value.
 */
package com.eldarel.wallet.datasource.model

/** Where an order's money comes from: a stored balance (a card's wallet) or a bank. */
sealed class PaymentSource(val method: String) {
    /**
     * Open so that Wallet can extend it. An is-Stored check also matches a Wallet, so a when must
     * test Wallet first to tell the two apart.
     */
    open class Stored(val amount: Double, method: String = "balance") : PaymentSource(method) {
        /** rate: what one unit of the wallet is worth. */
        class Wallet(val walletId: String?, amount: Double, val rate: Double) : Stored(amount, "wallet")
    }

    class Bank(val provider: Provider?, method: String = "bank") : PaymentSource(method)

    class Provider(val code: String?, val name: String?)
}

/** A fee's amount, and the part of it the card pays. */
sealed class RateValue2 {
    abstract val amount: Double

    data class Rate(val value: Double, val cardPaid: Double) : RateValue2() {
        override val amount: Double get() = value
    }
}
