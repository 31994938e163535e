/*
 * Binds a fragment's view lazily and caches the binding. The first read registers on the view's
 * lifecycle, and onDestroy drops the cache, so the next view gets a fresh binding.
 */
package viewbinding

import android.view.View
import androidx.fragment.app.Fragment
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty

/**
 * The binding of the fragment's view, bound on first read and dropped when the view is destroyed.
 */
fun <T> Fragment.viewBinding(bind: (View) -> T): ReadOnlyProperty<Fragment, T> =
    object : ReadOnlyProperty<Fragment, T>, DefaultLifecycleObserver {
        private var binding: T? = null

        override fun getValue(thisRef: Fragment, property: KProperty<*>): T {
            // Later reads return the cached binding without re-registering the observer.
            binding?.let { return it }
            viewLifecycleOwner.lifecycle.addObserver(this)
            return bind(requireView()).also { binding = it }
        }

        override fun onDestroy(owner: LifecycleOwner) {
            binding = null
        }
    }
