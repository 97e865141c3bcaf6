/*
 * Renders one album thumbnail with a selection toggle and forwards taps to the caller. update must
 * run before any tap, because both click handlers dereference the model it stores. The toggle
 * flips the selector view, writes the result to the model's isChosen and then notifies
 * selectChangeListener. Taps on the image itself go to clickListener along with the stored
 * position.
 */
package com.pelverix.android.common.image.upload.album

import android.content.Context
import android.support.constraint.ConstraintLayout
import android.support.v4.app.Fragment
import android.util.AttributeSet
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.pelverix.android.common.image.upload.R
import com.pelverix.android.common.ui.toast.kotlin.ToastTypeNormal
import com.pelverix.android.common.ui.toast.kotlin.YMToast
import java.io.File
import java.util.ArrayList

class AlbumThumbnailPic @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : ConstraintLayout(context, attrs, defStyleAttr) {
    /**
     * Appears only in the limit toast text. Whether more images may be chosen comes from the
     * AlbumMode passed to update.
     */
    var max = 0
    private var isImgEnable = false //图片能否选中
    var selectChangeListener: ((isChosen: Boolean, model: AlbumImageThumbnailModel) -> Unit)? = null
    var clickListener: ((model: AlbumImageThumbnailModel, position: Int) -> Unit)? = null
    private var albumImageModel: AlbumImageThumbnailModel? = null
    private var position: Int = 0
    private var selectedList: ArrayList<AlbumImageThumbnailModel>? = null

    init {
        inflate(context, R.layout.album_thumnbnail_pic, this)
        findViewById<ImageView>(R.id.selectorIv).setOnClickListener {
            // An already selected image can always be deselected, even while selection is
            // disabled, so a full selection can still shrink.
            if (isImgEnable || isImgSelected()) {
                findViewById<ImageView>(R.id.selectorIv).isSelected = !findViewById<ImageView>(R.id.selectorIv).isSelected
                albumImageModel!!.isChosen = isImgSelected()
                selectChangeListener?.invoke(isImgSelected(), albumImageModel!!)
            } else {
                YMToast.showToast(ToastTypeNormal(), context.getString(R.string.max_select) + "$max" + context.getString(R.string.photos))
            }
        }

        findViewById<ImageView>(R.id.thumbnailIv).setOnClickListener {
            clickListener?.invoke(albumImageModel!!, position)
        }

        // Enabled by default until update applies an AlbumMode.
        this.isImgEnable = true
    }

    fun isImgSelected(): Boolean {
        return findViewById<ImageView>(R.id.selectorIv).isSelected
    }

    fun update(fragment: Fragment, position: Int, albumImageModel: AlbumImageThumbnailModel, chosenList: ArrayList<AlbumImageThumbnailModel>, albumMode: AlbumMode) {
        this.position = position
        this.albumImageModel = albumImageModel
        Glide.with(fragment).asBitmap()
            .load(File(albumImageModel.path))
            .apply(RequestOptions.bitmapTransform(RoundedCorners(15)))
            .into(findViewById<ImageView>(R.id.thumbnailIv))

        this.selectedList = chosenList
        // The selector view takes its state from the model, so after each update it matches
        // isChosen for the image shown.
        findViewById<ImageView>(R.id.selectorIv).isSelected = albumImageModel.isChosen
        val isImgEnable = when (albumMode) {
            AlbumMode.AllEnable -> true
            AlbumMode.AllDisable -> false
        }
        setImgEnable(isImgEnable)
    }

    private fun setImgEnable(enable: Boolean) {
        this.isImgEnable = enable
        // Disabled, unselected images are dimmed to half opacity. Selected ones stay fully opaque,
        // so they remain clear when AllDisable blocks new choices.
        if (!isImgEnable && !isImgSelected()) {
            findViewById<ImageView>(R.id.thumbnailIv).alpha = 0.5f
        } else {
            findViewById<ImageView>(R.id.thumbnailIv).alpha = 1f
        }
        invalidate()
    }
}
