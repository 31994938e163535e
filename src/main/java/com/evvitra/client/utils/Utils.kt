/*
 * Collects app-wide helpers. They cover a shared lenient JSON configuration, dp conversion from
 * the system display density, and intents that open the dialler or a WhatsApp chat. They also
 * include a check that a package is installed and enabled, and a countdown splitter. The dialler
 * and WhatsApp helpers catch every exception and report failure as false or a toast, while the
 * package check only catches a missing package.
 */
package com.evvitra.client.utils

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Resources
import android.net.Uri
import android.widget.Toast

import kotlinx.serialization.json.Json

import java.util.concurrent.TimeUnit

/**
 * Unknown keys in input are skipped, and properties equal to their defaults are left out when
 * encoding.
 */
val jsonConfiguration = Json {
    encodeDefaults = false
    ignoreUnknownKeys = true
    isLenient = true
}

val Int.dp: Int
    get() = (this * Resources.getSystem().displayMetrics.density).toInt()

fun Context.makeCall(number: String): Boolean {
    return try {
        startActivity(
            Intent(Intent.ACTION_DIAL, Uri.parse("tel:$number"))
        )
        true
    } catch (e: Exception) {
        e.printStackTrace()
        false
    }
}

fun Context.startWhatsapp(phoneNumber: String) {
    val notWhatsApp = "Oops! Your WhatsApp is Missing"
    val sendIntent = Intent(Intent.ACTION_VIEW)
    try {
        val pm: PackageManager = this.packageManager
        val url = "https://api.whatsapp.com/send?phone=$phoneNumber"
        // Pinning the package means resolveActivity succeeds only when WhatsApp itself is
        // installed; otherwise a toast is shown.
        sendIntent.setPackage("com.whatsapp")
        sendIntent.data = Uri.parse(url)
        if (sendIntent.resolveActivity(pm) != null) {
            startActivity(sendIntent)
        } else {
            Toast.makeText(this, notWhatsApp, Toast.LENGTH_LONG).show()
        }
    } catch (e: Exception) {
        Toast.makeText(this, notWhatsApp, Toast.LENGTH_LONG).show()
    }
}

fun Context.isPackageInstalled(packageName: String): Boolean {
    return try {
        packageManager?.let {
            // Throws NameNotFoundException when the package is absent; an installed but disabled
            // app yields false.
            it.getPackageInfo(packageName, 0)
            it.getApplicationInfo(packageName, 0).enabled
        } ?: false
    } catch (nameNotFoundException: PackageManager.NameNotFoundException) {

        false
    }
}

object Utils {
    fun getCountdown(startTimeMillis: Long, endTimeMillis: Long): List<String> {
        val diff: Long = endTimeMillis - startTimeMillis
        // Any span under one minute, including a negative one, gives an empty list.
        if (diff < 60 * 1000) {
            return listOf()
        }

        val day = TimeUnit.MILLISECONDS.toDays(diff)
        val hour = TimeUnit.MILLISECONDS.toHours(diff - TimeUnit.DAYS.toMillis(day))
        val minute = TimeUnit.MILLISECONDS.toMinutes(
            diff - TimeUnit.DAYS.toMillis(day) - TimeUnit.HOURS.toMillis(hour)
        )

        // A diff of 90,061,000 ms (1 day, 1 hour, 1 minute, 1 second) formats as "01:01:01" and
        // splits into ["01","01","01"]. Seconds are dropped, and days above 99 take more digits.
        return String.format(
            "%02d:%02d:%02d",
            day,
            hour,
            minute
        ).split(":")
    }
}
