/*
 * Decides whether and how the app should update by combining a remote-config version record with
 * Play in-app update info. checkVersion reads this package's version bounds, compares them with
 * the installed versionCode, queries AppUpdateManager and reports an AppVersion through the
 * callback. If the Play query throws, it falls back to the remote latestVersion alone. The
 * install-state listener, attached with registerAppUpdateListener, finishes a downloaded update
 * and detaches itself once the install is done.
 */
package com.evvitra.client.ui

import android.content.Context
import androidx.core.content.pm.PackageInfoCompat
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.evvitra.client.utils.remote_config.RemoteConfig
import com.google.android.play.core.appupdate.AppUpdateInfo
import com.google.android.play.core.appupdate.AppUpdateManager
import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import com.google.android.play.core.install.InstallStateUpdatedListener
import com.google.android.play.core.install.model.AppUpdateType
import com.google.android.play.core.install.model.InstallStatus
import com.google.android.play.core.install.model.UpdateAvailability
import com.google.android.play.core.ktx.requestAppUpdateInfo
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class MainViewModel @Inject constructor(
    @ApplicationContext val applicationContext: Context
) : ViewModel() {

    /**
     * A single manager serves both checkVersion and the listener, so progress events reach the
     * listener registered on this instance.
     */
    val appUpdateManager: AppUpdateManager = AppUpdateManagerFactory.create(applicationContext)

    /**
     * DOWNLOADED triggers completeUpdate to install the flexible update; every other status except
     * INSTALLED is ignored.
     */
    private val appUpdateListener = InstallStateUpdatedListener {
        when (it.installStatus()) {
            InstallStatus.DOWNLOADED -> {
                appUpdateManager.completeUpdate()
            }
            InstallStatus.INSTALLED -> {
                unregisterAppUpdateListener()
            }
            else -> {}
        }
    }

    /**
     * Runs on the main dispatcher, so the callback runs on the main thread; if remote config
     * yields null, the callback is never called.
     */
    fun checkVersion(callback: (AppVersion) -> Unit) = viewModelScope.launch(Dispatchers.Main) {
        val version = RemoteConfig.getVersion() ?: return@launch
        // If no entry matches the package id, both bounds are null, which rules out IMMEDIATE and
        // makes the fallback return None.
        val whiteLabelVersion = version.whiteLabels?.firstOrNull { it.id == "com.evvitra.client" }
        val minimumVersion = whiteLabelVersion?.minimumVersion
        val latestVersion = whiteLabelVersion?.latestVersion
        // The installed build number (the manifest's versionCode) is compared with the remote
        // bounds. For example, a minimumVersion of 55 forces an immediate update of build 54.
        val currentVersion = PackageInfoCompat.getLongVersionCode(
            applicationContext.packageManager.getPackageInfo(applicationContext.packageName, 0)
        )

        try {
            appUpdateManager.requestAppUpdateInfo().also { info ->
                if (info.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE) {
                    // Example: installed 54 with minimum 55 gives IMMEDIATE; installed 56 with
                    // minimum 55 gives FLEXIBLE if Play allows it, otherwise None.
                    val updateType = when {
                        minimumVersion != null && currentVersion < minimumVersion -> {
                            AppUpdateType.IMMEDIATE
                        }
                        info.isUpdateTypeAllowed(AppUpdateType.FLEXIBLE) -> {
                            AppUpdateType.FLEXIBLE
                        }
                        else -> null
                    }
                    callback(
                        if (updateType == null) AppVersion.None
                        else AppVersion.PlayStoreInAppUpdate(info, updateType)
                    )
                } else callback(AppVersion.None)
            }
        } catch(e: Exception) {
            e.printStackTrace()
            // Example: latest 60 and installed 58 gives FlexibleRemoteConfig; minimumVersion is
            // not consulted on this path.
            callback(
                if (latestVersion != null && currentVersion < latestVersion) {
                    AppVersion.FlexibleRemoteConfig
                } else AppVersion.None
            )
        }
    }

    fun registerAppUpdateListener() {
        // Failures are only printed, so the caller carries on whether or not registration
        // succeeded.
        try {
            appUpdateManager.registerListener(appUpdateListener)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun unregisterAppUpdateListener() {
        try {
            appUpdateManager.unregisterListener(appUpdateListener)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    sealed class AppVersion {
        /**
         * type holds the AppUpdateType constant chosen in checkVersion.
         */
        data class PlayStoreInAppUpdate(val appUpdateInfo: AppUpdateInfo, val type: Int) : AppVersion()
        /**
         * Reported only when the Play query failed and the remote latestVersion is above the
         * installed build.
         */
        object FlexibleRemoteConfig: AppVersion()
        object None : AppVersion()
    }
}
