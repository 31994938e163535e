/*
 * Checks through EasyPermissions whether all the given permissions are currently granted to the
 * app.
 */
package permissions

import android.content.Context
import pub.devrel.easypermissions.EasyPermissions

object PermissionUtils {
    fun hasPermissions(context: Context, vararg permissions: String): Boolean = EasyPermissions.hasPermissions(context, *permissions)
}
