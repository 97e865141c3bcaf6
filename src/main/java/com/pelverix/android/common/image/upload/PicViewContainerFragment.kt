/*
 * Hosts an image picking and uploading grid inside a fragment. newInstance packs the settings into
 * the arguments Bundle and keeps the callbacks as plain fields. onViewCreated reads the Bundle
 * back and builds a PicViewContainer inside llContainer. The container's add action opens the
 * image picker, sized from mMax, mMin and the pictures already shown, and the chosen paths come
 * back through dealwithRst as new PicViews. Tapping a picture opens a preview over
 * android.R.id.content. The callbacks live only in fields, not in the Bundle, so they exist only
 * on the instance that newInstance built.
 */
package com.pelverix.android.common.image.upload

import android.graphics.Color
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentActivity
import android.support.v7.app.AppCompatActivity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import com.pelverix.android.common.image.upload.view.PicViewContainer
import com.pelverix.android.common.image.upload.view.UrlModel
import com.pelverix.android.common.permission.kotlin.YMPermission

class PicViewContainerFragment : Fragment() {

    var mThemeColor = Color.GREEN
    var mMax: Int = 5
    /**
     * Only mMax is restored from the arguments; mMin keeps 1 unless a caller assigns it before the
     * picker opens.
     */
    var mMin: Int = 1
    //参数
    lateinit var mUploadName: String
    lateinit var mUploadUrl: String
    lateinit var mClazz: Class<out UrlModel>
    lateinit var mPrimaryVision: PrimaryVision
    lateinit var mPicviewStyle: PicViewStyle

    private var mDelegateAdditionalInfoClick: (() -> Unit)? = null
    private var mImageUploaderListener: ImageUploaderListener? = null
    private var mReqParams: HashMap<String, String>? = null
    private var mUriList: ArrayList<SealedUri>? = null
    private var fragTag: String? = null
    private var mStatusBarHeightPx: Int = 0
    private var mSavingPath: String? = null
    private var mVisionSwitchEnable: Boolean = true
    private var mpermissionRequestFailedListener: ((list:List<String>) -> Unit)? = null

