/*
 * Lays out uploadable picture tiles in a wrapping grid and keeps a trailing placeholder tile while
 * fewer tiles are registered than the capacity allows. Instances come only from newInstance, which
 * fills the lateinit style, manager, placeholder and delegates before any measure or add. Tiles
 * passed to addPicViews are registered with the inner manager. The manager owns an
 * UploadingManager and routes its progress and result callbacks back to the tile whose uploadable
 * data matches. onMeasure derives the tiles per row and the horizontal gap, and onLayout reuses
 * them to place each child by its index.
 */
package com.pelverix.android.common.image.upload.view

import android.content.Context
import android.view.View
import android.view.ViewGroup
import com.pelverix.android.common.image.upload.PicView
import com.pelverix.android.common.image.upload.PicViewStyle
import com.pelverix.android.common.image.upload.SealedUri
import com.pelverix.android.common.image.upload.UploadImageUtils
import com.pelverix.android.common.image.upload.UploadingManager
import com.pelverix.android.common.image.upload.dp2px

/**
 * The constructor is private, so the lateinit fields below are only guaranteed set when the
 * instance comes from newInstance.
 */
class PicViewContainer private constructor(val mContext: Context, val mUploadUrl: String, val mUploadName: String, val mClazz: Class<out UrlModel>) : ViewGroup(mContext) {
    private lateinit var mPlaceHolderView: PlaceHolderView
    private lateinit var mType: PicViewStyle
    private lateinit var mPicContainerManager: PicContainerManager
    /**
     * Upper bound on registered tiles, checked by isNotFull. The default of 1 is overwritten in
     * newInstance.
     */
    private var capacity = 1
    /**
     * These three values are written only when onMeasure sees at least one child, and onLayout
     * reads numPerLine and deviderHorizontal from that pass.
     */
    private var numPerLine: Int = 0
    private var avalableWidth: Int = 0
    private var deviderHorizontal: Int = 0

    private lateinit var mDelegateOnPlaceholderClick: () -> Unit
    private var mOnImageAddedListener: ((sealedUri: SealedUri) -> Unit)? = null
    private var mOnImageRemovedListener: ((sealedUri: SealedUri) -> Unit)? = null
    /**
     * An in-flight upload is cancelled before the tile is removed, so the manager is told to
     * cancel before the tile leaves the registry.
     */
    private var onDeleteClick = { picView: PicView ->
        if (picView.status == PicView.PicStatus.UPLOADING) mPicContainerManager.letCancel(picView)
        removePicView(picView)
    }
    private lateinit var mDelegateOnPreviewCLick: (sealedUri: SealedUri, index: Int) -> Unit
    /**
     * Finds the tile's position by scanning the registry for the same instance. If the tile is
     * absent, the index stays 0.
     */
    private var onPreviewClick = { picview: PicView ->
        var index = 0
        var i = 0
        mPicContainerManager.picViewList.forEach {
            if (it == picview) index = i
            i++
        }
        mDelegateOnPreviewCLick(picview.data, index)
    }
    private var onStartUpload = { picView: PicView ->
        mPicContainerManager.letUpload(picView)
    }

