package form

/** An answer the order carries, by its key. */
data class CustomField(val key: String, val value: Any?)

/** A question of a form: its title and the answer so far. */
data class Field(val title: String?, val content: String?)
