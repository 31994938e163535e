/*
 * Reads the device's last known location without requesting a new fix. It also loads the province
 * list through the application's region repository.
 */
package repository

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationManager
import androidx.core.content.ContextCompat
import com.eldarel.common.model.network.response.RegionsResponse
import com.eldarel.wallet.TadaApp
import result.ApiResult

/** The device's last known location, where the user allowed it, and the provinces a form offers. */
class LocationRepository(private val context: Context) {
    sealed class Result {
        class Success(val location: Location?) : Result()

        object Denied : Result()
    }

    suspend fun getLocation(): Result {
        val allowed = listOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
            .any { ContextCompat.checkSelfPermission(context, it) == PackageManager.PERMISSION_GRANTED }
        // Either fine or coarse permission suffices. Without either one, the manager is never
        // touched and Denied is returned.
        if (!allowed) return Result.Denied
        val manager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        @Suppress("MissingPermission")
        val location = manager.getProviders(true).firstNotNullOfOrNull { manager.getLastKnownLocation(it) }
        return Result.Success(location)
    }

    /** Empty when they cannot be loaded. */
    suspend fun getLocations(): List<RegionsResponse.Region> =
        ((context.applicationContext as TadaApp).regionRepository.getRegions("Provinces", null) as? ApiResult.Success)
            ?.data?.data.orEmpty()
}
