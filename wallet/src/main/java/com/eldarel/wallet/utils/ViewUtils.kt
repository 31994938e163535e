/*
 * Kotlin extensions for everyday view and fragment chores: visibility switches (many of them
 * aliases of show and hide), toasts, dialogs and snackbars, back navigation, and opening web
 * pages, mail and WhatsApp chats through intents, plus Glide image loading. Most fragment helpers
 * need an attached fragment, because requireContext, requireActivity and requireView throw
 * IllegalStateException otherwise. The activity? forms do nothing when the fragment is detached.
 */
package com.eldarel.wallet.utils

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.Toast
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.fragment.app.Fragment
import com.bumptech.glide.Glide
import com.google.android.material.snackbar.Snackbar
import com.eldarel.wallet.R
import dialog.MessageDialog

fun View.show() {
    visibility = View.VISIBLE
}

fun View.hide() {
    // GONE frees the view's layout space, while invisible() below keeps it.
    visibility = View.GONE
}

fun View.gone() = hide()

fun View.invisible() {
    visibility = View.INVISIBLE
}

fun View.visible() = show()

fun View.hideView() = hide()

fun View.showView() = show()

/**
 * The condition is evaluated once, at this call, so later changes need another call.
 */
fun View.showIf(condition: () -> Boolean) = if (condition()) show() else hide()

fun View.setVisibleIf(condition: () -> Boolean) = showIf(condition)

/** Greys the image out, as for a field that cannot be changed. */
fun ImageView.setDimmed(dimmed: Boolean) {
    // imageAlpha runs from 0 to 255, so 128 draws the image at about half opacity.
    imageAlpha = if (dimmed) 128 else 255
}

fun View.setVisible(visible: Boolean) {
    visibility = if (visible) View.VISIBLE else View.GONE
}

/** Back from the screen: up its graph, or out of its activity at the graph's start. */
fun Fragment.navigateUp() = requireActivity().onBackPressedDispatcher.onBackPressed()

fun Fragment.showToast(message: String) {
    Toast.makeText(requireContext(), message, Toast.LENGTH_LONG).show()
}

/** A short message that stays while the activity closes. */
fun Activity.showMessage(message: String) {
    Toast.makeText(this, message, Toast.LENGTH_LONG).show()
}

/**
 * The string is resolved and passed to Fragment.showMessage, so it appears in a dialog, not a
 * toast.
 */
fun Fragment.showMessageRes(@StringRes message: Int) = showMessage(getString(message))

/** Why a form cannot be sent yet. */
fun Fragment.showValidationMessage(message: String) = showToast(message)

/** Closes the screen's activity. */
fun Fragment.exitScreen() {
    // activity is null when the fragment is detached, and then nothing happens.
    activity?.finish()
}

/** A resumed screen makes room for the keyboard, so the field being typed in stays in sight. */
fun Fragment.updateScreenOnResume() {
    // The mode is set on the whole activity window, so it stays for every other screen of that
    // activity until it is changed again.
    activity?.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
}

/** The message in a dialog with an OK button, under the title when one is given, over the activity: it outlives a
 * sheet that closes. */
fun Fragment.showMessage(message: String, title: String? = null) {
    // The tag "message" on the activity's manager lets findFragmentByTag find the dialog there.
    MessageDialog.create {
        title?.let { setTitle(it) }
        setMessage(message)
        setButton(getString(R.string.ok))
    }.show(requireActivity().supportFragmentManager, "message")
}

/**
 * requireView throws before onCreateView and after onDestroyView; Snackbar.make climbs from that
 * view to a suitable parent.
 */
fun Fragment.showSnackbar(@StringRes messageId: Int) = Snackbar.make(requireView(), messageId, Snackbar.LENGTH_LONG).show()

/** The message in a toast, where no screen's dialog can show it. */
fun showError(activity: Activity, @StringRes messageId: Int) {
    Toast.makeText(activity, messageId, Toast.LENGTH_LONG).show()
}

/** Fragment.hideKeyboard() (FragmentUtils.kt) in the form hideKeyboard(fragment). */
fun hideKeyboard(fragment: Fragment) = fragment.hideKeyboard()

/** Opens the page in a browser the user picks, under the page's title. */
fun openUrl(fragment: Fragment, url: String, title: String) {
    fragment.startActivity(Intent.createChooser(Intent(Intent.ACTION_VIEW, Uri.parse(url)), title))
}

/** Opens the page outside the app. */
fun Fragment.openUrl(url: String) = startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))

fun ImageView.loadImage(path: String?, @DrawableRes placeholder: Int = R.drawable.ic_account_placeholder) {
    // The one drawable serves while loading and on failure, so a null or unloadable path also ends
    // on it.
    Glide.with(this).load(path).placeholder(placeholder).error(placeholder).into(this)
}

/** The image at the address; centerCrop fills the view with it. */
fun ImageView.loadImage(url: String?, centerCrop: Boolean) {
    val request = Glide.with(this).load(url)
    (if (centerCrop) request.centerCrop() else request).into(this)
}

/** Opens an e-mail app with a mail to the address. */
fun Context.composeEmail(address: String) {
    // ACTION_SENDTO with a bare mailto: URI limits the choice to mail apps; the address goes in
    // EXTRA_EMAIL as an array, the form that extra expects.
    val intent = Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:")).putExtra(Intent.EXTRA_EMAIL, arrayOf(address))
    try {
        startActivity(intent)
    } catch (e: ActivityNotFoundException) {
        Toast.makeText(this, getString(R.string.no_email_app), Toast.LENGTH_LONG).show()
    }
}

/** Opens a WhatsApp chat with the number, or says that WhatsApp is missing. */
fun Activity.startWhatsApp(number: String) {
    val intent = Intent(Intent.ACTION_VIEW, Uri.parse("https://api.whatsapp.com/send?phone=$number"))
        .setPackage("com.whatsapp")
    // setPackage limits the intent to WhatsApp, so this resolves only when WhatsApp is installed
    // and can handle it.
    if (intent.resolveActivity(packageManager) != null) {
        startActivity(intent)
    } else {
        Toast.makeText(this, getString(R.string.whatsapp_missing), Toast.LENGTH_LONG).show()
    }
}

/** Opens a WhatsApp chat with the number and the text typed in. */
fun sendWhatsAppText(activity: Activity, number: String, text: String) =
    activity.startWhatsApp("$number&text=${Uri.encode(text)}")

/** Why the screen's input cannot be taken. */
fun Fragment.showErrorMessage(message: String) = showToast(message)
