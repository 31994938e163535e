/*
 * Lists addresses as radio buttons in a RadioGroup built in code and returns the one tapped. The
 * stored addresses are read once from the cache database, so changes made while the screen is open
 * do not appear. With the fixed flag, only the current address is listed. A tap sets RESULT_OK
 * with the address as a Parcelable and finishes; leaving without a tap keeps Activity's default
 * RESULT_CANCELED.
 */
package com.eldarel.wallet.ui.common.shippingAddress

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.RadioButton
import android.widget.RadioGroup
import androidx.lifecycle.lifecycleScope
import com.eldarel.wallet.R
import com.eldarel.wallet.TadaApp
import com.eldarel.wallet.base.BaseActivity
import com.eldarel.wallet.datasource.db.cache.entity.ShippingAddress
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

/**
 * Picks one of the user's stored addresses, the current one checked. The result carries it as selected_address.
 * A fixed address is the only one offered.
 */
class AddressActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTitle(R.string.address_picker_title)
        val list = RadioGroup(this)
        setContentView(list)
        @Suppress("DEPRECATION")
        val current = intent.getParcelableExtra<ShippingAddress>(EXTRA_CURRENT)
        lifecycleScope.launch {
            val stored = (application as TadaApp).cacheDatabase.observeAll().first()
            // With the fixed flag and no current address, the list is empty.
            val addresses = if (intent.getBooleanExtra(EXTRA_FIXED, false)) listOfNotNull(current) else stored
            addresses.forEach { address ->
                list.addView(RadioButton(this@AddressActivity).apply {
                    // Shows the label and the full address on separate lines, skipping whichever
                    // is null.
                    text = listOfNotNull(address.label, address.fullAddress).joinToString("\n")
                    // Ids are compared, and two null ids count as equal, so with no current
                    // address an address without an id is checked.
                    isChecked = address.id == current?.id
                    setOnClickListener {
                        setResult(Activity.RESULT_OK, Intent().putExtra(EXTRA_SELECTED, address))
                        finish()
                    }
                })
            }
        }
    }

    companion object {
        const val EXTRA_SELECTED = "selected_address"
        const val EXTRA_FORCE_LOAD = "force_load"
        private const val EXTRA_SELECT = "select"
        private const val EXTRA_CURRENT = "current"
        private const val EXTRA_FIXED = "fixed"

        /** isSelect: a tap picks the address; current: the one checked; isFixed: the only one offered. */
        fun createIntent(activity: Activity, isSelect: Boolean, current: ShippingAddress?, isFixed: Boolean): Intent =
            Intent(activity, AddressActivity::class.java)
                .putExtra(EXTRA_SELECT, isSelect)
                .putExtra(EXTRA_CURRENT, current)
                .putExtra(EXTRA_FIXED, isFixed)
    }
}
