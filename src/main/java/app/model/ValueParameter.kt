/*
 * Named, typed parameter that reports whether it has a default.
 */
package app.model

import app.names.Name

public interface ValueParameter : Annotated {
  public val name: Name
  public val type: TypeNode
  public fun declaresDefaultValue(): Boolean
}
