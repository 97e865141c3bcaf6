/*
 * A labelled form row that inflates its layout into itself and reads up to three styled
 * attributes: the label text, whether the field can be typed in, and whether the star marker
 * shows. Setters then change the same child views, each looking up its child by id on every call.
 * While the field stays disabled, touches stop at the row, so it works as a tappable selector with
 * an arrow. setTypeInput or the attribute at index 2 turns it into a typed field and hides the
 * arrow.
 */
package com.evrario.kfc.knight.register.view

import android.content.Context
import android.support.constraint.ConstraintLayout
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.evrario.kfc.knight.R
import com.evrario.kfc.knight.ResourceIds

class InfoInputView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) : ConstraintLayout(context, attrs, defStyle) {
    /**
     * The setter writes both the backing field and the label, but the label text set from
     * attributes in init does not go through here.
     */
    var descText: String = ""
        get() = field
        set(value) {
            field = value
            findViewById<TextView>(ResourceIds.ViewIds.descTv).text = value
        }

    private var contentText: CharSequence? = ""
    fun getContentText(): CharSequence? = contentText
    fun setContentText(value: CharSequence?) {
            contentText = value
            findViewById<EditText>(ResourceIds.ViewIds.contentTv).setText(value)
        }

    init {
        View.inflate(context, R.layout.view_info_input, this)
        // Attributes are read by index. Index 1 holds the label string, index 2 is a boolean that
        // enables typing only when true, and index 0 is a boolean choosing VISIBLE or GONE for the
        // star. Any absent attribute leaves the inflated layout's default.
        context.theme.obtainStyledAttributes(attrs, ResourceIds.StyleableIds.InfoInputView, 0, 0).apply {
            if (hasValue(1)) {
                findViewById<TextView>(ResourceIds.ViewIds.descTv).text = getString(1)
            }
            if (hasValue(2) && getBoolean(2, false)) {
                findViewById<EditText>(ResourceIds.ViewIds.contentTv).isEnabled = true
                findViewById<EditText>(ResourceIds.ViewIds.contentTv).hint = "请输入"
                findViewById<ImageView>(ResourceIds.ViewIds.arrowIv).visibility = View.GONE
            }
            if (hasValue(0)) {
                findViewById<TextView>(ResourceIds.ViewIds.starTv).visibility = if (getBoolean(0, false)) View.VISIBLE else View.GONE
            }
        }
    }

    fun setStarVisible(value: Boolean) {
        findViewById<TextView>(ResourceIds.ViewIds.starTv).visibility = if (value) View.VISIBLE else View.GONE
    }

    fun setArrowVisible(value: Boolean) {
        findViewById<ImageView>(ResourceIds.ViewIds.arrowIv).visibility = if (value) View.VISIBLE else View.GONE
    }

    fun addTextChangedListener(watcher: TextWatcher) {
        findViewById<EditText>(ResourceIds.ViewIds.contentTv).addTextChangedListener(watcher)
    }

    /**
     * Repeats the index-2 attribute branch of init so typing can be enabled after construction.
     * Nothing in this view disables the field again.
     */
    fun setTypeInput() {
        findViewById<EditText>(ResourceIds.ViewIds.contentTv).isEnabled = true
        findViewById<EditText>(ResourceIds.ViewIds.contentTv).hint = "请输入"
        findViewById<ImageView>(ResourceIds.ViewIds.arrowIv).visibility = View.GONE
    }

    // Touches go to this view instead of the field while the field is not editable
    override fun onInterceptTouchEvent(ev: MotionEvent?): Boolean {
        return !findViewById<EditText>(ResourceIds.ViewIds.contentTv).isEnabled
    }
}
