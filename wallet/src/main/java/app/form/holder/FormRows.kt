/*
 * Helpers for plain form rows: they inflate a row layout under a parent, then fill its title and
 * error line. bindTitleAndError calls showError, so both helpers need a row whose layout has views
 * with the ids title and info.
 */
package app.form.holder

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.annotation.LayoutRes
import app.core.ExtraInfoCodec
import app.form.model.FormQuestion
import androidx.core.view.ViewCompat
import com.eldarel.wallet.R
import com.eldarel.wallet.utils.showIf

/** The rows written for the form's plainer questions: a title, the control, and a line for the error. */
internal fun inflateRow(parent: ViewGroup, @LayoutRes layout: Int): View =
    LayoutInflater.from(parent.context).inflate(layout, parent, false)

/**
 * The title gets the question's title with the required mark that ExtraInfoCodec.formatLabel adds,
 * and the error line follows the given error.
 */
internal fun View.bindTitleAndError(model: FormQuestion, error: String?) {
    ViewCompat.requireViewById<TextView>(this, R.id.title).text = ExtraInfoCodec.formatLabel(model.title, model.isRequired)
    showError(error)
}

/**
 * requireViewById throws if the row has no info view. The line is hidden for a null, empty or
 * blank error, so clearing the error also hides the line.
 */
internal fun View.showError(error: String?) = ViewCompat.requireViewById<TextView>(this, R.id.info).apply {
    text = error
    showIf { !error.isNullOrBlank() }
}
