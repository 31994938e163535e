/*
 * Hilt base for AuthenticationActivity on top of BaseActivity. It owns one lazily built
 * ActivityComponentManager, which supplies both generatedComponent() and the
 * SavedStateHandleHolder. A listener registered in the constructor injects the activity once, when
 * its context becomes available, by casting the component to AuthenticationActivityEntryPoint.
 * onCreate binds the holder only if the application holds a Hilt component, and onDestroy clears
 * it. The default ViewModel factory is wrapped by Hilt's activity factory.
 */
package com.eldarel.wallet.ui.activities;

import android.content.Context;
import android.os.Bundle;

import androidx.activity.contextaware.OnContextAvailableListener;
import androidx.lifecycle.ViewModelProvider;

import com.eldarel.wallet.base.BaseActivity;

import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.managers.ActivityComponentManager;
import dagger.hilt.android.internal.managers.SavedStateHandleHolder;
import dagger.hilt.internal.GeneratedComponentManagerHolder;
import dagger.hilt.internal.UnsafeCasts;

public abstract class AuthenticationActivityBase extends BaseActivity implements GeneratedComponentManagerHolder {
  /**
   * Dedicated lock for the first creation of componentManager, so it never contends with code that
   * locks on the activity itself.
   */
  private final Object componentLock = new Object();

  /**
   * volatile lets the unlocked check in componentManager() see a fully built manager that another
   * thread created.
   */
  private volatile ActivityComponentManager componentManager;

  /**
   * Double-checked creation: once set, the manager is returned without locking, and the repeated
   * check inside the lock stops two threads from each creating one.
   */
  public final ActivityComponentManager componentManager() {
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

  private boolean injected = false;

  /**
   * Throws ClassCastException if generatedComponent() does not return an AuthenticationActivityEntryPoint.
   */
  protected void injectAuthenticationActivity() {
    if (!injected) {
      // The flag is set before the injection call, so injection runs at most once; if the call
      // throws, the flag stays true and injection is not retried.
      injected = true;
      ((AuthenticationActivityEntryPoint) generatedComponent()).injectAuthenticationActivity((AuthenticationActivity) UnsafeCasts.unsafeCast(this));
    }
  }

  @Override
  public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
    // Hilt's factory receives the superclass factory to fall back on.
    return DefaultViewModelFactories.getActivityFactory(this, super.getDefaultViewModelProviderFactory());
  }

  @Override
  public final Object generatedComponent() {
    // Goes through componentManager(), so the first call also creates the manager.
    return componentManager().generatedComponent();
  }

  /**
   * Null until initializeComponent sets it.
   */
  private SavedStateHandleHolder lifecycleComponent;

  /**
   * Package-private, so only classes in this package can extend it; registering here puts the
   * listener in place before the activity has a context.
   */
  AuthenticationActivityBase() {
    addInjectionListener();
  }

  // Injects the activity as soon as a context is available.
  private void addInjectionListener() {
    addOnContextAvailableListener(new OnContextAvailableListener() {
      @Override
      public void onContextAvailable(Context context) {
        injectAuthenticationActivity();
      }
    });
  }

  private void initializeComponent() {
    // Skipped unless the application implements GeneratedComponentManagerHolder;
    // lifecycleComponent then stays null.
    if (getApplication() instanceof GeneratedComponentManagerHolder) {
      lifecycleComponent = componentManager().getSavedStateHandleHolder();
      if (lifecycleComponent.isInvalid()) {
        // An invalid holder is given the activity's default creation extras before ViewModels use
        // it.
        lifecycleComponent.setExtras(getDefaultViewModelCreationExtras());
      }
    }
  }
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Runs after super.onCreate, once the superclass setup is done.
    initializeComponent();
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    if (lifecycleComponent != null) {
      // The null check covers the case where initializeComponent skipped setup.
      lifecycleComponent.clear();
    }
  }
}
