/*
 * Tells how a transfer recipient was found, which decides whether their phone shows in full.
 */
package lookup

/** The finding of a transfer's recipient (the backend's transfer/recipient). */
object RecipientLookup {
    /** Plain: found by the phone number the sender gave; Masked: by a wallet id, so their phone is shown masked. */
    sealed class ReceiverIdentity {
        object Plain : ReceiverIdentity()

        object Masked : ReceiverIdentity()
    }
}
