/*
 * A drawer menu row that inflates an icon-and-label layout into itself and fills it from XML
 * attributes, with setters to change the icon or text from code.
 */
package com.evrario.kfc.knight.home.view.drawer

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.evrario.kfc.knight.R
import com.evrario.kfc.knight.ResourceIds

class HomePageDrawerOptionView : LinearLayout {

    private lateinit var tvIcon: TextView
    private lateinit var ivIcon: ImageView

    /**
     * Both shorter constructors chain into the three-argument one, so inflation and attribute
     * reading happen once.
     */
    constructor(context: Context) : this(context,null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs,0)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        init(attrs)
    }

    private fun init(attrs: AttributeSet?) {
        initView()
        initAttrs(attrs)
    }

    private fun initView() {
        // Passing this as root attaches the inflated children here; the lookups must precede
        // initAttrs, which uses both lateinit fields.
        View.inflate(context, R.layout.view_home_page_options,this)
        ivIcon =findViewById(R.id.ivIcon)
        tvIcon = findViewById(R.id.tvIcon)
    }

    private fun initAttrs(attrs: AttributeSet?) {
        // Without attributes the label is cleared and the icon stays as the layout defines it.
        if (attrs == null) {
            tvIcon.text = ""
        } else {
            context.obtainStyledAttributes(attrs,ResourceIds.Styleable.HomePageDrawerOptionView,0,0).run {
                // Reads styleable entry 0 as the image resource and entry 1 as the label, then
                // recycles the TypedArray.
                val resId = getResourceId(0,-1)
                ivIcon.setImageResource(resId)
                tvIcon.text = getText(1)
                recycle()
            }
        }
    }

    fun setImageResId(resId : Int) {
        ivIcon.setImageResource(resId)
    }

    fun setImageDrawable(drawable : Drawable) {
        ivIcon.setImageDrawable(drawable)
    }

    fun setText(text : String) {
        tvIcon.text = text
    }

}
