package app.model

/** True for a wrapped type that has a value and is not marked suspend. */
public val TypeNode.isPlainWrapper: Boolean
  get() = this is WrappedType && value != null && !isSuspend
