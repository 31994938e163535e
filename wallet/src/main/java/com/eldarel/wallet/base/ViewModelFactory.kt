package com.eldarel.wallet.base

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import app.dialog.DevSettingsDialog
import com.eldarel.wallet.TadaApp
import com.eldarel.wallet.ui.home.MainViewModel
import com.eldarel.wallet.ui.profile.ProfileViewModel

/** Makes the app's view models from the objects TadaApp holds. */
class ViewModelFactory(private val app: TadaApp) : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T = when (modelClass) {
        MainViewModel::class.java -> MainViewModel(app, app.userRepo, app.apiService, app.biometricPrefs)
        ProfileViewModel::class.java -> ProfileViewModel(app.userRepo, app.apiService, app.logoutUseCase, app.biometricPrefs)
        DevSettingsDialog.DevViewModel::class.java -> DevSettingsDialog.DevViewModel(app.userRepo)
        else -> throw IllegalArgumentException("No view model ${modelClass.name}")
    } as T
}
