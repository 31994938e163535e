package app.core

/** Each word with its first letter in capitals. */
fun String.titleCase(): String = split(" ").joinToString(" ") { word -> word.replaceFirstChar { it.titlecase() } }

/** The text on one line, as a request header carries it. */
fun String.clean(): String = replace(Regex("[\r\n]+"), "").trim()
