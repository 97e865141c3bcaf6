/*
 * A titled list card that inflates view_order_message_list and keeps its title text, title icon
 * and inner list container. It fills that container with one ViewMessageItem per
 * OrderMessageModel, passing the same modify flag to each.
 */
package com.evrario.kfc.knight.home.view.card

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.evrario.kfc.knight.R
import com.evrario.kfc.knight.model.OrderMessageModel
import com.evrario.kfc.knight.util.dpToPx

class ViewMessageList @JvmOverloads constructor(
        context: Context,
        attributeSet: AttributeSet? = null
) : LinearLayout(context, attributeSet) {

    init {
        init()
    }

    lateinit var tvTitle: TextView
    lateinit var ivTitle: ImageView
    lateinit var llList: LinearLayout

    private fun init() {
        View.inflate(context, R.layout.view_order_message_list, this)
        tvTitle = findViewById(R.id.tvTitle)
        ivTitle = findViewById(R.id.ivTitle)
        llList = findViewById(R.id.llList)
    }

    fun setTitle(title: String) {
        tvTitle.text = title
    }

    fun setSrc(resId: Int) {
        ivTitle.setImageResource(resId)
    }

    fun setData(list: List<OrderMessageModel>, modify: Boolean) {
        // Clearing first makes each call replace the previous rows; an empty list leaves the
        // container empty.
        llList.removeAllViews()
        if (list.isNotEmpty()) {
            for (i in 0 until list.size) {
                llList.addView(ViewMessageItem(context).apply {
                    setData(list[i], modify)
                }, LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                ).apply {
                    // Items sit 15dp apart from each neighbour on both sides, so adjacent items
                    // have 30dp between them.
                    topMargin = dpToPx(context, 15f)
                    bottomMargin = dpToPx(context, 15f)
                })
            }
        }
    }

    /**
     * Appends a full-width 0.5dp line coloured gray_e6e6e6 to llList at the current end of the
     * list.
     */
    private fun addSeparate() {
        val line = View(context)
        val params = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dpToPx(context, 0.5f))
        line.setBackgroundColor(resources.getColor(R.color.gray_e6e6e6))
        llList.addView(line, params)
    }
}
