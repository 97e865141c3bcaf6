/*
 * A ConstraintLayout tile shows one picture in an upload list, with an overlay that follows the
 * upload through waiting, uploading, success and failure. A local path starts as WAITING at
 * progress 0, and a remote URL starts as SUCCESS at progress 100. The host runs the upload itself.
 * startUpload calls delegateOnStart, and the host then reports back through onProgressUpdate and
 * onResult. Each of these assigns status, and the status setter redraws the overlay. data gives
 * back either the remote URL or the local path, depending on the final status.
 */
package com.pelverix.android.common.image.upload

import android.content.Context
import android.support.constraint.ConstraintLayout
import android.support.v7.app.AppCompatActivity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions

class PicView private constructor(context: Context, style: PicViewStyle, uri: SealedUri) : ConstraintLayout(context) {

    companion object {

        /**
         * 接收图片地址生成View，需自行管理事件分发
         */
        fun newInstance(context: Context,
                        nxuri: SealedUri,
                        type: PicViewStyle,
                        delegateOnDeleteClick: ((PicView) -> Unit)? = null,
                        delegateOnPreviewClick: ((PicView) -> Unit)? = null,
                        delegateOnStart: ((PicView) -> Unit)? = null): PicView {
            // The delegates are assigned after the constructor runs, so none of them is called
            // during init.
            return PicView(context, type, nxuri).also {
                it.delegateOnDeleteClick = delegateOnDeleteClick
                it.delegateOnPreviewClick = delegateOnPreviewClick
                it.delegateOnStart = delegateOnStart
            }
        }
    }

    var delegateOnStart: ((PicView) -> Unit)? = null
    var delegateOnDeleteClick: ((PicView) -> Unit)? = null
    var delegateOnPreviewClick: ((PicView) -> Unit)? = null

    /**
     * Called only on a real status transition. It receives the customizeWrapperFl frame, so the
     * host can put its own content into the overlay.
     */
    var delegateOnUploadingStatusChange: ((PicStatus, FrameLayout) -> Unit)? = null

    var status: PicStatus = PicStatus.WAITING
        /**
         * The old value is compared before field is written, so the delegate only sees changes.
         * The overlay is redrawn on every assignment, which lets a repeated UPLOADING refresh the
         * progress bar.
         */
        private set(value) {
            if (status != value) {
                delegateOnUploadingStatusChange?.invoke(value, findViewById(R.id.customizeWrapperFl))
            }
            field = value
            when (value) {
                PicStatus.WAITING -> {
                    findViewById<FrameLayout>(R.id.uploadingStatusFl).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.tvProgress).text = "0%"
                    findViewById<View>(R.id.viewProgress).layoutParams.height = 0
                }
                PicStatus.UPLOADING -> {
                    findViewById<FrameLayout>(R.id.uploadingStatusFl).visibility = View.VISIBLE
                    // The cover shrinks as progress grows. For example, with mPicHeightPx 200 and
                    // progress 30 the height is 200 × (1 − 0.3) = 140.
                    findViewById<View>(R.id.viewProgress).layoutParams.height = (mPicHeightPx * (1 - (uploadableData.progress.toFloat() / 100))).toInt()
                    findViewById<TextView>(R.id.tvProgress).text = "${uploadableData.progress}%"
                }
                PicStatus.SUCCESS -> {
                    findViewById<FrameLayout>(R.id.uploadingStatusFl).visibility = View.GONE
                    findViewById<View>(R.id.viewProgress).layoutParams.height = 0
                    findViewById<TextView>(R.id.tvProgress).text = "$100%"
                }
                PicStatus.FAIL -> {
                    findViewById<FrameLayout>(R.id.uploadingStatusFl).visibility = View.VISIBLE
                    // On FAIL the cover spans the whole picture and shows the retry text, matching
                    // the tap-to-retry handling in the click listener.
                    findViewById<View>(R.id.viewProgress).layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT
                    findViewById<TextView>(R.id.tvProgress).text = context.getString(R.string.click_to_retry)
                }
            }
        }

    fun startUpload() {
        status = PicStatus.UPLOADING
        delegateOnStart?.invoke(this)
    }

    fun onProgressUpdate(progress: Int) {
        uploadableData.progress = progress
        status = PicStatus.UPLOADING
    }

    /**
     * The url is stored either way, but a null or empty value counts as a failure.
     */
    fun onResult(url: String?) {
        this.url = url
        if (url.isNullOrEmpty()) {
            status = PicStatus.FAIL
        } else {
            status = PicStatus.SUCCESS
        }
    }

    /**
     * Assigned in init for both kinds of SealedUri. For a Url its absolutePath is null.
     */
    lateinit var uploadableData: UploadableData
    private var url: String? = null

    private var mPicHeightPx: Int = 0

    init {
        inflate(context, R.layout.image_capture_view, this)
        // Draws an initial overlay before uploadableData exists. The SUCCESS branch does not read
        // uploadableData, so this is possible.
        status = PicStatus.SUCCESS
        when (uri) {
            is SealedUri.AbsolutePath -> {
                uploadableData = UploadableData(uri.uri, 0)
                status = PicStatus.WAITING
            }
            is SealedUri.Url -> {
                uploadableData = UploadableData(null, 100)
                url = uri.uri
                status = PicStatus.SUCCESS
            }
        }
        layoutParams = LayoutParams(context.dp2px(style.viewWidthDp), context.dp2px(style.viewHeightDp))

        findViewById<ImageView>(R.id.ivMain).layoutParams.height = context.dp2px(style.picHeightDp)
        findViewById<ImageView>(R.id.ivMain).layoutParams.width = context.dp2px(style.picWidthDp)

        // Taken after sizing, so the UPLOADING cover scales to the picture's real pixel height.
        mPicHeightPx = findViewById<ImageView>(R.id.ivMain).layoutParams.height

        // The cast requires the context to be an AppCompatActivity. uri.uri is loaded whether it
        // is a path or a URL.
        Glide.with(context as AppCompatActivity)
                .asBitmap()
                .apply(RequestOptions().transforms(CenterCrop(), RoundedCorners(context.dp2px(10f))))
                .load(uri.uri)
                .into(findViewById<ImageView>(R.id.ivMain))

        findViewById<ImageView>(R.id.ivDelete).setOnClickListener { delegateOnDeleteClick?.invoke(this) }
        // Tapping a failed tile restarts the upload. In every other state it asks the host for a
        // preview.
        setOnClickListener { if (status == PicStatus.FAIL) startUpload() else delegateOnPreviewClick?.invoke(this) }

        when (style) {
            is PicViewStyle.Unusual -> findViewById<ImageView>(R.id.ivDelete).setImageResource(R.drawable.icon_upload_delete_circle)
            is PicViewStyle.Normal -> findViewById<ImageView>(R.id.ivDelete).setImageResource(R.drawable.icon_upload_delete_square)
        }
    }

    /**
     * After SUCCESS, url is set, either from a Url source or from a non-empty onResult. Any other
     * state returns the local path so the picture can still be uploaded.
     */
    val data: SealedUri get() {
        return if (status == PicStatus.SUCCESS) {
            SealedUri.Url(url!!)
        } else {
            SealedUri.AbsolutePath(uploadableData.absolutePath!!)
        }
    }

    enum class PicStatus {
        WAITING,
        UPLOADING,
        SUCCESS,
        FAIL
    }
}
