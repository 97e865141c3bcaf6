package com.evrario.kfc.knight.home.view.mainpage

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import com.evrario.kfc.knight.R

/**
 * Error page of a list: an image and a "load failed, tap to retry" line. The owner sets the click
 * listener that retries.
 */
class HomePageErrorView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {

    /**
     * No click listener is set here; taps do nothing until the owner sets one.
     */
    init {
        inflate(context, R.layout.view_home_page_error, this)
    }
}
