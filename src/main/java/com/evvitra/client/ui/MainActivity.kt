/*
 * Home screen that shows a pager of cards with a tab indicator, a button into a web view, and a
 * day, hour and minute countdown to a fixed moment. It also drives in-app updates: checkUpdate
 * asks MainViewModel which kind of update applies, then either starts a Play update flow or opens
 * the store listing. The view model's update listener is registered in onStart and removed in
 * onStop. onResume re-enters an immediate flow that is already under way. onActivityResult handles
 * the outcome of immediate flows.
 */
package com.evvitra.client.ui

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import com.evvitra.client.databinding.ActivityMainBinding
import com.evvitra.client.ui.web.WebViewActivity
import com.evvitra.client.utils.Utils
import com.evvitra.client.utils.onDestroyNullable
import com.bumptech.glide.Glide
import com.google.android.material.tabs.TabLayoutMediator
import com.google.android.play.core.appupdate.AppUpdateOptions
import com.google.android.play.core.install.model.ActivityResult
import com.google.android.play.core.install.model.AppUpdateType
import com.google.android.play.core.install.model.UpdateAvailability
import dagger.hilt.android.AndroidEntryPoint
import io.github.inflationx.viewpump.ViewPumpContextWrapper
import java.util.Calendar
import kotlinx.coroutines.channels.ticker
import kotlinx.coroutines.launch

@AndroidEntryPoint
class MainActivity : AppCompatActivity() {
  companion object {
    /**
     * Countdown target, built once when the companion initializes, in the default time zone.
     * Calendar months are zero-based. Minutes, seconds and milliseconds are zero.
     */
    val END_DATE = Calendar.getInstance().apply {
      this.set(Calendar.YEAR, 2024)
      this.set(Calendar.MONTH, 0)
      this.set(Calendar.DATE, 8)
      this.set(Calendar.HOUR_OF_DAY, 8)
      this.set(Calendar.MINUTE, 0)
      this.set(Calendar.SECOND, 0)
      this.set(Calendar.MILLISECOND, 0)
    }

    const val REQ_FLEXIBLE_UPDATE = 1000
    const val REQ_IMMEDIATE_UPDATE = 1001
  }

  private val viewModel by viewModels<MainViewModel>()

  // No annotation processor runs, so the view model comes from the first commit's generated factory.
  override val defaultViewModelProviderFactory: ViewModelProvider.Factory
    get() = viewModelFactory { initializer { MainViewModel_Factory.newInstance(applicationContext) } }

  private val binding by onDestroyNullable { ActivityMainBinding.inflate(LayoutInflater.from(this)) }

