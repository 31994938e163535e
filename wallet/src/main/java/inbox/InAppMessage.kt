package inbox

/** A push kept for the app: a row of the in-app message table, and an entry of the inbox. */
data class InAppMessage(
    val title: String?,
    val message: String?,
    val payload: String?,
    val type: String?,
    val extras: String?,
)
