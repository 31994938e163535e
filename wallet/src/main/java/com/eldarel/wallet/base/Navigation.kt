/*
 * Wraps NavController.navigate, which throws IllegalArgumentException for an id it cannot resolve,
 * in a check for an action or a node first.
 */
package com.eldarel.wallet.base

import android.os.Bundle
import androidx.annotation.IdRes
import androidx.navigation.NavController

/** Navigates only where the graph has the destination or action; any other id is ignored. */
fun NavController.safeNavigate(@IdRes id: Int, args: Bundle? = null) {
    if (currentDestination?.getAction(id) != null || graph.findNode(id) != null) navigate(id, args)
}
