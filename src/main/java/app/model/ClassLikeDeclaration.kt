package app.model

import app.names.ClassId

/** A declaration which describes some kind of class */
public interface ClassLikeDeclaration : Declaration {
  /** A qualified name for this declaration */
  public val classId: ClassId

  /** Companion object for this class, if any */
  public val companion: ClassDescriptor?

  /** Constructors of this class, if any */
  public val constructors: Collection<Callable>

  /** Whether or not this class is a companion object */
  public val isCompanion: Boolean

  /** Whether or not this class is declared as an inline class */
  public val isInline: Boolean
}
