/*
 * Hosts the target achievement navigation graph for a single card and will not start without a
 * card id. createArgs stores the id under the key that onCreate checks, and the activity's extras
 * are passed to the graph as its start arguments.
 */
package com.eldarel.wallet.ui.home.detail.targetAchievement

import android.os.Bundle
import androidx.core.os.bundleOf
import androidx.navigation.fragment.NavHostFragment
import com.eldarel.wallet.R
import com.eldarel.wallet.utils.showError

class TargetAchievementActivity : BaseDetailActivity() {
    companion object {
        fun createArgs(cardNumber: String?): Bundle {
            return bundleOf("ARG_CARD_ID" to cardNumber)
        }
    }

    /**
     * Lazy, so the nav host is looked up only after setContentView has added it.
     */
    private val navController by lazy { (supportFragmentManager.findFragmentById(R.id.nav_content) as NavHostFragment).navController }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A null or blank id shows an error and finishes the activity before any layout is set.
        if (intent.extras?.getString("ARG_CARD_ID").isNullOrBlank()) {
            showError(this, R.string.card_id_empty)
            finish()
            return
        }

        setContentView(R.layout.target_achievement_activity)

        navController.setGraph(R.xml.nav_target_achievement, intent.extras)
    }
}
