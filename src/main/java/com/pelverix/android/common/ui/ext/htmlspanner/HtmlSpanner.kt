package com.pelverix.android.common.ui.ext.htmlspanner

import android.os.Build
import android.text.Html
import android.text.Spannable
import android.text.SpannableStringBuilder

/**
 * 把 html 文本转换为可显示的 Spannable
 */
class HtmlSpanner {

    fun fromHtml(html: String?): Spannable {
        // Null or empty input gives an empty Spannable, never null.
        if (html.isNullOrEmpty()) {
            return SpannableStringBuilder()
        }
        val spanned = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // FROM_HTML_MODE_LEGACY keeps the output in line with the older call used below N.
            Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY)
        } else {
            @Suppress("DEPRECATION")
            Html.fromHtml(html)
        }
        // The parsed result is copied into a mutable Spannable.
        return SpannableStringBuilder(spanned)
    }
}