    inner class PicContainerManager(context: Context, private var mParams: HashMap<String, String>?) {
        private val mUploadManager: UploadingManager<out UrlModel>
        val mExistingPicViewList = ArrayList<PicView>()

        init {
            UploadImageUtils.e("PicContainerManager", mParams?.size.toString())
            // Both callbacks pick the first registered tile whose uploadableData equals the
            // reported data and do nothing when there is none. The result passes the model's URL,
            // or null when the model is null.
            mUploadManager = UploadingManager(mClazz, mUploadUrl, mUploadName, { uploadData ->
                mExistingPicViewList.firstOrNull { it.uploadableData == uploadData }?.onProgressUpdate(uploadData.progress)
            }, { uploadData, urlModel ->
                mExistingPicViewList.firstOrNull { it.uploadableData == uploadData }?.onResult(urlModel ?.getUrl())
            }, mParams
            )
        }

        /**
         * Returns the first tile whose tag equals the given tag, or null when none match.
         */
        fun ArrayList<PicView>.findViewByTag(tag: Any): PicView? {
            val result = this.filter { tag == it.tag }
            return if (result.isNotEmpty()) result[0] else null
        }

        fun cancelAll() {
            mUploadManager.cancelAll()
        }

        fun findViewByTag(tag: Any): PicView? = mExistingPicViewList.findViewByTag(tag)
        fun regist(picView: PicView) {
            mExistingPicViewList.add(picView)
        }

        fun letUpload(picview: PicView) = mUploadManager.startUploading(picview.uploadableData)
        fun letCancel(picview: PicView) = mUploadManager.cancelUploading(picview.uploadableData)
        fun unregist(picView: PicView) {
            mExistingPicViewList.remove(picView)
        }

        val picViewList: ArrayList<PicView>
            get() = mExistingPicViewList

        /**
         * For example, with capacity 3 and 2 tiles registered this returns true.
         */
        fun isNotFull(): Boolean = mExistingPicViewList.size < capacity
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val viewHeightPx = context.dp2px(mType.viewHeightDp).toInt()
        val viewWidthPx = context.dp2px(mType.viewWidthDp).toInt()
        // A fixed 10dp vertical gap between rows. onLayout uses the same value.
        val gapPx = context.dp2px(10F).toInt()
        if (childCount > 0) {
            val widthMode = View.MeasureSpec.getMode(widthMeasureSpec)
            val widthSize = View.MeasureSpec.getSize(widthMeasureSpec)
            val heightSize = View.MeasureSpec.getSize(heightMeasureSpec)
            avalableWidth = widthSize - paddingLeft - paddingRight
            // Example: 1000px available and 300px tiles give 3 per row and a gap of (1000 - 900) /
            // 2 = 50px. A width narrower than one tile gives 1 per row with no gap.
            numPerLine = (avalableWidth / viewWidthPx)
            numPerLine = if (numPerLine == 0) 1 else numPerLine
            deviderHorizontal = if (numPerLine > 1) ((avalableWidth - numPerLine * viewWidthPx) / (numPerLine - 1)) else 0
            val childWidthMS = View.MeasureSpec.makeMeasureSpec(viewWidthPx, View.MeasureSpec.EXACTLY)
            val childHeightMS = View.MeasureSpec.makeMeasureSpec(viewHeightPx, View.MeasureSpec.EXACTLY)
            // measureChildren goes through the measureChild override below, which re-derives each
            // child's size. A PicView gets the view size and the placeholder gets the pic size.
            measureChildren(childWidthMS, childHeightMS)
            // Only a wrap_content height is computed from the number of rows. Any other height
            // falls back to the default measurement.
            if (layoutParams.height == ViewGroup.LayoutParams.WRAP_CONTENT) {
                if (childCount > 0) {
                    val paddingV = 0
                    val totalPadding = paddingTop + paddingBottom + paddingV
                    var height = totalPadding
                    // Ceiling division. 5 children at 3 per row give 2 rows, so the height is
                    // padding + 2 row heights + one 10dp gap.
                    val lineAmount = if (childCount % numPerLine == 0) childCount / numPerLine else childCount / numPerLine + 1
                    height += lineAmount * viewHeightPx + gapPx * (lineAmount - 1)
                    setMeasuredDimension(widthSize, height)
                } else {
                    super.onMeasure(widthMeasureSpec, heightMeasureSpec)
                }
            } else {
                super.onMeasure(widthMeasureSpec, heightMeasureSpec)
            }
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        }
    }

    /**
     * Children that are neither PicView nor PlaceHolderView are not measured here.
     */
    override fun measureChild(child: View, parentWidthMeasureSpec: Int, parentHeightMeasureSpec: Int) {
        if (child is PicView) {
            val childWidthMS = ViewGroup.getChildMeasureSpec(parentWidthMeasureSpec, 0, context.dp2px(mType.viewWidthDp).toInt())
            val childHeightMS = ViewGroup.getChildMeasureSpec(parentHeightMeasureSpec, 0, context.dp2px(mType.viewHeightDp).toInt())
            child.measure(childWidthMS, childHeightMS)
        } else if (child is PlaceHolderView) {
            val childWidthMS = getChildMeasureSpec(parentWidthMeasureSpec, 0, context.dp2px(mType.picWidthDp).toInt())
            val childHeightMS = getChildMeasureSpec(parentHeightMeasureSpec, 0, context.dp2px(mType.picHeightDp).toInt())
            child.measure(childWidthMS, childHeightMS)
        }
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        val viewHeightPx = context.dp2px(mType.viewHeightDp).toInt()
        val viewWidthPx = context.dp2px(mType.viewWidthDp).toInt()
        val gapPx = context.dp2px(10F).toInt()
        if (childCount > 0) {
            for (i in 0 until childCount) {
                val child = getChildAt(i)
                // Row is i / numPerLine and column is i % numPerLine. For example, i = 4 at 3 per
                // row lands in row 1, column 1, at paddingLeft + gap + tile width.
                val top = paddingTop + ((i / numPerLine) * (viewHeightPx + gapPx))
                val left = paddingLeft + ((i % numPerLine) * (deviderHorizontal + viewWidthPx))
                // In the Unusual style the placeholder is shifted down by the delete icon offset.
                val deltaTop = if (mType is PicViewStyle.Unusual && child is PlaceHolderView) context.dp2px(PicViewStyle.Unusual.iconDeleteOffsetDp).toInt() else 0
                // Children are sized by their measured size, so a placeholder smaller than the
                // cell sits at the cell's top-left corner.
                child.layout(left, top + deltaTop, left + child.measuredWidth, top + child.measuredHeight + deltaTop)
            }
        }
    }

