/*
 * Holds references to one inflated marker view and its subviews; every field is lateinit, and
 * MapModeHelper.getMapNodeHolder assigns them all.
 */
package com.evrario.kfc.knight.navigation.holder

import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

class MapNodeHolder {
    lateinit var itemView: View
    lateinit var shopIcon: ImageView
    lateinit var infoLayout: RelativeLayout
    lateinit var infoNameText: TextView
    lateinit var infoDescTextView: TextView
    lateinit var nodeLayout: RelativeLayout
    lateinit var nodeIcon: ImageView
    lateinit var nodeNameText: TextView
}
