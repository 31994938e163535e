package com.eldarel.wallet.ui.activities;

import android.content.Context;
import android.os.Bundle;

import androidx.lifecycle.ViewModelProvider;

import com.eldarel.wallet.base.BaseActivity;

import dagger.hilt.android.internal.managers.ActivityComponentManager;
import dagger.hilt.android.internal.managers.SavedStateHandleHolder;

/**
 * Base for OpenMembershipActivity: builds the component manager lazily and injects the activity
 * once.
 */
public abstract class OpenMembershipActivityBase extends BaseActivity implements Ej.b_2 {
  private final Object componentLock = new Object();

  /**
   * volatile for the double-checked creation in componentManager.
   */
  private volatile ActivityComponentManager componentManager;

  public final ActivityComponentManager componentManager() {
    // A private lock object is used, so locking the activity does not contend; creation happens at
    // most once.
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
   * Set before injecting, so repeat or reentrant calls return early.
   */
  private boolean injected = false;

  /**
   * Throws ClassCastException if i0() does not return an OpenMembershipActivityEntryPoint.
   */
  protected void injectOpenMembershipActivity() {
    if (!injected) {
      injected = true;
      ((OpenMembershipActivityEntryPoint) i0()).injectOpenMembershipActivity((OpenMembershipActivity) Ej.d_2.a(this));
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
   * Registered in the constructor so no context-available event is missed.
   */
  OpenMembershipActivityBase() {
    addInjectionListener();
  }

  // Injects the activity as soon as a context is available.
  private void addInjectionListener() {
    addOnContextAvailableListener(new e.b_2() {
      @Override
      public void a(Context context) {
        injectOpenMembershipActivity();
      }
    });
  }

  private void initializeComponent() {
    // Skipped unless the application implements Ej.b_2; lifecycleComponent then stays null.
    if (getApplication() instanceof Ej.b_2) {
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
    // Null when initializeComponent skipped, so nothing is cleared.
    if (lifecycleComponent != null) {
      lifecycleComponent.clear();
    }
  }
}
