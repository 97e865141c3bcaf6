/*
 * Runs a custom camera screen on the legacy android.hardware.Camera API. It opens a front or back
 * camera, orients and sizes the preview on a SurfaceView, and takes JPEG shots. Finished files are
 * collected in picFileList, with one SmallPicView thumbnail each in llPicWrapper. The camera opens
 * when the preview surface is created or the fragment is shown again. It is released when the
 * surface is destroyed, the fragment is hidden, or the view is torn down. Thumbnails open
 * cameraPreviewCard on tap, or can be long-pressed and dragged onto a delete area. updateBtnStates
 * ties the shutter and next buttons to the min/max counts, and tvNext hands the absolute paths to
 * mDelegateRst.
 */
package com.pelverix.android.common.image.upload.camera

import android.content.Context
import android.graphics.Color
import android.graphics.ImageFormat
import android.hardware.Camera
import android.hardware.Camera.CameraInfo
import android.hardware.SensorManager
import android.os.Bundle
import android.os.Handler
import android.os.Vibrator
import android.support.constraint.ConstraintLayout
import android.support.v7.app.AppCompatActivity
import android.util.Log
import android.view.LayoutInflater
import android.view.OrientationEventListener
import android.view.Surface
import android.view.SurfaceHolder
import android.view.View
import android.view.ViewGroup
import android.widget.HorizontalScrollView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Toast
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.pelverix.android.common.image.upload.AbsFunctionFragment
import com.pelverix.android.common.image.upload.R
import com.pelverix.android.common.wrapper.kotlin.utils.StatusBarHelper
import com.pelverix.android.common.image.upload.UploadImageUtils
import com.pelverix.android.common.image.upload.album.AlbumImageThumbnailModel
import com.pelverix.android.common.image.upload.album.AlbumType
import com.pelverix.android.common.image.upload.dp2px
import com.pelverix.android.common.image.upload.getExternalFileDir
import com.pelverix.android.common.image.upload.view.SmallPicView
import kotlinx.android.synthetic.main.fragment_camera.*
import java.io.File
import java.io.IOException
import java.util.LinkedList

/**
 * Passed to updateBtnStates. Any value other than 2 takes the preview branch, which only animates
 * the shutter button and shows tvNext.
 */
const val MODE_PREVIEW = 0x1

/**
 * Equals the literal 2 that updateBtnStates checks, so callers may pass either.
 */
const val MODE_CAMERA = 0x2

/**
 * 调用相机页面
 */
class CameraFragment : AbsFunctionFragment() {
    private var mActivity: AppCompatActivity? = null
    private var mAdditionalMessageClickDelegate: (() -> Unit)? = null
    /**
     * Files of finished shots in capture order. llPicWrapper gains a thumbnail per shot before the
     * file arrives here, and tvNext only proceeds when the two counts match.
     */
    internal val picFileList = LinkedList<File>()
    /**
     * Created in onCreate, enabled in onViewCreated and disabled in onDestroyView. It only records
     * the sensor angle in curOrientation.
     */
    lateinit var orientationEventListener: OrientationEventListener
    /**
     * Last raw device angle from the orientation sensor, which setParameters reads at each shot.
     * An unknown angle (-1) rounds to 0 there: (-1+45)/90*90 = 0.
     */
    var curOrientation = 0
    //前后摄像头的相关属性
    internal var curCameraDetail: CameraDetail = CameraDetail()
    //调用进来时，最小图片数量，默认为1
    var mMinPicNumber = 1
    //调用上来时，需要展示的最大图片数量
    var mMaxPicNumber = 0
    //调用进来时，界面主题颜色
    var mThemeColor = Color.GREEN
    //摄像头预览角度，以角度单位
    var theDisplayOrientation = 0
    //回调方法
    lateinit var mDelegateRst: (List<String>) -> Unit
    //状态进入预览后, 这个值是true, 退出预览或撤销以后这个值为false
    internal var isPreviewMode = false
    //状态栏高度
    var mStatusBarHeightPx = 0
    //是否需要展示从相册中选取的入口
    var mShowAlbumEntrance = false
    //存放路径
    var mSavingDirPath = getExternalFileDir()

    /**
     * Ties the camera to the SurfaceView's lifetime. An already open camera is reused when the
     * surface is created, otherwise one is opened with the remembered facing. The camera is
     * released when the surface goes away.
     */
    private val surfaceHolderCallback = object : SurfaceHolder.Callback {
        override fun surfaceCreated(holder: SurfaceHolder) {
            val camera = curCameraDetail.camera
            if (camera != null) {
                startPreview(camera, holder)
            } else {
                // cameraFacing is null after releaseCamera, so startCamera falls back to the back
                // camera.
                startCamera(curCameraDetail.cameraFacing)
            }
        }

        override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {
            Log.e("surface", "changed")
        }

        override fun surfaceDestroyed(holder: SurfaceHolder) {
            releaseCamera()
        }
    }

