/*
 * Intercepts navigations in a WebView and routes them by scheme. URLs starting with "whatsapp"
 * that carry a phone number go to the listener's openWhatsapp. Other non-http URLs become
 * ACTION_VIEW intents handed to openIntent. http and https URLs load in place. processUrl returns
 * true when it handled the URL, and null to let the base WebViewClient decide.
 */
package com.evvitra.client.ui.web

import android.content.Intent
import android.net.Uri
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient

class WebClient(
    private val listener: WebListener,
) : WebViewClient() {

    override fun doUpdateVisitedHistory(view: WebView?, url: String?, isReload: Boolean) {
        if (url.isNullOrBlank()) {
            super.doUpdateVisitedHistory(view, url, isReload)
            return
        }
        // The result is ignored here, so a history update can still hand a non-web URL off to the
        // listener.
        processUrl(url)
    }

    override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
        // Both overloads share processUrl, and a null result falls back to the default
        // WebViewClient behaviour.
        return processUrl(url) ?: super.shouldOverrideUrlLoading(view, url)
    }

    override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
        val requestUrl = request.url.toString()
        return processUrl(requestUrl) ?: super.shouldOverrideUrlLoading(view, request)
    }

    private fun processUrl(url: String): Boolean? {
        return if (url.startsWith("whatsapp")) {
            val whatsAppNumber = processWhatsapp(url)
            // A whatsapp URL without a usable number is treated like any other non-web link.
            if (whatsAppNumber.isNullOrBlank()) {
                handleNonWeb(url)
            } else {
                listener.openWhatsapp(whatsAppNumber)
                true
            }
        } else if (!url.startsWith("http")) {
            handleNonWeb(url)
        } else {
            null
        }
    }

    private fun handleNonWeb(url: String): Boolean? {
        try {
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
            intent.addCategory(Intent.CATEGORY_BROWSABLE)
            // Clearing component and selector leaves only the action, category and data to decide
            // which app receives the intent.
            intent.component = null
            intent.selector = null
            listener.openIntent(intent)
            return true
        } catch (e: Exception) {
            e.printStackTrace()
            // A failure, including one thrown by the listener's startActivity, returns null so the
            // WebView handles the URL itself.
            return null
        }
    }

    private fun processWhatsapp(url: String): String? {
        var parsedWhatsAppNumber: String? = null
        try {
            if (url.contains("phone")) {
                parsedWhatsAppNumber = url.substring(url.indexOf("phone=") + 6).substringBefore("&")
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return parsedWhatsAppNumber
    }

    interface WebListener {
        fun openIntent(intent: Intent?)
        fun openWhatsapp(number: String)
    }
}
