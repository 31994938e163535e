/*
 * Wraps an HTML fragment in a full page styled from the app theme and rewrites its absolute links.
 * The constructor reads the theme's text and background colors once, and the header embeds them.
 * buildPage joins the header, the rewritten fragment and the footer.
 */
package app.core

import android.content.Context
import android.content.res.TypedArray
import app.R

class HtmlPageBuilder constructor(context: Context) {
    private val typedArray: TypedArray = context.obtainStyledAttributes(R.style.AppTheme, R.styleable.AppTheme)
    /**
     * Masking off the alpha byte leaves 24 bits, so %06x always yields six hex digits; a missing
     * attribute gives #000000.
     */
    private val textColor: String =
			String.format("#%06x", typedArray.getColor(R.styleable.AppTheme_android_textColor, 0) and 0x00ffffff)
    private val backgroundColor: String =
			String.format("#%06x", typedArray.getColor(R.styleable.AppTheme_android_colorBackground, 0) and 0x00ffffff)

    /**
     * Property initializers run in declaration order, so this recycle comes after both colors are
     * read; moving it above them would read a recycled array.
     */
    init {
        typedArray.recycle()
    }
    private val htmlHeader: String =
        "<!DOCTYPE html>\n<html>\n  <head>\n    <title></title>\n    <style>\n@font-face {            font-family: MyFont;           src: url('file:///android_asset/source_sans_pro.ttf')       }\n       body {\n           overflow-wrap: anywhere;           font-family: MyFont;           font-size: 16px;           background-color: " +
            "$backgroundColor;           color: $textColor" +
            ";       }\n      img{        max-width: 100%;width:auto !important;height:auto !important;overflow:hidden;      }    </style>\n  </head>\n  <body><div class='wrapper'>"
    private val htmlFooter: String = """</div></body>
</html>"""

    // Replaces the scheme of every absolute link with "external://" (target="_blank") or "internal://".
    private fun rewriteLinks(html: String?): String {
			if (html == null) return ""

			val pattern = "<a\\s[^>]*href=[\"']https?://[^\"']*[\"'][^>]*>".toRegex()
			// Each replacement changes the builder's length, so offset shifts the match indices,
			// which come from the unchanged original html.
			var offset = 0
			val stringBuilder = StringBuilder(html)

			pattern.findAll(html).forEach { result ->
				val openTagIndex = result.range.first
				val content = result.value

				val protocol = if (Regex("target=[\"']_blank[\"']").containsMatchIn(content)) "external://" else "internal://"

				val schemeStart = content.indexOf("http")
				val urlStart = content.indexOf("://") + 3
				// A double quote is searched first; if none follows, indexOf returns -1 and the
				// single-quote position is used instead.
				val urlEnd = content.indexOf('"', urlStart).takeIf { it > urlStart }
					?: content.indexOf('\'', urlStart)

				val urlFix = protocol + content.substring(urlStart, urlEnd)
				stringBuilder.replace(openTagIndex + schemeStart + offset, openTagIndex + urlEnd + offset, urlFix)
				offset += urlFix.length - (urlEnd - schemeStart)
			}

			return stringBuilder.toString()
		}

    fun buildPage(content: String?): String {
        // A null fragment yields just the header and footer.
        return htmlHeader + rewriteLinks(content) + htmlFooter
    }
}
