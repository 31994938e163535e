/*
 * Hilt module that gives the whole app a single shared AppPref built from the application context,
 * so every injection point receives the same instance for the app's lifetime.
 */
package com.evvitra.client.di

import android.content.Context
import com.evvitra.client.utils.AppPref
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.android.qualifiers.ApplicationContext
import dagger.hilt.components.SingletonComponent
import javax.inject.Singleton

@Module
@InstallIn(SingletonComponent::class)
abstract class DataModule {
  companion object {
    @Provides
    @Singleton
    fun appPref(
      @ApplicationContext context: Context,
    ): AppPref {
      return AppPref(context)
    }
  }
}