    fun cancelAllUploading() = mPicContainerManager.cancelAll()
    /**
     * The placeholder is detached first, so new tiles are appended before it. It is re-added last
     * only if capacity remains.
     */
    fun addPicViews(picviewList: List<PicView>) {
        if (picviewList.isEmpty()) return
        removeView(mPlaceHolderView)
        picviewList.forEach { picView ->
            addView(picView)
            picView.delegateOnDeleteClick = onDeleteClick
            picView.delegateOnPreviewClick = onPreviewClick
            mPicContainerManager.regist(picView)
            // Only tiles in WAITING status get the start delegate and begin uploading immediately.
            // The added listener fires once for each tile.
            if (picView.status == PicView.PicStatus.WAITING) {
                picView.delegateOnStart = onStartUpload
                picView.startUpload()
            }
            mOnImageAddedListener ?.invoke(picView.data)
        }
        if (mPicContainerManager.isNotFull()) addPlaceHolderView()
    }

    private fun addPlaceHolderView() {
        // Prevents a second copy of the placeholder. On an empty container, getChildAt(-1) returns
        // null, so the placeholder is added.
        if (getChildAt(childCount - 1) is PlaceHolderView) return
        addView(mPlaceHolderView)
    }

    fun removePicView(picView: PicView) {
        mPicContainerManager.unregist(picView)
        removeView(picView)
        // After an unregister the count is below capacity, so the placeholder is restored without
        // checking capacity.
        addPlaceHolderView()
        mOnImageRemovedListener ?.invoke(picView.data)
    }

    val picViewCount: Int get() {
        return mPicContainerManager.picViewList.size
    }

    fun getUploadingCount() :Int {
        return mPicContainerManager.picViewList.filter { it.status == PicView.PicStatus.UPLOADING }.size
    }

    /**
     * Returns the manager's live registry list itself, so changing it changes what the container
     * tracks.
     */
    val picViewList: ArrayList<PicView> get() {
        return mPicContainerManager.picViewList
    }

    companion object {
        fun newInstance(context: Context,
                        type: PicViewStyle,
                        delegateOnPlaceholderClick: () -> Unit,
                        delegateOnPreviewClick: (sealedUri: SealedUri, index: Int) -> Unit,
                        capacity: Int,
                        uploadurl: String,
                        uploadname: String,
                        clazz: Class<out UrlModel>,
                        params: HashMap<String, String>?,
                        onImageAdded: ((sealedUri: SealedUri) -> Unit)? = null,
                        onImageRemoved: ((sealedUri: SealedUri) -> Unit)? = null
        ): PicViewContainer {
            // The order matters here. mType must be set before the placeholder is built from it,
            // and capacity must be set before deciding whether to show the placeholder. A capacity
            // of 0 or less shows none.
            return PicViewContainer(context, uploadurl, uploadname, clazz).apply {
                mType = type
                mPicContainerManager = PicContainerManager(context, params)
                mDelegateOnPlaceholderClick = delegateOnPlaceholderClick
                // The click lambda reads mDelegateOnPlaceholderClick when the click happens, not
                // when the placeholder is created.
                mPlaceHolderView = PlaceHolderView.newInstance(mContext, mType, { mDelegateOnPlaceholderClick() })
                mDelegateOnPreviewCLick = delegateOnPreviewClick
                mOnImageAddedListener = onImageAdded
                mOnImageRemovedListener = onImageRemoved
                this.capacity = capacity
                if (capacity > 0) addPlaceHolderView()
            }
        }
    }
}
