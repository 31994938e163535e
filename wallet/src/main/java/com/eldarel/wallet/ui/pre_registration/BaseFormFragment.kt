/*
 * Lets a pre-registration form screen name its view model viewModel, which FormFragment then reads
 * as formViewModel. It also sets the toolbar title from a string resource or plain text.
 */
package com.eldarel.wallet.ui.pre_registration

import android.view.View
import androidx.annotation.LayoutRes
import androidx.annotation.StringRes
import app.form.base.FormFragment
import app.form.base.FormViewModel

/** A form screen of the pre-registration (FormFragment) whose view model is its viewModel, under a toolbar. */
abstract class BaseFormFragment(@LayoutRes contentLayoutId: Int) : FormFragment(contentLayoutId) {
    abstract val viewModel: FormViewModel

    /**
     * A getter rather than a stored copy, so FormFragment always reads the subclass's viewModel.
     */
    override val formViewModel: FormViewModel get() = viewModel

    fun initToolbar(root: View, @StringRes title: Int) = initToolbar(root, getString(title))

    fun initToolbar(root: View, title: String) = root.initToolbar(title)
}

