/*
 * Shows the URL passed as the intent's data in a WebView, and finishes at once if the data is
 * blank or not a valid URL. createIntent builds the launch intent, with an extra that hides the
 * app bar when false. The Done button steps back through WebView history and closes the activity
 * only when there is nothing to go back to. Navigation decisions go through WebClient, whose
 * listener starts the resulting intents or WhatsApp chats from this activity.
 */
package com.evvitra.client.ui.web

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.webkit.URLUtil
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.evvitra.client.databinding.ActivityWebViewBinding
import com.evvitra.client.utils.onDestroyNullable
import com.evvitra.client.utils.startWhatsapp

/**
 * View to visit a URL
 */
class WebViewActivity : AppCompatActivity() {

    /**
     * The binding is inflated on first access and dropped when the activity is destroyed, so its
     * first read is setContentView.
     */
    private val binding by onDestroyNullable { ActivityWebViewBinding.inflate(LayoutInflater.from(this)) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)

        val url = intent.dataString
        if (url.isNullOrBlank()) {
            finish()
            return
        }
        // Data that URLUtil does not accept as a URL is rejected with a toast before any WebView
        // setup.
        if (!URLUtil.isValidUrl(url)) {
            Toast.makeText(this, " This is not a valid link", Toast.LENGTH_LONG).show()
            finish()
            return
        }

        // Defaults to true, so callers that omit the extra see the app bar.
        val showAppBar = intent.getBooleanExtra(ARG_SHOW_APPBAR, true)
        binding.appbar.visibility = if (showAppBar) {
            View.VISIBLE
        } else {
            View.GONE
        }

        binding.bDone.setOnClickListener {
            if (binding.webView.canGoBack()) {
                binding.webView.goBack()
            } else {
                finish()
            }
        }

        val webView = binding.webView
        webView.apply {
            isVerticalFadingEdgeEnabled = true
            isHorizontalScrollBarEnabled = true

            webChromeClient = WebChromeClient()
            webViewClient = WebClient(object : WebClient.WebListener {
                override fun openIntent(intent: Intent?) {
                    if (intent != null) {
                        startActivity(intent)
                    }
                }

                override fun openWhatsapp(number: String) {
                    // Resolves to the Context extension, using this activity to launch WhatsApp.
                    startWhatsapp(number)
                }
            })
            settings.apply {
                javaScriptEnabled = true
                loadWithOverviewMode = true
                useWideViewPort = true
                setSupportZoom(true)
                pluginState = WebSettings.PluginState.ON
                mediaPlaybackRequiresUserGesture = false
                layoutAlgorithm = WebSettings.LayoutAlgorithm.SINGLE_COLUMN
                domStorageEnabled = true
                javaScriptCanOpenWindowsAutomatically = true
                // JavaScript and DOM storage are on, while file system and content provider access
                // from pages stays off.
                allowFileAccess = false
                allowContentAccess = false
                cacheMode = WebSettings.LOAD_DEFAULT
                databaseEnabled = true
            }
        }

        // The clients and settings are set before loading so the first page uses them.
        webView.loadUrl(url)
        Log.e("url", url)
    }

    companion object {
        const val ARG_SHOW_APPBAR = "show-app-bar"

        /**
         * The URL is stored as intent data, which onCreate reads back through dataString.
         */
        fun createIntent(context: Context, url: String, showAppBar: Boolean = true): Intent {
            val intent = Intent(context, WebViewActivity::class.java)
            intent.data = Uri.parse(url)
            intent.putExtra(ARG_SHOW_APPBAR, showAppBar)
            return intent
        }
    }
}
