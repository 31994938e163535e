/*
 * Class function; its name and parameters decide isObjectMethodOverride.
 */
package app.model

/** Function on a class. */
public interface FunctionLike : Member, Named {
  public val overridden: Callable
  public val isSuspend: Boolean
  public val returnType: TypeNode
  public val valueParameters: List<ValueParameter>
}
