/*
 * The walk starts at the parent, so the view itself is never returned even when it matches type.
 */
package app.core

import android.view.View

object ViewUtils {
    /** The nearest ancestor of the view that is a type, or null. */
    fun findParent(view: View, type: Class<*>): Any? {
        var parent = view.parent
        while (parent != null && !type.isInstance(parent)) parent = parent.parent
        return parent
    }
}
