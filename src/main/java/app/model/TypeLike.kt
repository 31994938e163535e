package app.model

/** Type of a Callable / Property */
public interface TypeLike : TypeNode {
  /** Arguments of this type */
  public val arguments: List<TypeNode>
  /** An association between this type and its parent [DescriptorContainer]. */
  public val declarationContainer: DescriptorContainer
  /** Name of this type */
  public val displayName: String
  /**
   * isObjectEquals ignores this flag, so nullable and non-null Object parameters both match.
   */
  public val isNullable: Boolean

  /** The name of this type. */
  public val name: String
}