    companion object {
        /**
         * 创建这个页面实体;
         * @param delegateRst 拍照后生成图片之后的回调
         * @param maxPicNumber 调用进来时，需要展示的最大图片数量
         * @param minPicNumber 最小图片数量
         * @param themeColor 界面主题颜色
         * @param additionalMessageClickDelegate 这行说明文字被点时的回调, 如果为空则默认不展示
         * @param statusBarHeight 状态栏高度, 默认为0
         */
        fun newInstance(
                delegateRst: (List<String>) -> Unit,
                maxPicNumber: Int,
                minPicNumber: Int,
                themeColor: Int,
                additionalMessageClickDelegate: (() -> Unit)? = null,
                statusBarHeight: Int = 0,
                isFirstMax: Boolean = false,
                savingPath: String? = null,
                changeTheme: (() -> Unit)? = null
        ): CameraFragment {
            // Limits, colour, status bar height, album flag and saving path travel in the
            // arguments Bundle and are read back in onViewCreated. The lambdas cannot go in a
            // Bundle, so they are set directly on the instance.
            val cameraFragment = CameraFragment()
            val bundle = Bundle()
            bundle.putInt("max_pic_number", maxPicNumber)
            bundle.putInt("min_pic_number", minPicNumber)
            bundle.putInt("theme_color", themeColor)
            bundle.putInt("status_bar_height", statusBarHeight)
            // isFirstMax is stored under show_album_entrance and decides whether the album
            // shortcut button is shown.
            bundle.putBoolean("show_album_entrance", isFirstMax)
            bundle.putString("saving_path", savingPath)
            cameraFragment.arguments = bundle
            cameraFragment.mDelegateRst = delegateRst
            cameraFragment.mAdditionalMessageClickDelegate = additionalMessageClickDelegate
            return cameraFragment
        }
    }

    /**
     * Returns the screen to its empty state. It closes any preview, drops all thumbnails and
     * files, and sets the buttons for zero pictures: next disabled, shutter enabled.
     */
    private fun reset() {
        dismissPreview()
        llPicWrapper.removeAllViews()
        this.picFileList.clear()
        updateBtnStates(2)
    }

