/*
 * Builds MainViewModel instances, fetching the application Context from its provider on every
 * get() call rather than once at construction.
 */
package com.evvitra.client.ui;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class MainViewModel_Factory implements Factory<MainViewModel> {
  private final Provider<Context> applicationContextProvider;

  public MainViewModel_Factory(Provider<Context> applicationContextProvider) {
    this.applicationContextProvider = applicationContextProvider;
  }

  @Override
  public MainViewModel get() {
    return newInstance(applicationContextProvider.get());
  }

  public static MainViewModel_Factory create(Provider<Context> applicationContextProvider) {
    return new MainViewModel_Factory(applicationContextProvider);
  }

  /**
   * Used by get(); each call makes a new MainViewModel, and nothing is cached here.
   */
  public static MainViewModel newInstance(Context applicationContext) {
    return new MainViewModel(applicationContext);
  }
}