    //视图
    var mPicViewContainer: PicViewContainer? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_picviewcontainer, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val showCameraNow = arguments?.getBoolean(K_SHOW_CAME_NOW, false) ?: false
        mThemeColor = arguments?.getInt(K_THEME_COLOR, Color.GREEN) ?: Color.GREEN
        mUploadUrl = arguments?.getString(K_UPLOAD_URL, "") ?: ""
        mUploadName = arguments?.getString(K_UPLOAD_NAME, "file") ?: "file"
        // newInstance always stores this key; if it is absent, the cast to a non-null Class
        // throws.
        mClazz = arguments?.getSerializable(K_RESP_DATA) as Class<out UrlModel>
        mPrimaryVision = arguments?.getSerializable(K_PRIMARY_VISION) as? PrimaryVision ?: PrimaryVision.Camera
        mPicviewStyle = arguments?.getSerializable(K_PICVIEW_STYLE) as? PicViewStyle ?: PicViewStyle.Normal()
        mMax = arguments?.getInt(K_MAX, 5) ?: 5
        mUriList = arguments?.getSerializable(K_URI_LIST) as? ArrayList<SealedUri>
        mReqParams = arguments?.getSerializable(K_REQ_PARAMS) as? HashMap<String, String>
        // fragTag is only overwritten when the key is present, so a missing key leaves the current
        // value.
        arguments?.getString(K_FRAG_TAG, null)?.let { fragTag = it }
        mStatusBarHeightPx =  arguments?.getInt(K_STATUS_BAR_HEIGHT,0) ?: 0
        mSavingPath =  arguments?.getString(K_SAVING_PATH)
        mVisionSwitchEnable = arguments?.getBoolean(K_VISION_SWITCH_ENABLE, true) ?: true
        initView(showCameraNow)
    }

    private fun initView(showCameraNow: Boolean) {
        val context = activity!!
        // Both picture listeners are read here once, so a listener must be set through newInstance
        // before the view is created to reach the container.
        val detechable = mImageUploaderListener?.pictureDidChosenListener
        mPicViewContainer = PicViewContainer.newInstance(context,
                mPicviewStyle, {
            openImagePicker()
        }, { _, pos -> startPreview(pos) }, mMax, mUploadUrl, mUploadName, mClazz, mReqParams, detechable, mImageUploaderListener?.pictureDidDeleteListener)

        view!!.findViewById<LinearLayout>(R.id.llContainer).addView(mPicViewContainer)
        // Preset pictures are added only after the container is attached, so they show as soon as
        // the view appears.
        addImageByUrl(mUriList)
        if (showCameraNow) {
            openImagePicker()
        }
    }

    private fun openImagePicker() {

        // A missing container counts as zero pictures, so the picker then allows the full mMax.
        val count = mPicViewContainer?.picViewCount ?: 0

        val compatActivity = this@PicViewContainerFragment.activity as AppCompatActivity

        // The picker gets the remaining room and a minimum: with mMax 5, mMin 1 and 3 pictures it
        // gets max 2 and min 1; with mMin 3 and 1 picture it gets min 2. When no failure listener
        // was given, the fragment's own onPermissionRequestFailed is used.
        ImageUploader.startImagePicker(compatActivity,
                mPrimaryVision,
                { this.dealwithRst(it) },
                android.R.id.content,
                mMax - count,
                if (count >= mMin) 1 else mMin - count,
                mDelegateAdditionalInfoClick,
                mThemeColor,
                mStatusBarHeightPx,
                mVisionSwitchEnable,
                mSavingPath,
                mpermissionRequestFailedListener ?: ::onPermissionRequestFailed
        )
    }

    /**
     * This is the default failure handler: it ignores the denied list and opens the settings
     * screen.
     */
    private fun onPermissionRequestFailed(list: List<String>) {
        //获取权限失败回调.
        // 跳转系统设置,让用户自己开启权限
        val activity = activity as FragmentActivity
        YMPermission.toSelfSetting(activity)
    }

    private fun startPreview(pos: Int) {

        // The data is collected in the container's order, so pos picks the tapped picture in the
        // preview list.
        val mutableListOf = mutableListOf<SealedUri>()

        mPicViewContainer?.picViewList?.forEach { mutableListOf.add(it.data) }

        val compatActivity = this@PicViewContainerFragment.activity as AppCompatActivity

        ImageUploader.startPreview(compatActivity, android.R.id.content, pos, mutableListOf,mStatusBarHeightPx)
    }

    /**
     * Each path string from the picker is wrapped as SealedUri.AbsolutePath and styled like the
     * other pictures.
     */
    private fun dealwithRst(list: List<String>) {
        val tmpList = list.map {
            return@map PicView.newInstance(context!!, SealedUri.AbsolutePath(it), mPicviewStyle)
        }

        mPicViewContainer?.addPicViews(tmpList)
    }

    override fun onDestroyView() {
        // In-flight uploads are cancelled before the view goes away, so none keep running for a
        // view that no longer exists.
        mPicViewContainer?.cancelAllUploading()
        super.onDestroyView()
    }

    /**
     * Only PicView children are collected, in child order. When there is no container, childCount
     * is 0, the range is empty, and an empty list is returned.
     */
    fun getDataList(): ArrayList<SealedUri> {
        val data = ArrayList<SealedUri>()
        val childCount = mPicViewContainer?.childCount ?: 0
        for (i in 0..childCount - 1) {
            val picView = mPicViewContainer?.getChildAt(i)
            if (picView is PicView) {
                data.add(picView.data)
            }
        }
        return data
    }

    fun addImageByUrl(urlList: ArrayList<SealedUri>?) {
        // A null or empty list adds nothing. Otherwise the fragment must be attached, because
        // context!! throws without a context.
        if (urlList == null || urlList.isEmpty()) return

        val tmpList = urlList.map {
            return@map PicView.newInstance(context!!, it, mPicviewStyle)
        }

        mPicViewContainer?.addPicViews(tmpList)
    }

    companion object {

        /**
         * statusBarHeightPx and fragTag have no defaults, so callers must pass them. The
         * Serializable values go into the Bundle. The three callbacks are set on the fields, so
         * after the system recreates the fragment they are null.
         */
        fun newInstance(primaryVision: PrimaryVision, visionSwitchEnable:Boolean, themeColor: Int, picViewStyle: PicViewStyle, uploadUrl: String, uploadName: String, reqParams: HashMap<String, String>?, clazz: Class<out UrlModel>, max: Int = 5,
                       openCamera: Boolean = false,
                       delegateAdditionalInfoClick: (() -> Unit)? = null,
                       statusBarHeightPx: Int ,
                       savingPath: String? = null,
                       fragTag: String?,
                       uriList: ArrayList<out SealedUri>? = null,
                        permissionRequestFailedListener:((list:List<String>) -> Unit)? = null,
                       imageUploaderListener: ImageUploaderListener? = null): PicViewContainerFragment {
            val fragment = PicViewContainerFragment()

            val args = Bundle()

            args.putInt(K_THEME_COLOR, themeColor)
            args.putSerializable(K_PICVIEW_STYLE, picViewStyle)
            args.putSerializable(K_RESP_DATA, clazz)
            args.putString(K_UPLOAD_URL, uploadUrl)
            args.putSerializable(K_REQ_PARAMS, reqParams)
            args.putInt(K_MAX, max)
            args.putSerializable(K_PRIMARY_VISION, primaryVision)
            args.putBoolean(K_VISION_SWITCH_ENABLE, visionSwitchEnable)
            args.putBoolean(K_SHOW_CAME_NOW, openCamera)
            args.putString(K_UPLOAD_NAME, uploadName)
            args.putInt(K_STATUS_BAR_HEIGHT, statusBarHeightPx)
            args.putString(K_SAVING_PATH, savingPath)
            fragTag?.let { args.putString(K_FRAG_TAG, it) }
            // The key is written only for a non-null list, and onViewCreated then reads a missing
            // key as null.
            uriList?.let { args.putSerializable(K_URI_LIST, it) }

            fragment.arguments = args
            fragment.mDelegateAdditionalInfoClick = delegateAdditionalInfoClick
            fragment.mpermissionRequestFailedListener = permissionRequestFailedListener
            fragment.mImageUploaderListener = imageUploaderListener
            return fragment
        }

    }
}