    /**
     * Opens the first camera whose facing matches id, using the back camera when id is null.
     * Display orientation is set before preview size because setPreviewSize reads
     * theDisplayOrientation. A RuntimeException while opening or configuring shows a toast and
     * pops the fragment. If no camera matches, only a toast is shown.
     */
    private fun startCamera(id: Int?) {
        val chooseFacing = id ?: CameraInfo.CAMERA_FACING_BACK
        val numberOfCameras = Camera.getNumberOfCameras()
        var bestCameraInfo: CameraInfo? = null
        var bestCameraId: Int? = null
        // Stops at the first match. For example, with camera 0 facing back and camera 1 facing
        // front, a front request picks 1.
        for (i in 0 until numberOfCameras) {
            val cameraInfo = CameraInfo()
            Camera.getCameraInfo(i, cameraInfo)
            if (cameraInfo.facing == chooseFacing) {
                bestCameraId = i
                bestCameraInfo = cameraInfo
                break
            }
        }
        if (bestCameraInfo != null && bestCameraId != null) {
            try {
                curCameraDetail.cameraId = bestCameraId
                curCameraDetail.camera = Camera.open(bestCameraId) //Camera.open 可以用来打开特定的摄像头;
                curCameraDetail.cameraFacing = chooseFacing
                curCameraDetail.cameradetail = bestCameraInfo
                setCameraDisplayOrientation(curCameraDetail)
                setPreviewSize(curCameraDetail)
                startPreview(curCameraDetail.camera, surfaceview.holder)
            } catch (e1: RuntimeException) {
                Toast.makeText(activity, getString(R.string.failed_to_turn_on_camera), Toast.LENGTH_SHORT).show()
                pop()
            }

        } else {
            Toast.makeText(activity, getString(R.string.system_camera_error), Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Computes the clockwise preview rotation from the sensor's mounting angle and the screen
     * rotation. It stores the result in theDisplayOrientation and applies it to the camera.
     */
    private fun setCameraDisplayOrientation(curCameraDetail: CameraDetail) {
        if (curCameraDetail.cameraId != null) {
            val cameraId = curCameraDetail.cameraId ?: 0
            val info = CameraInfo()
            Camera.getCameraInfo(cameraId, info)
            val rotation = activity?.windowManager?.defaultDisplay?.rotation ?: Surface.ROTATION_0
            var degrees = 0
            when (rotation) {
                Surface.ROTATION_0 -> degrees = 0
                Surface.ROTATION_90 -> degrees = 90
                Surface.ROTATION_180 -> degrees = 180
                Surface.ROTATION_270 -> degrees = 270
            }

            // For a back camera mounted at 90 with screen rotation 90, the result is
            // (90-90+360)%360 = 0. Adding 360 keeps the value non-negative.
            var result: Int
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                // For a front camera at 270 with the screen at 0: (270+0)%360 = 270, which the
                // mirror step turns into (360-270)%360 = 90.
                result = (info.orientation + degrees) % 360
                // compensate the mirror
                result = (360 - result) % 360
            } else {
                // back-facing
                result = (info.orientation - degrees + 360) % 360
            }

            theDisplayOrientation = result
            val camera = curCameraDetail.camera
            if (camera != null) {
                camera.setDisplayOrientation(result)
            }
        } else {
            // With no camera id, the preview is left unrotated.
            curCameraDetail.camera?.setDisplayOrientation(0)
        }
    }

    /**
     * Runs just before each shot. It picks a picture size, requests JPEG output and sets the
     * picture rotation from the current device angle, then writes the parameters back to the
     * camera.
     */
    private fun setParameters(curCameraDetail: CameraDetail) {
        val cameraInstance = curCameraDetail.camera
        val params = cameraInstance?.parameters
        if (params != null) {
            val previewSizes = params.supportedPictureSizes

            // Keeps only 16:9 sizes. By default these are landscape sizes such as 1920x1080
            // (1080*1920 == 1920*1080). When theDisplayOrientation is 180, only portrait sizes
            // such as 1080x1920 pass.
            val filterSizes = if (theDisplayOrientation == 180)
                previewSizes.filter { it.height * 1080 == it.width * 1920 }
            else
                previewSizes.filter { it.height * 1920 == it.width * 1080 }
            val sortedSize = ArrayList<Camera.Size>()
            sortedSize.addAll(filterSizes)
            sortedSize.sortWith(SortedPhotoSizesComparator)
            var finalSize: Camera.Size?
            try {
                // The list is sorted widest first, so this returns the widest size when any is
                // wider than 1000 px. Otherwise the fallback returns that same first element. An
                // empty list throws and the size stays unchanged; the catch only logs.
                finalSize = sortedSize.firstOrNull { it.width > 1000 }
                if (finalSize == null) {
                    finalSize = sortedSize[0]
                }
                params.setPictureSize(finalSize.width, finalSize.height)
            } catch (e: Exception) {
                UploadImageUtils.e("setParamsError", "setPictureSize:" + e.message)
            }

            params.pictureFormat = ImageFormat.JPEG
            // Rounds the sensor angle to the nearest multiple of 90. For example, 100 gives
            // 145/90*90 = 90, and 350 gives 395/90*90 = 360.
            val round = (curOrientation + 45) / 90 * 90
            val result: Int
            if (curCameraDetail.cameradetail?.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                // A front camera at 270 with round 90 gives (270-90+360)%360 = 180. A back camera
                // at 90 with round 90 gives (90+90)%360 = 180.
                result = (curCameraDetail.cameradetail?.orientation!! - round + 360) % 360
            } else {
                // back-facing
                result = (curCameraDetail.cameradetail?.orientation!! + round) % 360
            }
            params.setRotation(result)
            val camera = curCameraDetail.camera
            camera?.parameters = params
        }
    }

    /**
     * Chooses the preview size by the same rule as the picture size in setParameters: 16:9 only,
     * landscape unless theDisplayOrientation is 180, then the widest candidate.
     */
    private fun setPreviewSize(curCameraDetail: CameraDetail) {
        val cameraInstance = curCameraDetail.camera
        val params = cameraInstance?.parameters
        if (params != null) {
            val previewSizes = params.supportedPreviewSizes
            //只选取16:9的尺寸
            val filterSizes = if (theDisplayOrientation == 180)
                previewSizes.filter { it.width * 1920 == it.height * 1080 }
            else
                previewSizes.filter { it.width * 1080 == it.height * 1920 }
            val sortedSize = ArrayList<Camera.Size>()
            sortedSize.addAll(filterSizes)
            sortedSize.sortWith(SortedPreviewSizesComparator)
            var finalSize: Camera.Size? = null
            try {
                finalSize = sortedSize.firstOrNull { it.width > 1000 }   //取第一个宽度大于 1000 的 size，如果没有，取第一个size
                if (finalSize == null) {
                    finalSize = sortedSize[0]
                }
                params.setPreviewSize(finalSize.width, finalSize.height)
                Log.e("previewParams", finalSize.width.toString() + " " + finalSize.height)
            } catch (e: java.lang.Exception) {
                UploadImageUtils.e("setParamsError", "setPictureSize:" + e.message)
            }
            val camera = curCameraDetail.camera
            camera?.parameters = params
        }
    }

    /**
     * Attaches the surface and starts streaming. A null camera makes both calls no-ops. An
     * IOException from setPreviewDisplay is only printed, and the preview is not started.
     */
    internal fun startPreview(cameraInstance: Camera?, holder: SurfaceHolder?) {
        try {
            cameraInstance?.setPreviewDisplay(holder) //指定一个预览视图
            cameraInstance?.startPreview()  //启动camera的preview
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Throws ClassCastException if the host is not an AppCompatActivity.
        mActivity = context as AppCompatActivity
        UploadImageUtils.e("lifecircle", "onAttach")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        orientationEventListener = object : OrientationEventListener(context, SensorManager.SENSOR_DELAY_NORMAL) {
            override fun onOrientationChanged(orientation: Int) {
                curOrientation = orientation
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        UploadImageUtils.e("lifecircle", "onCreateView")
        // The root must be a CameraRootView, because its long-press and finger listeners drive
        // drag-to-delete.
        mRootView = inflater.inflate(R.layout.fragment_camera, container, false) as CameraRootView
        return mRootView
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        UploadImageUtils.e("lifecircle", "onActivityCreated")
    }

    private lateinit var mRootView: CameraRootView

    /**
     * reset runs before the arguments are read. With an empty list, its button update does not
     * depend on the counts.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        reset()
        orientationEventListener.enable()
        mMinPicNumber = arguments?.getInt("min_pic_number", 1) ?: 1
        // A missing max_pic_number defaults to 5 here, while the field itself starts at 0.
        mMaxPicNumber = arguments?.getInt("max_pic_number", 5) ?: 5
        mThemeColor = arguments?.getInt("theme_color", Color.GREEN) ?: Color.GREEN
        mStatusBarHeightPx = arguments?.getInt("status_bar_height", 0) ?: 0
        mShowAlbumEntrance = arguments?.getBoolean("show_album_entrance", false) ?: false
        // A null saving_path, the newInstance default, falls back to getExternalFileDir().
        mSavingDirPath = arguments?.getString("saving_path") ?: getExternalFileDir()
        StatusBarHelper.setStatusBarDarkMode(activity)
        adjustStatusBarHeight()
        ivBack.setOnClickListener {
            pop()
        }
        //开启相册入口
        if (mShowAlbumEntrance) {
            albumEnterIv.setOnClickListener(AlbumOpenClickListener(this))
            // Scans the image store in the background and then shows the newest photo, with
            // rounded corners, on the album button. The button is made visible even when no photos
            // are found.
            getAllPhotoInfo { maps ->
                maps[AlbumType(getString(R.string.all_images), "")]?.let {
                    if (it.isNotEmpty()) {
                        val lastedModel = it[0]
                        Glide.with(albumEnterIv)
                                .asBitmap()
                                .load(lastedModel.uri)
                                .apply(RequestOptions.bitmapTransform(RoundedCorners(dp2px(context!!, 3f))))
                                .into(albumEnterIv)
                    }
                }
                albumEnterIv.visibility = View.VISIBLE
            }
        } else {
            albumEnterIv.visibility = View.GONE
        }

        // The help icon is shown only when a click delegate was passed to newInstance.
        if (mAdditionalMessageClickDelegate == null) {
            ivQuestion.visibility = View.GONE
        } else {
            ivQuestion.visibility = View.VISIBLE
            ivQuestion.setOnClickListener {
                mAdditionalMessageClickDelegate?.invoke()
            }
        }

        ivFlashLightOpen.setOnClickListener {
            if (ivFlashLightOpen.isSelected) {
                closeFlashLight()
            } else {
                openFlashLight()
            }
        }

        // The preview card gets picFileList and reports slides, dismissals and delete taps back
        // through these delegates.
        cameraPreviewCard.fileList = picFileList
        cameraPreviewCard.childFragmentManager = childFragmentManager
        cameraPreviewCard.delegateOnSlideTo = { file ->
            clickPic(file)
        }
        // Closing the preview clears the selection highlight on every thumbnail.
        cameraPreviewCard.delegateOnDismiss = {
            val picCountInWrapper = llPicWrapper.childCount
            for (i in 0 until picCountInWrapper) {
                val smallPicView = llPicWrapper.getChildAt(i) as SmallPicView
                smallPicView.showSelect(false)
            }
        }
        cameraPreviewCard.delegateOnDeleteClick = { needDeleteFile ->
            deletePic(needDeleteFile)
        }


        // Switching turns the torch off and releases the current camera before opening the other
        // one. Selected means the front camera is active, and the flash button is hidden for it.
        ivCameraSwitch.setOnClickListener {
            closeFlashLight()
            releaseCamera()
            if (ivCameraSwitch.isSelected) {
                ivCameraSwitch.isSelected = false
                ivFlashLightOpen.setVisibility(View.VISIBLE)
                startCamera(CameraInfo.CAMERA_FACING_BACK)
            } else {
                ivCameraSwitch.isSelected = true
                ivFlashLightOpen.visibility = View.GONE
                startCamera(CameraInfo.CAMERA_FACING_FRONT)
            }
        }
        // takePhoto ignores taps while an earlier shot is still being processed.
        cameraBtn.setTakePicClickListener {
            takePhoto()
        }
        // Leaving preview returns the buttons to capture mode for the current count.
        cameraBtn.setBackToCameraClickListener {
            dismissPreview()
            updateBtnStates(2)
        }

        tvNext.setOnClickListener {
            // Thumbnails appear as soon as the shutter fires, but files are added only after
            // compression. A mismatch therefore means a shot is still in progress, and the tap is
            // refused.
            if (llPicWrapper.childCount != picFileList.size) {
                Toast.makeText(context!!, getString(R.string.image_processing), Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            // Swapped for a no-op listener so a second tap cannot invoke mDelegateRst again.
            tvNext.setOnClickListener(EmptyClickListener)
            val list = ArrayList<String>()
            for (file in picFileList) {
                list.add(file.absolutePath)
            }
            mDelegateRst.invoke(list)
        }

        // A tap starts autofocus, and CancelAutoFocusCallback ends the cycle when it reports.
        surfaceview.setOnClickListener {
            curCameraDetail.camera?.autoFocus(CancelAutoFocusCallback)
        }
        surfaceview.holder.addCallback(surfaceHolderCallback)

        // Last pointer position during a drag. Each move applies only the change since the
        // previous event to the clone's margins.
        var preDownX = -1
        var preDownY = -1

        // On long press, finds the thumbnail under the finger. If there is one, it hides the
        // bottom buttons and floats a translucent copy on the root view. It then vibrates for 40
        // ms and brings in the delete area.
        mRootView.setLongClickListener(object : CameraRootView.LongClickListener {
            override fun onLongClick(downX: Int, downY: Int): SmallPicView? {
                UploadImageUtils.e("mRootView", "mRootview:onLongclick")
                val areaView = getViewArea(downX, downY) ?: return null
                clBtn.visibility = View.GONE
                tvNext.visibility = View.GONE
                preDownX = downX
                preDownY = downY
                val cloneView = cloneView(areaView, mRootView)
                val vibrator = context!!.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
                vibrator.vibrate(longArrayOf(0, 40), -1)
                showGarbageCollection()
                return cloneView
            }
        })

        mRootView.setFingerListener(object : CameraRootView.FingerListener {
            override fun onFingureMove(downX: Int, downY: Int, cloneView: SmallPicView?, isActionUp: Boolean) {
                // On release, the real thumbnail, kept in the clone's TAG_DOLLY tag, is deleted
                // only if the clone was flagged tobeRemove. The clone is always removed and the
                // buttons restored.
                if (isActionUp) {

                    // remove 或回弹.
                    if (cloneView != null && cloneView.tobeRemove) {
                        val smallPicView = cloneView.getTag(R.id.TAG_DOLLY) as SmallPicView
                        val file = smallPicView.getTag(R.id.TAG_FILE) as File
                        deletePic(file)
                    }

                    mRootView.removeView(cloneView)
                    clBtn.visibility = View.VISIBLE
                    tvNext.visibility = View.VISIBLE
                    dissmissGarbageCollection()
                } else {
                    // For example, moving from (100,500) to (112,490) shifts the clone 12 px right
                    // and 10 px up. A move with zero change is skipped.
                    val finalX = downX - preDownX
                    val finalY = downY - preDownY
                    preDownX = downX
                    preDownY = downY
                    if (cloneView != null && (finalX != 0 || finalY != 0)) {
                        // Passes UpdateGarbageCollectionCallback, which sets the clone's
                        // tobeRemove flag from the mode it receives.
                        updateGarbageCollection(downX, downY, cloneView!!)
                        (cloneView.layoutParams as ConstraintLayout.LayoutParams).leftMargin += finalX
                        (cloneView.layoutParams as ConstraintLayout.LayoutParams).marginStart += finalX
                        (cloneView.layoutParams as ConstraintLayout.LayoutParams).topMargin += finalY
                        cloneView.requestLayout()
                    }
                }


            }
        })


    }

    /**
     * Each call starts a new thread with a fresh map, so repeated calls scan again instead of
     * reusing an earlier result.
     */
    private fun getAllPhotoInfo(callback: (HashMap<AlbumType, ArrayList<AlbumImageThumbnailModel>>) -> Unit) {
        val maps = LinkedHashMap<AlbumType, ArrayList<AlbumImageThumbnailModel>>()
        val thread = Thread(AllPhotoInfoTask(this, maps, callback))
        thread.start()
    }

    /**
     * Zero means no adjustment. Otherwise the top-bar icons and the preview card are pushed down
     * by the status bar height.
     */
    private fun adjustStatusBarHeight() {
        if (mStatusBarHeightPx != 0) {
            (ivBack.layoutParams as ConstraintLayout.LayoutParams).topMargin = mStatusBarHeightPx
            (ivCameraSwitch.layoutParams as ConstraintLayout.LayoutParams).topMargin = mStatusBarHeightPx
            (ivFlashLightOpen.layoutParams as ConstraintLayout.LayoutParams).topMargin = mStatusBarHeightPx
            (ivQuestion.layoutParams as ConstraintLayout.LayoutParams).topMargin = mStatusBarHeightPx
            cameraPreviewCard.setStatusBarHeight(mStatusBarHeightPx)
        }
    }

    private fun showGarbageCollection() {
        garbageCollectionView.show(mRootView.height,ShowGarbageCollectionCallback)

    }

    private fun dissmissGarbageCollection() {
        garbageCollectionView.dismiss(mRootView.height,DissmissGarbageCollectionCallback)
    }

    private fun updateGarbageCollection(downX: Int, downY: Int, cloneView: SmallPicView) {
        garbageCollectionView?.updateGarbageCollection(downX, downY,UpdateGarbageCollectionCallback(cloneView))
    }

    /**
     * Hit-tests the press against each thumbnail. Each thumbnail's bounds are converted by
     * subtracting the horizontal scroll and adding the tops of scroll and clBottomBar. A 1 px
     * inset on every edge means a press exactly on a border misses: a thumbnail spanning x 10..60
     * accepts 11..59.
     */
    private fun getViewArea(downX: Int, downY: Int): SmallPicView? {
        if (llPicWrapper.childCount > 0) {
            for (i in 0 until llPicWrapper.childCount) {
                val childAt = llPicWrapper.getChildAt(i)
                val smallPicView = childAt as SmallPicView
                //父view坐标
                val xLeft = smallPicView.left - scroll.scrollX
                val xRight = xLeft + smallPicView.width
                val yTop = smallPicView.top + scroll.top + clBottomBar.top
                val yBottom = yTop + smallPicView.height
                UploadImageUtils.e("area", "downX:" + downX + ",xLeft:" + xLeft + ",xRight:" + xRight + ",downY:" + downY + ",yTop:" + yTop + ",yBottom:" + yBottom)

                if (xLeft + 1 <= downX && xRight - 1 >= downX) {
                    if (yTop + 1 <= downY && yBottom - 1 >= downY) {
                        UploadImageUtils.e("areaView", "downX:" + downX + ",xLeft:" + xLeft + ",xRight:" + xRight + ",downY:" + downY + ",yTop:" + yTop + ",yBottom:" + yBottom)
                        return smallPicView
                    }
                }
            }
            return null
        } else {
            return null
        }
    }


    /**
     * Hiding releases the camera. Showing reopens it and resets the screen, which discards the
     * collected photos. releaseCamera has cleared cameraFacing, so the null falls back to 0, which
     * is CAMERA_FACING_BACK.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        if (hidden) {
            releaseCamera()
        } else {
            startCamera(curCameraDetail.cameraFacing ?: 0)
            reset()
        }
    }

    /**
     * Torch mode keeps the flash lit continuously. With no open camera, only the button state
     * changes.
     */
    private fun openFlashLight() {
        ivFlashLightOpen.isSelected = true
        val cameraInstance = curCameraDetail.camera
        val params = cameraInstance?.parameters
        params?.flashMode = Camera.Parameters.FLASH_MODE_TORCH
        curCameraDetail.camera?.parameters = params
    }

    private fun closeFlashLight() {
        ivFlashLightOpen.isSelected = false
        val cameraInstance = curCameraDetail.camera
        val params = cameraInstance?.parameters
        params?.flashMode = Camera.Parameters.FLASH_MODE_OFF
        curCameraDetail.camera?.parameters = params
    }

    /**
     * Does nothing to the camera when none is open. clearCameraRecord then forgets id, facing and
     * info, which is why the reopening paths fall back to the back camera.
     */
    private fun releaseCamera() {
        curCameraDetail.camera?.stopPreview()
        curCameraDetail.camera?.setPreviewCallback(null)
        curCameraDetail.camera?.release()
        clearCameraRecord()
    }

    private fun clearCameraRecord() {
        curCameraDetail.camera = null
        curCameraDetail.cameraFacing = null
        curCameraDetail.cameraId = null
        curCameraDetail.cameradetail = null
    }

    /**
     * Cleared when a shot starts. PictureTakenCallback sets it back after processing, and
     * takePhoto sets it back if starting the shot throws. This keeps shots from overlapping.
     */
    var canTakePhotoAgain = true
    private val pictureCallback = PictureTakenCallback(this)

    /**
     * setParameters must run first so the picture size and rotation match the current device
     * angle.
     */
    private fun takePhoto() {
        if (canTakePhotoAgain) {
            canTakePhotoAgain = false
            try {
                setParameters(curCameraDetail)
                val camera = this.curCameraDetail.camera
                camera?.takePicture(null, null, pictureCallback)
            } catch (e: Exception) {
                e.printStackTrace()
                canTakePhotoAgain = true
            }
        }
    }

    /**
     * Hides the empty placeholder and the album shortcut, then appends the thumbnail. The scroll
     * to the end is posted as a later message on the current thread's looper.
     */
    internal fun showSmallPicview(smallPicView: SmallPicView?) {
        emptyHolder.visibility = View.GONE
        llPicWrapper.addView(smallPicView)
        albumEnterIv.visibility = View.GONE
        Handler().post {
            scroll.fullScroll(HorizontalScrollView.FOCUS_RIGHT)
        }
    }

    /**
     * Highlights the thumbnail whose TAG_FILE equals file and clears all others. It returns that
     * thumbnail's index, or -1 when none matches, such as a thumbnail whose file is not tagged
     * yet.
     */
    internal fun clickPic(file: File): Int {
        var selectedPosition = -1
        val count = llPicWrapper.childCount
        for (i in 0 until count) {
            val child = llPicWrapper.getChildAt(i) as SmallPicView
            val imgFile = child.getTag(R.id.TAG_FILE) as? File
            if (imgFile == file) {
                selectedPosition = i
                child.showSelect(true)
            } else {
                child.showSelect(false)
            }
        }
        return selectedPosition
    }

    /**
     * Builds a 50x50 dp tile with 5 dp margins at each side for the LinearLayout strip, cropped to
     * fill.
     */
    internal fun generateSmallPicView(): SmallPicView {
        val smallPicView = SmallPicView(context!!, mThemeColor)
        val size = dp2px(context!!, 50f)
        val params = LinearLayout.LayoutParams(
                size, dp2px(context!!, 50f))
        params.marginStart = dp2px(context!!, 5f)
        params.marginEnd = dp2px(context!!, 5f)
        smallPicView.layoutParams = params
        smallPicView.scaleType = ImageView.ScaleType.CENTER_CROP
        smallPicView.isLongClickable = true
        return smallPicView
    }

    /**
     * Builds the floating drag copy, with the same image and size. It is placed on the root view
     * from the thumbnail's offsets inside the scroll view and bottom bar, and drawn 80% opaque. It
     * is tagged with the original under TAG_DOLLY so the drop handler can reach the real thumbnail
     * and its file.
     */
    private fun cloneView(smallPicView: SmallPicView, rootView: ViewGroup): SmallPicView? {
        val file: File = smallPicView.getTag(R.id.TAG_FILE) as File
        val cloneSmallPicView = SmallPicView(context!!, mThemeColor)
        cloneSmallPicView?.scaleType = ImageView.ScaleType.FIT_XY
        cloneSmallPicView?.isLongClickable = false
        Glide.with(this).load(file).into(cloneSmallPicView)
        val size = dp2px(context!!, 50f)
        val params = ConstraintLayout.LayoutParams(
                size, dp2px(context!!, 50f))
        params.topMargin = clBottomBar.top + smallPicView.top + scroll.top
        params.marginStart = smallPicView.left + scroll.left - scroll.scrollX
        params.startToStart = rootView.id
        params.topToTop = rootView.id

        cloneSmallPicView?.alpha = 0.8f
        cloneSmallPicView?.setTag(R.id.TAG_DOLLY, smallPicView)
        rootView.addView(cloneSmallPicView, params)
        return cloneSmallPicView

    }

    /**
     * Sets preview mode before showing, since deletePic and thumbnail clicks branch on
     * isPreviewMode.
     */
    internal fun showPreview(file: File, changedMode: ChangedMode? = null) {
        isPreviewMode = true
        cameraPreviewCard.show(file, changedMode)
    }

    /**
     * If another file is selected, the deleted one is removed and the preview stays on the
     * selected file. Otherwise, while previewing, the neighbour returned by remove is selected and
     * previewed. When no file is left, the preview closes. Outside preview, only the buttons are
     * updated.
     */
    private fun deletePic(needDeleteFile: File) {
        val selectedFile = findSelectedFile()
        if (selectedFile != null && selectedFile != needDeleteFile) {
            // The position is read before removal, since indexOf returns -1 afterwards.
            val position = picFileList.indexOf(needDeleteFile)
            remove(needDeleteFile)
            showPreview(selectedFile, ChangedModeDelete(position))
        } else {
            val position = picFileList.indexOf(needDeleteFile)
            val fileShouldShow = remove(needDeleteFile)
            if (isPreviewMode) {
                if (fileShouldShow != null) {
                    clickPic(fileShouldShow)

                    showPreview(fileShouldShow, ChangedModeDelete(position))
                    updateBtnStates(1)
                } else {
                    dismissPreview()
                    updateBtnStates(2)
                }
            } else {
                updateBtnStates(2)
            }
        }

    }

    /**
     * Returns the file of the first thumbnail flagged selected, or null when none is.
     */
    private fun findSelectedFile(): File? {
        val count = llPicWrapper.childCount
        for (i in 0 until count) {
            val child = llPicWrapper.getChildAt(i) as SmallPicView
            if (child.selected) {
                return child.getTag(R.id.TAG_FILE) as File
            }
        }
        return null
    }

    /**
     * Removes the file from the list and its thumbnail from the strip, then returns the file that
     * now takes its place. That is the next file at the same index, or the new last file if the
     * tail was removed, or null if the list is empty. For example, removing c (index 2) from
     * [a,b,c] returns b.
     */
    private fun remove(needDeleteFile: File): File? {
        val deletePosition = picFileList.indexOf(needDeleteFile)
        picFileList.remove(needDeleteFile)
        var deleteChildId = -1
        val count = llPicWrapper.childCount
        for (i in 0 until count) {
            val child = llPicWrapper.getChildAt(i) as SmallPicView
            val imgFile = child.getTag(R.id.TAG_FILE) as File
            if (imgFile == needDeleteFile) {
                deleteChildId = i
            }
        }
        if (deleteChildId != -1) {
            llPicWrapper.removeViewAt(deleteChildId)
            // When the last thumbnail goes and the album entrance is on, the album button is
            // refreshed and shown again, since showSmallPicview hid it.
            if (llPicWrapper.childCount == 0 && mShowAlbumEntrance) {
                getAllPhotoInfo { maps ->
                    maps[AlbumType(getString(R.string.all_images), "")]?.let {
                        if (it.isNotEmpty()) {
                            val lastedModel = it[0]
                            Glide.with(albumEnterIv)
                                    .asBitmap()
                                    .load(lastedModel.uri)
                                    .apply(RequestOptions.bitmapTransform(RoundedCorners(dp2px(context!!, 3f))))
                                    .into(albumEnterIv)
                        }
                    }
                    albumEnterIv.visibility = View.VISIBLE
                }
            }
        }
        if (picFileList.isEmpty()) {
            emptyHolder.visibility = View.VISIBLE
        }
        return if (picFileList.isEmpty()) {
            null
        } else if (deletePosition < picFileList.size) {
            picFileList[deletePosition]
        } else {
            picFileList[picFileList.size - 1]
        }
    }

    /**
     * Clearing isPreviewMode puts deletePic and thumbnail clicks back on their capture-mode paths.
     */
    private fun dismissPreview() {
        isPreviewMode = false
        cameraPreviewCard.dismiss()
    }

    /**
     * Releases the camera and stops the orientation sensor before the view goes. It also sets the
     * status bar back to light mode after onViewCreated set it dark.
     */
    override fun onDestroyView() {
        releaseCamera()
        orientationEventListener.disable()
        StatusBarHelper.setStatusBarLightMode(activity)
        super.onDestroyView()
    }

    /**
     * Any state other than 2 is preview: the shutter animates away and tvNext is shown. In capture
     * mode the buttons follow the count. With min 2 and max 5, 0 or 1 pictures disable next, and 2
     * to 4 enable both. 5 or more enable next, disable the shutter and show the limit text.
     */
    internal fun updateBtnStates(state: Int) {
        if (state != 2) {
            cameraBtn.startTrans()
            tvNext.visibility = View.VISIBLE
            limitToastTv.visibility = View.GONE
        } else {
            tvNext.visibility = View.VISIBLE
            limitToastTv.visibility = View.GONE
            if (picFileList.isEmpty()) {
                tvNext.isEnabled = false
                cameraBtn.setTakePicEnable(true)
                cameraBtn.backTrans()
            } else if (picFileList.size < mMinPicNumber) {
                tvNext.isEnabled = false
                cameraBtn.setTakePicEnable(true)
                cameraBtn.backTrans()
            } else if (mMinPicNumber <= picFileList.size && mMaxPicNumber > picFileList.size) {
                tvNext.isEnabled = true
                cameraBtn.setTakePicEnable( true)
                cameraBtn.backTrans()
            } else if (picFileList.size >= mMaxPicNumber) {
                tvNext.isEnabled = true
                cameraBtn.setTakePicEnable( false)
                cameraBtn.backTrans()
                limitToastTv.visibility =  View.VISIBLE
                limitToastTv.text = getString(R.string.max_number_remain) + mMaxPicNumber + getString(R.string.zhang)

            }
        }
    }

}