  /**
   * Wrapping the base context routes layout inflation through ViewPump; newBase is asserted
   * non-null, so a null here would throw.
   */
  override fun attachBaseContext(newBase: Context?) {
    super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase!!))
  }

  override fun onResume() {
    super.onResume()

    // Resume an immediate update that was already started
    viewModel.appUpdateManager.appUpdateInfo
      .addOnSuccessListener { appUpdateInfo ->
        if (appUpdateInfo.updateAvailability() == UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS) {
          // The immediate type is also passed as the request code, so the result arrives in the
          // IMMEDIATE branch of onActivityResult.
          viewModel.appUpdateManager.startUpdateFlowForResult(
            appUpdateInfo,
            this,
            AppUpdateOptions.newBuilder(AppUpdateType.IMMEDIATE).build(),
            AppUpdateType.IMMEDIATE,
          )
        }
      }
  }

  override fun onStart() {
    super.onStart()

    // This is paired with the removal in onStop, so the listener is attached only between onStart
    // and onStop.
    viewModel.registerAppUpdateListener()
  }

  override fun onStop() {
    viewModel.unregisterAppUpdateListener()

    super.onStop()
  }

  override fun onActivityResult(
    requestCode: Int,
    resultCode: Int,
    data: Intent?,
  ) {
    super.onActivityResult(requestCode, resultCode, data)

    // Request codes here are the update types passed to startUpdateFlowForResult, so only
    // immediate flows are handled; results of flexible flows fall through with no action.
    when (requestCode) {
      AppUpdateType.IMMEDIATE -> {
        when (resultCode) {
          Activity.RESULT_OK -> Unit
          // Declining a required update finishes this activity and the activities below it in the
          // task that share its affinity.
          Activity.RESULT_CANCELED -> finishAffinity()
          // A failed install runs the whole version check again, which may start a new update
          // flow.
          ActivityResult.RESULT_IN_APP_UPDATE_FAILED -> checkUpdate()
        }
      }
    }
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(binding.root)

    binding.bOpenGames.setOnClickListener {
      val championshipWinMini = "https://games.dev.example/mini-games/dummy"
      val intent = WebViewActivity.createIntent(this, championshipWinMini, false)
      startActivity(intent)
    }

    binding.viewPager.adapter =
      MainPagerAdapter(
        Glide.with(this),
      )
    // Every page stays attached once created; ViewPager2 rejects a limit below one, so LIST must
    // not be empty.
    binding.viewPager.offscreenPageLimit = MainPagerAdapter.Data.LIST.size
    // The empty configure lambda leaves the tabs without text, so the tab row serves only as a
    // page indicator.
    TabLayoutMediator(binding.tabIndicator, binding.viewPager) { _, _ -> }.attach()

    // The target is read once before the loop, so each tick compares the current time against the
    // same value. The ticker's first element arrives only after one full second, so the layout's
    // initial text shows until then.
    val endDate = END_DATE.timeInMillis
    // Ticks every 1000 ms, cancelled once the loop below ends.
    val ticks = ticker(1000)
    // Refresh the countdown every second until it runs out
    lifecycleScope.launch {
      // lifecycleScope cancels the loop when the activity is destroyed.
      for (it in ticks) {
        // An empty list means the target has passed; otherwise indices 0, 1 and 2 are read, so a
        // non-empty result must hold at least three entries. For example, once the target has
        // passed, all three fields show 00 and the loop breaks after that tick.
        val remainingTime =
          Utils.getCountdown(
            System.currentTimeMillis(),
            endDate,
          )
        binding.tvDay.text = if (remainingTime.isEmpty()) "00" else remainingTime[0]
        binding.tvHour.text = if (remainingTime.isEmpty()) "00" else remainingTime[1]
        binding.tvMinute.text = if (remainingTime.isEmpty()) "00" else remainingTime[2]
        if (remainingTime.isEmpty()) break
      }
    }.invokeOnCompletion { ticks.cancel() }

    // This runs on every creation, including recreation after a configuration change.
    checkUpdate()
  }

  /**
   * Each outcome of the view model's check maps to one action here, and None does nothing.
   */
  private fun checkUpdate() {
    viewModel.checkVersion {
      when (it) {
        is MainViewModel.AppVersion.PlayStoreInAppUpdate -> {
          // it.type doubles as the request code, which is the value onActivityResult switches on.
          viewModel.appUpdateManager.startUpdateFlowForResult(
            it.appUpdateInfo,
            this,
            AppUpdateOptions.defaultOptions(it.type),
            it.type,
          )
        }
        is MainViewModel.AppVersion.FlexibleRemoteConfig -> {
          try {
            // The store's web listing is tried first; if no activity handles it, the market:
            // scheme is tried instead.
            startActivity(
              Intent(
                Intent.ACTION_VIEW,
                Uri.parse("https://play.google.com/store/apps/details?id=com.evvitra.client"),
              ),
            )
          } catch (e: ActivityNotFoundException) {
            startActivity(
              Intent(
                Intent.ACTION_VIEW,
                Uri.parse("market://details?id=com.evvitra.client"),
              ),
            )
          }
        }
        MainViewModel.AppVersion.None -> Unit
      }
    }
  }
}
