/*
 * Hosts a point transfer by watching the view model's loadState. While loading it shows a loader.
 * Once loading succeeds it adds the navigation host for nav_transfer_point as the whole content.
 * On an error it shows the message in a toast and finishes. Because the screens are added only
 * after the load, they find the card and recipient already set.
 */
package com.eldarel.wallet.ui.transfer_point

import android.os.Bundle
import android.widget.Toast
import androidx.activity.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.NavHostFragment
import com.eldarel.wallet.R
import com.eldarel.wallet.base.BaseActivity
import dialog.LoaderFactory
import flows.collectIn
import state.UiState

/**
 * The host of a point transfer (link page transfer-point?cardId=…&recipient=…): fills TransferPointViewModel, then
 * shows its screens (nav_transfer_point). An error of the loading shows and ends it.
 */
class TransferPointActivity : BaseActivity() {
    /**
     * Scoped to the activity, so fragments under the navigation host can reach the same instance.
     */
    private val viewModel by viewModels<TransferPointViewModel>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val loader = LoaderFactory().create(this)
        // loadState is a StateFlow, so after recreation its last state arrives again; the fragment
        // check below keeps a second host from being added.
        viewModel.loadState.collectIn(lifecycleScope) { state ->
            if (state is UiState.Loading) loader.show() else loader.dismiss()
            when (state) {
                is UiState.UiSuccess -> if (supportFragmentManager.findFragmentById(android.R.id.content) == null) {
                    val host = NavHostFragment.create(R.xml.nav_transfer_point)
                    supportFragmentManager.beginTransaction()
                        .replace(android.R.id.content, host)
                        .setPrimaryNavigationFragment(host)
                        .commit()
                }
                is UiState.UiError -> {
                    Toast.makeText(this, state.error.message, Toast.LENGTH_LONG).show()
                    // Any load error ends the screen; there is no retry within it.
                    finish()
                }
                else -> Unit
            }
        }
    }
}
