/*
 * Class property with const and lateinit flags and its type.
 */
package app.model

public interface PropertyLike : Member {
  public val isConst: Boolean
  public val isLateinit: Boolean
  public val type: TypeNode
}
