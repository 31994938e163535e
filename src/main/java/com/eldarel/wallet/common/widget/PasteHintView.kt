/*
 * A hint row that offers to paste a given text. setTextToPaste stores the text and shows it inside
 * an HTML-formatted label, and tapping the paste button passes the stored text to onClick.
 */
package com.eldarel.wallet.common.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import app.core.HtmlFormatter
import databinding.PasteHintViewBinding

class PasteHintView: ConstraintLayout {

    companion object {
        private const val TAG = "PasteHintView"
    }

    private val binding: PasteHintViewBinding

    /**
     * This stays null until setTextToPaste is called, so a tap before that passes null to onClick.
     */
    private var textToPaste: String? = null

    var onClick : ((String?) -> Unit)? = null

    constructor (context: Context, attrs: AttributeSet?): super(context, attrs) {
        binding = PasteHintViewBinding.inflate(LayoutInflater.from(context), this, true)

        binding.pasteButton.setOnClickListener { handleClick(it) }
    }

    fun setTextToPaste(textToPaste: String) {
        this.textToPaste = textToPaste

        // The text is inserted into the format string first and the result is then parsed as HTML,
        // so any markup inside the text is interpreted too.
        binding.label.text = HtmlFormatter.fromHtml(
            String.format(context.getString(2132018486), textToPaste)
        )
    }

    private fun handleClick(v: View) {
        onClick?.invoke(textToPaste)
    }
}
