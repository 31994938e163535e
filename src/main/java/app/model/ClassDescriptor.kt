/*
 * Read-only view of a class: constructors, members, companion, supertypes, type parameters and
 * sealed subclasses, plus flags such as data, value and sealed. isObjectMethodOverride checks
 * isValueClass. A null fqName never counts as java.lang.Object.
 */
package app.model

import app.names.FqName
import app.names.Name

public interface ClassDescriptor : DescriptorContainer, Named, Visible {
  public val constructors: Collection<TypeLike>
  public val companionObject: ClassDescriptor?
  public val functions: Collection<FunctionLike>
  public val fqName: FqName?
  public val properties: Collection<PropertyLike>
  public val isData: Boolean
  public val isFun: Boolean
  public val isInline: Boolean
  public val isValueClass: Boolean
  public val kind: ClassOrigin
  public val nestedNames: Collection<Name>
  public val sealedSubclasses: Collection<SealedSubclass>
  public val isSealed: Boolean
  public val isExpectClass: Boolean
  public val typeParameters: Collection<TypeParameter>
  public val supertypes: Collection<TypeLike>
}
