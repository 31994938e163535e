/*
 * A horizontal bar whose fill runs from the start to a guideline placed at the progress
 * percentage, with an optional percentage label. The progress setter clamps negatives to zero and
 * hides the fill and the label at zero. Otherwise it positions the guideline and swaps the fill
 * background once progress reaches 100. barColor tints the fill, and showLabel toggles the label,
 * showing it again from the stored progress.
 */
package com.eldarel.wallet.common.widget

import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet
import android.view.LayoutInflater
import androidx.annotation.ColorInt
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import com.eldarel.wallet.utils.gone
import com.eldarel.wallet.utils.show
import app.core.AmountFormatter
import databinding.LabelProgressBarBinding

/**
 * Usage:
 *      progressBar.progress = 10.0f
 *      progressBar.barColor = -xxx
 */
class LabelProgressBar: ConstraintLayout {

    companion object {

        @ColorInt
        fun getColorForProgress(context: Context, progressPercentage: Double): Int {
            val colorRes = when {
                progressPercentage < 90.0 -> 2131099820
                progressPercentage < 100.0 -> 2131100490
                else -> 2131100895
            }
            return ContextCompat.getColor(context, colorRes)
        }
    }

    private val binding: LabelProgressBarBinding

    /**
     * Percentage for viewing progress in the bar component
     */
    var progress: Float = 0.0f
        set(value) {
            if (value <= 0.0f) {
                field = 0.0f
                binding.tvPercentage.gone()
                binding.vStart.gone()
                binding.guideline.setGuidelinePercent(0.0f)
            } else {
                // Values above 100 are stored and shown unchanged in the label; only the guideline
                // position is capped.
                field = value
                binding.vStart.show()

                binding.vStart.background = ResourcesCompat.getDrawable(resources,
                    if (value >= 100.0f)
                        2131231762
                    else
                        2131231749,
                    null
                )

                val progressValue =
                    if (field > 100.0)
                        100.0f
                    else
                        field

                // Example: progress 150 is stored as 150, capped to 100 and sets the guideline to
                // 1.0, while the label shows 150 formatted by AmountFormatter with a percent sign;
                // progress 45 sets the guideline to 0.45.
                binding.guideline.setGuidelinePercent(progressValue / 100)
                if (showLabel) {
                    binding.tvPercentage.show()
                    binding.tvPercentage.text = "${AmountFormatter.format(field)}%"
                }
            }
        }

    /**
     * Progress color
     */
    @ColorInt
    var barColor: Int = 0
        set(@ColorInt value) {
            field = value
            // The tint is held by the view, so the fill background swapped later by the progress
            // setter still takes this colour.
            binding.vStart.backgroundTintList = ColorStateList.valueOf(field)
        }

    /**
     * Show label for viewing percentage value of progress
     */
    var showLabel: Boolean = true
        set(value) {
            field = value
            if (!value) {
                binding.tvPercentage.gone()
            } else {
                // The text is written again, as the progress setter skips it while the label is off.
                if(progress > 0.0f) {
                    binding.tvPercentage.show()
                    binding.tvPercentage.text = "${AmountFormatter.format(progress)}%"
                }
            }}

    constructor(context: Context, attr: AttributeSet?) : super(context, attr) {
        val inflater = LayoutInflater.from(context)
        binding = LabelProgressBarBinding.inflate(inflater, this, true)
    }
}
