/*
 * Top-level shortcut to PermissionUtils: true only when every given permission is granted.
 */
package permission

import android.content.Context
import permissions.PermissionUtils

fun hasPermissions(context: Context, vararg permissions: String): Boolean = PermissionUtils.hasPermissions(context, *permissions)
