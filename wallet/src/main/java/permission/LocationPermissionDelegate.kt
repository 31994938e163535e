/*
 * Gives implementers default methods for the location flow. They check and request the fine and
 * coarse permissions through EasyPermissions, and build a warning dialog for when location is off.
 * They also open the system location settings through a launcher whose result re-checks whether
 * location is enabled.
 */
package permission

import android.Manifest
import android.content.Context
import android.content.Intent
import android.provider.Settings
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContract
import androidx.fragment.app.Fragment
import com.eldarel.wallet.R
import com.eldarel.wallet.ui.home.detail.perk.detail.survey.here.WarningDialog
import core.LocationUtils
import pub.devrel.easypermissions.EasyPermissions

/** Asks for the device's location: the permission, then the location setting. */
interface LocationPermissionDelegate {
    /** Opens the location settings; the callback gets whether location is on afterwards. */
    fun registerPermissionLauncher(fragment: Fragment, callback: (Boolean) -> Unit): ActivityResultLauncher<Unit?> =
        fragment.registerForActivityResult(object : ActivityResultContract<Unit?, Boolean>() {
            override fun createIntent(context: Context, input: Unit?) = Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)

            // The settings screen gives no meaningful result, so the result code is ignored and
            // the setting is read again. requireContext() needs the fragment to still be attached
            // when the result arrives.
            override fun parseResult(resultCode: Int, intent: Intent?) = LocationUtils.isLocationEnabled(fragment.requireContext())
        }, callback)

    /**
     * True only when both permissions in LOCATION_PERMISSIONS are granted.
     */
    fun hasPermissions(context: Context): Boolean = EasyPermissions.hasPermissions(context, *LOCATION_PERMISSIONS)

    fun requestLocationPermission(fragment: Fragment) =
        requestPermissionsFor(fragment, REQUEST_LOCATION, LOCATION_PERMISSIONS.toList())

    /**
     * EasyPermissions shows the rationale string when the system calls for one. The grant or
     * denial comes back through the fragment's permission result callback, tagged with
     * requestCode.
     */
    fun requestPermissionsFor(fragment: Fragment, requestCode: Int, perms: List<String>) =
        EasyPermissions.requestPermissions(fragment, fragment.getString(R.string.location_rationale), requestCode, *perms.toTypedArray())

    fun createWarnDialog(context: Context, onPositive: () -> Unit, onNegative: () -> Unit): WarningDialog =
        WarningDialog.newInstance(context.getString(R.string.location_off_title), context.getString(R.string.location_off_message), onPositive, onNegative)

    companion object {
        const val REQUEST_LOCATION = 5124
        val LOCATION_PERMISSIONS = arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
    }
}
