/*
 * Whether a class comes from source code or from binaries.
 */
package app.model

public enum class ClassOrigin {
  SOURCE,
  BINARY
}
