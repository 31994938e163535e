package app.model

import app.types.KotlinType

/** An object which exposes a [KotlinType] */
public interface Typed : TypeNode {
  /**
   * A KotlinType, unlike the TypeNode-valued type properties on other members.
   */
  public val type: KotlinType
}
