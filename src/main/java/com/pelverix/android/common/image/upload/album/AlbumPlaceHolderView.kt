/*
 * Camera-entrance cell for the album grid: it inflates its layout into itself and forwards a click
 * anywhere on the view to toCameraClickListener, which is set after construction and may be null.
 */
package com.pelverix.android.common.image.upload.album

import android.content.Context
import android.support.constraint.ConstraintLayout
import android.util.AttributeSet
import android.view.View
import com.pelverix.android.common.image.upload.R

class AlbumPlaceHolderView constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : ConstraintLayout(context, attrs, defStyleAttr) {

    var toCameraClickListener: (() -> Unit)? = null
    init {
        View.inflate(context, R.layout.album_placeholder_view,this)
        setOnClickListener { toCameraClickListener?.invoke() }
    }
}
