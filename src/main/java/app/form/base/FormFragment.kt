/*
 * Base for form screens that keep their answers across recreation: the subclass supplies the view
 * model and adapter, onSaveInstanceState writes the view model's answers into the bundle under one
 * key, and onCreate reads them back and hands them to setAnswers. An absent or empty map restores
 * nothing and leaves restoringAnswers untouched.
 */
package app.form.base

import android.os.Bundle
import androidx.annotation.LayoutRes
import com.eldarel.wallet.base.BaseNavFragment
import com.eldarel.wallet.common.adapter.form.FormAdapter
import app.form.model.FormQuestion
import app.form.model.FormQuestion.FormAnswer

abstract class FormFragment(
    @LayoutRes contentLayoutId: Int
) : BaseNavFragment(contentLayoutId) {
    companion object {
        const val SAVED_STATE_FORM_ANSWER = "SAVED_STATE_FORM_ANSWER"
    }

    /**
     * Must be usable by the time onCreate runs, since onCreate reads it when saved answers exist.
     */
    abstract val formViewModel: FormViewModel
    abstract val formAdapter: FormAdapter

    @Suppress("UNCHECKED_CAST")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // A missing state, or a value that is not such a map, gives null, and nothing is restored.
        val formAnswer =
            savedInstanceState?.getSerializable(SAVED_STATE_FORM_ANSWER) as? HashMap<FormQuestion, FormAnswer>
        // An empty saved map is skipped too, so setAnswers runs only with real answers.
        if (!formAnswer.isNullOrEmpty()) {
            // Set before setAnswers, so an override of setAnswers can see that the answers come
            // from saved state.
            formViewModel.restoringAnswers = true
            formViewModel.setAnswers(formAnswer)
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // The answers map is a HashMap, so it can be stored as a Serializable.
        outState.putSerializable(SAVED_STATE_FORM_ANSWER, formViewModel.answers)
        super.onSaveInstanceState(outState)
    }
}
