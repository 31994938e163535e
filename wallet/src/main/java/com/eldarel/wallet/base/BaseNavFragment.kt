/*
 * Fragment screens get their view models from ViewModelFactory with their own arguments, so a bare
 * viewModels() call needs no factory. Navigation goes through safeNavigate, so an id the graph
 * cannot reach does nothing instead of throwing.
 */
package com.eldarel.wallet.base

import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.View
import androidx.annotation.IdRes
import androidx.annotation.LayoutRes
import androidx.core.view.ViewCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.findNavController
import com.eldarel.wallet.R
import com.eldarel.wallet.TadaApp
import com.google.android.material.appbar.MaterialToolbar
import dialog.LoaderFactory

/**
 * The base of the wallet's screens that are fragments of a BaseActivity: their layout, host activity, loader,
 * navigation, and the view models of ViewModelFactory.
 */
abstract class BaseNavFragment(@LayoutRes contentLayoutId: Int) : Fragment(contentLayoutId) {
    /**
     * requireActivity() makes this valid only while the fragment is attached. A new factory is
     * made at each read, and it holds nothing but the app.
     */
    override val defaultViewModelProviderFactory: ViewModelProvider.Factory
        get() = ViewModelFactory(requireActivity().application as TadaApp)

    /** The activity, while the fragment is attached to one. */
    val hostActivity: BaseActivity? get() = activity as? BaseActivity

    fun hostActivity(): BaseActivity? = hostActivity

    /**
     * Built at the first read with requireContext(), so that read must happen while the fragment
     * is attached.
     */
    val loader: Dialog? by lazy { LoaderFactory().create(requireContext()) }

    /** Navigates in the host's graph; ids it does not hold are ignored. */
    fun navigate(@IdRes id: Int, args: Bundle? = null) = findNavController().safeNavigate(id, args)

    /** Navigates with the intent's extras as the destination's arguments. */
    fun navigate(@IdRes id: Int, intent: Intent) = navigate(id, intent.extras)

    /** The layout's toolbar (R.id.toolbar) shows the title, centred or at the gravity's side; its arrow goes back. */
    fun View.initToolbar(title: String, gravity: Int = Gravity.CENTER) {
        // requireViewById throws when this view has no R.id.toolbar.
        val toolbar = ViewCompat.requireViewById<MaterialToolbar>(this, R.id.toolbar)
        toolbar.title = title
        // Only Gravity.CENTER centres the title; any other value, START or END alike, just turns
        // centring off.
        toolbar.isTitleCentered = gravity == Gravity.CENTER
        toolbar.setNavigationOnClickListener { requireActivity().onBackPressedDispatcher.onBackPressed() }
    }
}
