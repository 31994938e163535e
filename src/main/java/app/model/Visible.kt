package app.model

import app.descriptors.Visibility

/** A declaration which has a visibility level */
public interface Visible : Declaration {
  /**
   * Modality is kept as separate booleans rather than one combined value.
   */
  public val isAbstract: Boolean
  public val isActual: Boolean
  public val isFinal: Boolean
  /** The visibility of this declaration */
  public val visibility: Visibility
}
