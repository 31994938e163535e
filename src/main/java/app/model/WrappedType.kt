/*
 * Type that may wrap another; isPlainWrapper needs a non-null value and no suspend.
 */
package app.model

public interface WrappedType : TypeNode {
  public val isSuspend: Boolean
  public val value: TypeNode?
}
