package com.eldarel.wallet.ui.activities;

import Ej.b_2;

import android.content.Context;
import android.os.Bundle;

import androidx.lifecycle.ViewModelProvider;

import dagger.hilt.android.internal.managers.ActivityComponentManager;
import dagger.hilt.android.internal.managers.SavedStateHandleHolder;

/**
 * Base for MainActivity on BaseLandingActivity: builds the component manager lazily and injects
 * once.
 */
public abstract class MainActivityBase extends BaseLandingActivity implements b_2 {
  private final Object componentLock = new Object();

  /**
   * volatile for the double-checked creation in componentManager.
   */
  private volatile ActivityComponentManager componentManager;

  public final ActivityComponentManager componentManager() {
    // Locks a private object rather than the activity; the manager is created at most once.
    if (componentManager == null) {
      synchronized (componentLock) {
        if (componentManager == null) {
          componentManager = createComponentManager();
        }
      }
    }
    return componentManager;
  }

  /**
   * Creates a new component manager.
   */
  protected ActivityComponentManager createComponentManager() {
    return new ActivityComponentManager(this);
  }

  /**
   * Set before injecting, so later or reentrant calls return early.
   */
  private boolean injected = false;

  /**
   * Throws ClassCastException if i0() does not return a MainActivityEntryPoint.
   */
  protected void injectMainActivity() {
    if (!injected) {
      injected = true;
      ((MainActivityEntryPoint) i0()).injectMainActivity((MainActivity) Ej.d_2.a(this));
    }
  }

  @Override
  public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
    return Bj.a_2.a(this, super.getDefaultViewModelProviderFactory());
  }

  @Override
  public final Object i0() {
    return componentManager().i0();
  }

  private SavedStateHandleHolder lifecycleComponent;

  /**
   * Registered in the constructor so the context-available event is not missed.
   */
  MainActivityBase() {
    addInjectionListener();
  }

  // Injects the activity as soon as a context is available.
  private void addInjectionListener() {
    addOnContextAvailableListener(new e.b_2() {
      @Override
      public void a(Context context) {
        injectMainActivity();
      }
    });
  }

  private void initializeComponent() {
    // Skipped unless the application implements b_2; lifecycleComponent then stays null.
    if (getApplication() instanceof b_2) {
      lifecycleComponent = componentManager().getSavedStateHandleHolder();
      // Extras are set only when the holder is invalid.
      if (lifecycleComponent.isInvalid()) {
        lifecycleComponent.setExtras(getDefaultViewModelCreationExtras());
      }
    }
  }
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    initializeComponent();
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // Null when initializeComponent skipped.
    if (lifecycleComponent != null) {
      lifecycleComponent.clear();
    }
  }
}
