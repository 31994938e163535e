/*
 * Models a checkout payment choice: a source plus an optional bank for the remainder. Kind.Stored,
 * a subclass, never has a bank, since it pays in full from a stored balance.
 */
package payment

import com.eldarel.wallet.datasource.model.PaymentSource

/** The ways to pay at checkout. */
object PaymentOptions {
    /** The chosen source, and the bank that takes the rest when the source does not cover it. */
    open class PaymentSelection(val source: PaymentSource, val bank: Bank? = null)

    class Bank(val method: String, val provider: PaymentSource.Provider?)

    object Kind {
        /** Paid in full from a stored balance. */
        class Stored(source: PaymentSource.Stored) : PaymentSelection(source)
    }
}
