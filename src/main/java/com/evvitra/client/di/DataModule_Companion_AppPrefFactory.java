/*
 * Supplies an AppPref by passing the Context from the injected provider to
 * DataModule.Companion.appPref on each get() call.
 */
package com.evvitra.client.di;

import android.content.Context;

import com.evvitra.client.utils.AppPref;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class DataModule_Companion_AppPrefFactory implements Factory<AppPref> {
  private final Provider<Context> contextProvider;

  public DataModule_Companion_AppPrefFactory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public AppPref get() {
    return appPref(contextProvider.get());
  }

  public static DataModule_Companion_AppPrefFactory create(Provider<Context> contextProvider) {
    return new DataModule_Companion_AppPrefFactory(contextProvider);
  }

  /**
   * Static so callers can build the value from a Context directly; a null from the module method
   * makes the not-null precondition throw instead of being returned.
   */
  public static AppPref appPref(Context context) {
    return Preconditions.checkNotNullFromProvides(DataModule.Companion.appPref(context));
  }
}
