package app.model

/** True for functions of a value class that override a method of `java.lang.Object`. */
public val Member.isObjectMethodOverride: Boolean
  get() =
    if (!classDescriptor.isValueClass || this !is FunctionLike) {
      // Members of classes that are not value classes, and members that are not functions, never
      // count.
      false
    } else {
      this.isObjectMethod
    }

private val FunctionLike.isObjectMethod: Boolean
  get() {
    // Matched by name; hashCode and toString count only with no parameters, so toString(x) gives
    // false.
    when (name.asString()) {
      "equals" -> return this.isObjectEquals
      "hashCode", "toString" -> return this.valueParameters.isEmpty()
      else -> return false
    }
  }

/** Determines if this declaration overrides Java's `Object.equals()`. */
private val FunctionLike.isObjectEquals: Boolean
  get() {
    // No parameter, or a type that is not a TypeLike, gives false. Only the first parameter is
    // checked.
    val leftOperand = this.valueParameters.firstOrNull()?.type as? TypeLike ?: return false
    val leftOperandContainer = leftOperand.declarationContainer
    return (leftOperandContainer is ClassDescriptor &&
      leftOperandContainer.fqName?.asString() == "java.lang.Object")
  }
