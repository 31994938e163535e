/*
 * Initializes remote configuration once per process, before any activity of the app is created.
 */
package com.evvitra.client

import android.app.Application
import com.evvitra.client.utils.remote_config.RemoteConfig

/**
 * The client's Application: starts what the app needs before its first screen.
 */
class App : Application() {
  override fun onCreate() {
    super.onCreate()
    RemoteConfig.initialize()
  }
}
