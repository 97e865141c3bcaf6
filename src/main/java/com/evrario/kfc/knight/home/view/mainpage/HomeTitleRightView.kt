package com.evrario.kfc.knight.home.view.mainpage

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView
import android.widget.LinearLayout
import com.evrario.kfc.knight.R

/**
 * Right part of the home title: customer service, shop phone list and map mode icons.
 */
class HomeTitleRightView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {

    /**
     * Public, so the owner attaches all three click handlers; none are set here.
     */
    val iconCustomerService: ImageView
    val iconCall: ImageView
    val iconNavigate: ImageView

    init {
        inflate(context, R.layout.view_home_title_right, this)
        iconCustomerService = findViewById(R.id.iconCustomerService)
        iconCall = findViewById(R.id.iconCall)
        iconNavigate = findViewById(R.id.iconNavigate)
    }
}
