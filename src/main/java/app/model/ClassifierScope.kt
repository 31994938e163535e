/*
 * Classifier scope with subclasses; returns only classes whose names pass nameFilter.
 */
package app.model

import app.names.FqName
import app.names.Name

public interface ClassifierScope : Annotated, Declaration {
  public val fqName: FqName?

  public val subclasses: Collection<ClassifierScope>

  public fun getContributedClasses(
    nameFilter: (Name) -> Boolean,
  ): Collection<ClassDescriptor>
}
