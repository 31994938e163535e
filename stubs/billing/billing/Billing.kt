/*
 * Stand-in for the billing service that the wallet's subscriptions are paid through, which is not rebuilt here:
 * nothing is charged. Every payment answers unpaid, unless a test's own call to answerNextPayment says otherwise.
 */
package billing

import android.os.Handler
import android.os.Looper
import java.util.UUID

object Billing {
    /** reference: the payment's id, when paid; message: why it was not. */
    class Payment(val paid: Boolean, val reference: String?, val message: String?)

    @Volatile
    private var nextPaid = false

    /** For tests: whether the next payment goes through. */
    fun answerNextPayment(paid: Boolean) {
        nextPaid = paid
    }

    /** Asks for the payment of amount in currency; the answer comes on the main thread. */
    fun pay(amount: Double, currency: String?, description: String, callback: (Payment) -> Unit) {
        val paid = nextPaid.also { nextPaid = false }
        val payment = if (paid) Payment(true, UUID.randomUUID().toString(), null)
        else Payment(false, null, "The payment of $description was not made")
        Handler(Looper.getMainLooper()).post { callback(payment) }
    }
}
