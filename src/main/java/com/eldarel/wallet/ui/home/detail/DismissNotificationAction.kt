/*
 * Runs the wrapped action when invoked; a null action makes the call do nothing.
 */
package com.eldarel.wallet.ui.home.detail

class DismissNotificationAction(
    private val action: (() -> Unit)?
) {
    operator fun invoke() {
        action?.invoke()
    }
}
