/*
 * Gives the wallet's fragments one view-model factory, a loading dialog made on demand, and hooks
 * that subclasses may override. Because the default factory is overridden, a view model obtained
 * without naming a factory is built by ViewModelFactory with the app.
 */
package com.eldarel.wallet.ui.common;

import android.app.Dialog;

import androidx.activity.ComponentActivity;
import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.eldarel.wallet.TadaApp;
import com.eldarel.wallet.base.ViewModelFactory;

import dialog.LoaderFactory;

/**
 * The base of the wallet's fragment screens (ui/common, ui/pre_registration, the card registration): their layout,
 * host activity, loader, and the view models of ViewModelFactory. In Java, so that Kotlin reads the loader both
 * as getLoader() and as loader.
 */
public abstract class BaseFragment extends Fragment {
  private Dialog loader;

  public BaseFragment(@LayoutRes int contentLayoutId) {
    super(contentLayoutId);
  }

  @NonNull
  @Override
  public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
    // requireActivity throws before the fragment is attached, so view models must be requested
    // after attachment.
    return new ViewModelFactory((TadaApp) requireActivity().getApplication());
  }

  /** The loading dialog, made once; null while the fragment has no context. */
  @Nullable
  public Dialog getLoader() {
    // Made on the first call that has a context and kept afterwards, so later calls return the
    // same dialog.
    if (loader == null && getContext() != null) {
      loader = new LoaderFactory().create(requireContext());
    }
    return loader;
  }

  @Nullable
  public ComponentActivity getComponentActivity() {
    return getActivity();
  }

  @Nullable
  public FragmentActivity hostActivity() {
    return getActivity();
  }

  /** The screen's view model, where it names one. */
  @Nullable
  public ViewModel viewModel() {
    // Returns null by default; a screen overrides this and adapter to name its own.
    return null;
  }

  /** The adapter of the screen's list, where it names one. */
  @Nullable
  public RecyclerView.Adapter<?> adapter() {
    return null;
  }
}
