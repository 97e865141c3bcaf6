package com.evrario.kfc.knight.home.view.mainpage

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.widget.LinearLayout
import android.widget.TextView
import com.evrario.kfc.knight.R

/**
 * Announcement bar at the top of the home page; it shows only while it has a text.
 */
class AnounceBar @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {

    private val tvAnounce: TextView

    init {
        inflate(context, R.layout.view_anounce_bar, this)
        tvAnounce = findViewById(R.id.tvAnounce)
        // Hidden from the start, so an empty bar never takes space.
        visibility = GONE
    }

    fun setContent(content: String?) {
        tvAnounce.text = content
        // Null or "" hides the bar; the text is still set, so a hidden bar holds no old text.
        visibility = if (TextUtils.isEmpty(content)) GONE else VISIBLE
    }
}
