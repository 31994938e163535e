package com.eldarel.wallet.utils

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.ImageView
import android.widget.Toast
import androidx.annotation.DrawableRes
import androidx.fragment.app.Fragment
import com.bumptech.glide.Glide
import com.eldarel.wallet.R
import dialog.MessageDialog

fun View.show() {
    visibility = View.VISIBLE
}

fun View.hide() {
    visibility = View.GONE
}

fun Fragment.showToast(message: String) {
    Toast.makeText(requireContext(), message, Toast.LENGTH_LONG).show()
}

/** The message in a dialog with an OK button. */
fun Fragment.showMessage(message: String) {
    MessageDialog.create {
        setMessage(message)
        setButton(getString(R.string.ok))
    }.show(childFragmentManager, "message")
}

/** Opens the page in a browser the user picks, under the page's title. */
fun openUrl(fragment: Fragment, url: String, title: String) {
    fragment.startActivity(Intent.createChooser(Intent(Intent.ACTION_VIEW, Uri.parse(url)), title))
}

fun ImageView.loadImage(path: String?, @DrawableRes placeholder: Int) {
    Glide.with(this).load(path).placeholder(placeholder).error(placeholder).into(this)
}

/** Opens an e-mail app with a mail to the address. */
fun Context.composeEmail(address: String) {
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
    if (intent.resolveActivity(packageManager) != null) {
        startActivity(intent)
    } else {
        Toast.makeText(this, getString(R.string.whatsapp_missing), Toast.LENGTH_LONG).show()
    }
}
