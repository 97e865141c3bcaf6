/*
 * Shows a full-screen list of albums in a popup, one row per non-empty album, with its first image
 * as a rounded cover, its name and its image count. Callers fill it with update, show it below an
 * anchor, and get the outcome through onAlbumItemClick, which fires from the dismiss listener.
 * Tapping a row stores that album and its list before dismissing, so the dismiss listener reports
 * them. Tapping elsewhere on the root dismisses with whatever is currently stored.
 */
package com.pelverix.android.common.image.upload.album

import android.content.Context
import android.graphics.Rect
import android.graphics.drawable.BitmapDrawable
import android.os.Build
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.pelverix.android.common.image.upload.R
import com.pelverix.android.common.image.upload.dp2px
import java.io.File
import java.util.ArrayList
import java.util.HashMap

class AlbumSelectPopupwindow(val context: Context) : PopupWindow(context) {
    /**
     * The dismiss listener reads this selection. update clears it, and a row click sets it just
     * before dismissing, so it stays set until the next update.
     */
    private var selectedAlbumType: AlbumType? = null

    private var selectedPicList: ArrayList<AlbumImageThumbnailModel>? = null

    var rootView: View

    var albumItemLl: LinearLayout? = null

    var onAlbumItemClick: ((AlbumType?, ArrayList<AlbumImageThumbnailModel>?) -> Unit)? = null

    init {
        this.rootView = View.inflate(context, R.layout.popupwindow_album_list, null)
        this.albumItemLl = rootView.findViewById(R.id.albumItemLl)
        this.isOutsideTouchable = false
        this.isFocusable = true
        this.setBackgroundDrawable(BitmapDrawable())
        this.height = ViewGroup.LayoutParams.MATCH_PARENT
        this.width = ViewGroup.LayoutParams.MATCH_PARENT
        this.isClippingEnabled = false
        this.contentView = rootView
        // Reports the chosen album (or nulls if none was picked) whenever the popup closes
        this.setOnDismissListener {
            onAlbumItemClick?.invoke(selectedAlbumType, selectedPicList)
        }
        // Row views sit on top of the root and handle their own clicks, so this fires only for
        // taps outside the rows.
        rootView.setOnClickListener {
            dismiss()
        }
    }

    fun update(map: HashMap<AlbumType, ArrayList<AlbumImageThumbnailModel>>?) {
        this.selectedAlbumType = null
        this.selectedPicList = null
        this.albumItemLl?.removeAllViews()
        // Rows and selection are cleared first, so a null map leaves an empty list and a null
        // selection.
        if (map == null) return
        for (entry in map.entries) {
            val itemView = View.inflate(context, R.layout.album_item, null)

            val itemHeight = dp2px(context, 70f)
            val lp = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, itemHeight)

            // Albums with no images get no row, because the cover image comes from the first
            // entry.
            if (entry.value.isNotEmpty()) {
                val path = entry.value.first().path
                Glide.with(rootView)
                        .asBitmap()
                        .load(File(path))
                        .apply(RequestOptions.bitmapTransform(RoundedCorners(dp2px(context, 3f))))
                        .into(itemView.findViewById<ImageView>(R.id.iv))
            } else
                continue

            val albumName = itemView.findViewById<TextView>(R.id.albumNameTv)
            albumName.text = entry.key.displayName
            val picCount = itemView.findViewById<TextView>(R.id.picCountTv)
            picCount.text = entry.value.size.toString() + ""

            albumItemLl?.addView(itemView, lp)

            // Each listener captures its own entry, so a row always reports its own album and
            // image list.
            itemView.setOnClickListener {
                selectedAlbumType = entry.key
                selectedPicList = entry.value
                dismiss()
            }
        }
    }

    override fun showAsDropDown(anchor: View) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            val rect = Rect()
            anchor.getGlobalVisibleRect(rect)
            // Sets the height to the space from the anchor's bottom edge to the screen bottom. For
            // example, a 1920 px screen with an anchor ending at 200 px gives a height of 1720 px.
            // Below API 24, the MATCH_PARENT height set in init is kept.
            val h = anchor.resources.displayMetrics.heightPixels - rect.bottom
            height = h
        }
        super.showAsDropDown(anchor)
    }
}
