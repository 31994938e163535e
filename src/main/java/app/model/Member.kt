package app.model

/** Member of a class. */
public interface Member : Annotated, Deprecatable, Visible {
  /**
   * The owner class; isObjectMethodOverride reads its isValueClass flag.
   */
  public val classDescriptor: ClassDescriptor
}
