/*
 * Declaration with annotations, an expect flag and nullable nested-class lookup.
 */
package app.model

import app.names.FqName

public interface Annotated : Declaration {
  public val annotations: Collection<ClassLikeDeclaration>
  public val isExpect: Boolean

  public fun getNestedClass(fqName: FqName): ClassLikeDeclaration?
}
