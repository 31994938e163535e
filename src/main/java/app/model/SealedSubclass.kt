/*
 * Subclass of a sealed class, with its parameters in order.
 */
package app.model

public interface SealedSubclass : Member, Named {
  public val parameters: List<ValueParameter>
}
