/*
 * A tappable header that shows the current album name and an arrow that flips between open and
 * closed states. Each tap toggles the state, swaps the arrow, then calls onOpenClick or
 * onCloseClick.
 */
package com.pelverix.android.common.image.upload.album

import android.content.Context
import android.support.constraint.ConstraintLayout
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.pelverix.android.common.image.upload.R

class AlbumSelector @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : ConstraintLayout(context, attrs, defStyleAttr) {
    private var isOpen = false
    var onOpenClick: ((v: AlbumSelector) -> Unit)? = null
    var onCloseClick: ((v: AlbumSelector) -> Unit)? = null

    init {
        View.inflate(context, R.layout.album_selector, this)
        this.setOnClickListener {
            if (isOpen) {
                close()
                onCloseClick?.invoke(this)
            } else {
                open()
                onOpenClick?.invoke(this)
            }
        }
    }

    fun update(albumType: AlbumType) {
        this.findViewById<TextView>(R.id.curAlbumTv).text = albumType.displayName
    }

    /**
     * Calling open or close directly changes only the icon and the flag. The callbacks fire only
     * from a tap on the view.
     */
    fun open() {
        this.findViewById<ImageView>(R.id.btnOpenStatusIv).setImageResource(R.drawable.icon_arrow_down_white)
        this.isOpen = true
    }

    fun close() {
        this.findViewById<ImageView>(R.id.btnOpenStatusIv).setImageResource(R.drawable.icon_arrow_up_white)
        this.isOpen = false
    }
}
