package com.evrario.kfc.knight.home.view.mainpage

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.evrario.kfc.knight.R

/**
 * Left part of the home title: the rider icon that opens the drawer, and the work state text.
 */
class HomeTitleLeftView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {

    /**
     * Public, so the owner binds the drawer click and sets the state text; this view does neither.
     */
    val iconRider: ImageView
    val tvRiderWorkStatus: TextView

    init {
        inflate(context, R.layout.view_home_title_left, this)
        iconRider = findViewById(R.id.iconRider)
        tvRiderWorkStatus = findViewById(R.id.tvRiderWorkStatus)
    }
}
