/*
 * Provides a property delegate whose value is built on first read by the given initialiser and
 * cleared when the owner's lifecycle reaches onDestroy. The delegate registers itself as an
 * observer when it is created. A read after destroy therefore builds a fresh value and does not
 * reuse the old one.
 */
package com.evvitra.client.utils

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner

import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

fun <T> LifecycleOwner.onDestroyNullable(
    initialise: () -> T
): ReadWriteProperty<LifecycleOwner, T> = object : ReadWriteProperty<LifecycleOwner, T>, DefaultLifecycleObserver {

    init {
        // Runs at delegate creation, so the owner's lifecycle must already be available at that
        // point.
        lifecycle.addObserver(this)
    }

    private var value: T? = null

    override fun onDestroy(owner: LifecycleOwner) {
        value = null
        lifecycle.removeObserver(this)
        super.onDestroy(owner)
    }

    override fun setValue(thisRef: LifecycleOwner, property: KProperty<*>, value: T) {
        this.value = value
    }

    override fun getValue(thisRef: LifecycleOwner, property: KProperty<*>): T {
        val current = this.value

        // A stored null counts as absent, so if T is nullable and initialise returns null, it runs
        // again on every read.
        return if (current == null) {
            val new = initialise()
            this.value = new
            new
        } else {
            current
        }
    }
}
