package core

import android.webkit.WebView

/** Shows the HTML text, its relative links read against baseUrl. */
fun WebView.loadHtml(html: String?, baseUrl: String?) = loadDataWithBaseURL(baseUrl, html.orEmpty(), "text/html", "utf-8", null)
