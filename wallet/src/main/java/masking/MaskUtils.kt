/*
 * Masks text; when visible is at least the text's length, the text comes back whole.
 */
package masking

object MaskUtils {
    /** Only the last visible characters show: mask("081234567890", 4) is "********7890". */
    fun mask(text: String, visible: Int): String = "*".repeat((text.length - visible).coerceAtLeast(0)) + text.takeLast(visible)
}
