/*
 * Every call to decode throws UnsupportedOperationException, whatever the input, so callers
 * receive no decoded text.
 */
package app.core

/**
 * Decodes the values the app keeps encoded. Their key is not part of this repository, so this build decodes
 * nothing.
 */
class StringDecoder {
    fun decode(encoded: String): String =
        throw UnsupportedOperationException("The decoding key is not part of this build")
}
