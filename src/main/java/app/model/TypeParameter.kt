/*
 * Type parameter of a member, with its type and reified flag.
 */
package app.model

public interface TypeParameter : Member {
  public val isReified: Boolean
  public val type: TypeNode
}
