/*
 * Developer bottom sheet that reads and writes debug connection settings in the app's shared
 * preferences. On open, the fields are filled only if dev mode is already on. Saving either stores
 * the filled values and turns dev mode on, or applies a typed token. Reset turns dev mode off and
 * removes stored values. Save and reset both dismiss the sheet, then call onUpdate with true.
 */
package app.dialog

import android.content.SharedPreferences
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.edit
import androidx.fragment.app.activityViewModels
import app.databinding.DevSettingsBinding
import prefs.PreferenceKey
import app.repo.user.UserRepo
import com.eldarel.wallet.TadaApp
import com.eldarel.wallet.base.BaseViewModel

class DevSettingsDialog(private val onUpdate: ((Boolean) -> Unit)? = null) : BaseBottomSheet() {
  private val viewModel by activityViewModels<DevViewModel>()

  private val preferences: SharedPreferences by lazy {
    val application = requireActivity().application as TadaApp
    application.sharedPref
  }

  override fun onCreateView(
    inflater: LayoutInflater,
    container: ViewGroup?,
    savedInstanceState: Bundle?,
  ): View {
    val binding = DevSettingsBinding.inflate(inflater, container, false)
    // With dev mode off the fields start empty, even if old values are still stored.
    if (preferences.getBoolean(PreferenceKey.DevMode.toString(), false)) {
      binding.url.setText(preferences.getString(PreferenceKey.DevUrl.toString(), ""))
      binding.basic.setText(preferences.getString(PreferenceKey.DevBasic.toString(), ""))
      binding.deviceId.setText(preferences.getString(PreferenceKey.DevDeviceId.toString(), ""))
    }

    binding.saveButton.setOnClickListener { saveDevSettings(binding) }
    binding.resetButton.setOnClickListener { resetDevSettings() }
    return binding.root
  }

  private fun saveDevSettings(binding: DevSettingsBinding) {
    val url = binding.url.text.toString()
    val basic = binding.basic.text.toString()
    val token = binding.token.text.toString()
    val deviceId = binding.deviceId.text.toString()
    // The device id is saved apart from the URL branch below. A blank id leaves the stored one
    // untouched.
    if (deviceId.isNotBlank()) {
      // commit = true writes synchronously, so the values are stored before dismiss and onUpdate
      // run.
      preferences.edit(commit = true) {
        putString(PreferenceKey.DevDeviceId.toString(), deviceId)
        putBoolean(PreferenceKey.DevMode.toString(), true)
      }
    }
    // URL and basic are saved only as a pair. The token is used only when that pair is incomplete;
    // for example, a URL with an empty basic plus a token takes the token path.
    if (url.isNotEmpty() && basic.isNotEmpty()) {
      preferences.edit(commit = true) {
        putString(PreferenceKey.DevUrl.toString(), url)
        putString(PreferenceKey.DevBasic.toString(), basic)
        putBoolean(PreferenceKey.DevMode.toString(), true)
      }
    } else if (token.isNotBlank()) {
      // With no attached activity, the token is not applied.
      val activity = activity
      if (activity != null) {
        viewModel.clearSession()
        val application = activity.application as TadaApp
        application.updateToken(token)
      }
    }
    dismiss()
    onUpdate?.invoke(true)
  }

  private fun resetDevSettings() {
    // This write is asynchronous, unlike save. The basic value is not removed here.
    preferences.edit {
      putBoolean(PreferenceKey.DevMode.toString(), false)
      remove(PreferenceKey.DevUrl.toString())
      remove(PreferenceKey.DevDeviceId.toString())
      remove(PreferenceKey.TokenJWT.toString())
    }

    dismiss()
    onUpdate?.invoke(true)
  }

  /**
   * Only clears the repository's caches, which happens before a new token is applied.
   */
  class DevViewModel(private val repository: UserRepo) : BaseViewModel() {
    fun clearSession() = repository.clearCaches()
  }
}
