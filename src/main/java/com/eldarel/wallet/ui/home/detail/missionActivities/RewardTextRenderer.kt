/*
 * Builds reward labels for mission screens. The TextView extension writes the formatted amount in
 * bold, then the reward name, then a "+ N other" suffix when there is more than one reward. The
 * LinearLayout extension rebuilds a list with one inflated row per amount and name pair, and
 * labels each row through the TextView extension with a count of 1.
 */
package com.eldarel.wallet.ui.home.detail.missionActivities

import android.graphics.Typeface
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.SpannedString
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.widget.LinearLayout
import android.widget.TextView
import com.eldarel.wallet.R
import databinding.RewardItemBinding
import app.core.AmountFormatter

object RewardTextRenderer {
    fun TextView.setRewardText(value: Double, rewardsName: String, count: Int) {
        val spannedText = SpannableStringBuilder()
        // ${value} in bold
        val start = spannedText.length
        spannedText.append(AmountFormatter.format(value))
        // INCLUSIVE_EXCLUSIVE means text appended after the amount is not bold, so the space and
        // reward name stay plain.
        spannedText.setSpan(
            StyleSpan(Typeface.BOLD), start, spannedText.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE
        )

        spannedText.append(" ")
        spannedText.append(rewardsName)

        // For example, a count of 3 appends "+ 2" and the other string; a count of 0 or 1 adds
        // nothing.
        if (count > 1) {
            spannedText.append(" + ${count - 1} ${context.getString(R.string.general_other)}")
        }

        this.text = SpannedString(spannedText)
    }


    fun LinearLayout.showRewardList(values: List<Pair<Double, String>>) {
        // Clearing first stops repeated calls from stacking duplicate rows.
        this.removeAllViews()
        values.forEach {
            // Passing true attaches the inflated row to this layout, so no addView call is needed.
            val view = RewardItemBinding.inflate(LayoutInflater.from(this.context),this,true).root
            view.setRewardText(it.first, it.second, 1)
        }
    }
}
