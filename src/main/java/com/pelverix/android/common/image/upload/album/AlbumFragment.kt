/*
 * Album picker screen: it loads every image from MediaStore on a background thread, groups the
 * images by parent folder, and shows one group in a four-column grid where the user picks between
 * min and max images. chosenList is the shared selection state. Thumbnail toggles, the full-screen
 * pager callbacks and album switches all change it, and updateBtn and mayUpdateAllAlbumImageView
 * must run after each change to keep the confirm button and the grid mode in step. On confirm,
 * each chosen image is compressed and rotated into mSavingDirPath, and the resulting paths go to
 * the delegate given to newInstance.
 */
package com.pelverix.android.common.image.upload.album

import android.annotation.SuppressLint
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.support.constraint.ConstraintLayout
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.pelverix.android.common.image.upload.AbsFunctionFragment
import com.pelverix.android.common.image.upload.ImageUploader
import com.pelverix.android.common.image.upload.ImageUploaderFragment
import com.pelverix.android.common.image.upload.PictureSource
import com.pelverix.android.common.image.upload.R
import com.pelverix.android.common.wrapper.kotlin.utils.StatusBarHelper
import com.pelverix.android.common.image.upload.UploadImageUtils
import com.pelverix.android.common.image.upload.camera.CameraFragment
import com.pelverix.android.common.image.upload.dp2px
import com.pelverix.android.common.image.upload.requireView
import com.pelverix.android.common.image.upload.getExternalFileDir
import com.pelverix.android.common.ui.ext.ButtonMessageWrapper
import com.pelverix.android.common.ui.ext.ButtonStatus
import com.pelverix.android.common.ui.ext.YMDialog
import java.io.File

/**
 * Sort order by date taken, newest first.
 */
const val SORT: String = "datetaken DESC"

/**
 * 相册页
 */
class AlbumFragment : AbsFunctionFragment() {

    /**
     * Created on the first open of the album selector and reused afterwards; it is refreshed with
     * pictureMap every time it opens.
     */
    internal var albumSelectPopupwindow: AlbumSelectPopupwindow? = null

    /**
     * 现在选中的图片list，在选择完成后，由这些图片经过压缩后送出
     */
    private val chosenList: ArrayList<AlbumImageThumbnailModel> =
        ArrayList()

    /**
     * 一些参数
     */
    private var max = 1
    /**
     * These start at 1, but onViewCreated replaces them from arguments, where a missing key gives
     * max 5 and min 1.
     */
    private var min = 1
    private var themeColor = 0
    private var statusBarHeight = 0
    private var showCameraEntrance = false
    /**
     * The default is the external storage root; a null saving path from newInstance also falls
     * back to it.
     */
    private var mSavingDirPath = getExternalFileDir()

    /**
     * 现在要展示图片的相册内容
     */
    private var albumMode = AlbumMode.AllEnable
    /**
     * Null until the background scan delivers its map; every item's isChosen flag is reset
     * whenever the shown album changes.
     */
    private var curPhotosList: ArrayList<AlbumImageThumbnailModel>? = null

    /**
     * 所有相册信息
     */
    internal var pictureMap: HashMap<AlbumType, ArrayList<AlbumImageThumbnailModel>>? = null

    /**
     * 结果的回调
     */
    private var mDelegateRst: ((List<String>) -> Unit)? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_album, container, false)
    }

    @SuppressLint("NotifyDataSetChanged")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The ?: fallbacks also cover a fragment built without arguments. newInstance always puts
        // saving_path, possibly as null, and getString then returns null, so getExternalFileDir is
        // chosen.
        max = arguments?.getInt("max_pic_number", 5) ?: 5
        min = arguments?.getInt("min_pic_number", 1) ?: 1
        themeColor = arguments?.getInt("theme_color", Color.GREEN) ?: Color.GREEN
        statusBarHeight = arguments?.getInt("status_bar_height", 0) ?: 0
        showCameraEntrance = arguments?.getBoolean("show_camera_entrance", false) ?: false
        mSavingDirPath = arguments?.getString("saving_path") ?: getExternalFileDir()

        view.findViewById<ImageView>(R.id.closeIv).setOnClickListener {
            pop()
        }
        view.findViewById<ConstraintLayout>(R.id.titleBarCl).apply {
            // The top padding equals the status bar height so the title bar's content sits below
            // the status bar; the bottom gets 10dp.
            val statusbarHeight = StatusBarHelper.getStatusbarHeight(requireContext())
            setPadding(0, statusbarHeight, 0, dp2px(requireContext(), 10f))
        }

        view.findViewById<RecyclerView>(R.id.albumPhotosRv).apply {
            layoutManager = GridLayoutManager(this@AlbumFragment.context, 4, RecyclerView.VERTICAL, false)
            adapter = object : RecyclerView.Adapter<AbsAlbumViewHolder>() {
                override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AbsAlbumViewHolder {
                    // Type 0 is an image thumbnail and type 1 is the camera placeholder, matching
                    // getItemViewType.
                    return if (viewType == 0) {
                        val thumbnailPic = AlbumThumbnailPic(parent.context).apply {
                            selectChangeListener = { isChosen: Boolean, albumImageModel: AlbumImageThumbnailModel ->
                                selectChangeListener(isChosen, albumImageModel)
                            }
                            clickListener = { imageModel, index ->
                                imageItemClickListener(imageModel, index)
                            }
                            max = this@AlbumFragment.max
                        }.also {
                            val padding = dp2px(it.context, 2f)
                            it.setPadding(padding, padding, padding, padding)
                        }
                        AlbumThumbnailPicViewHolder(thumbnailPic)
                    } else {
                        val placeholderView = AlbumPlaceHolderView(parent.context).also {
                            it.toCameraClickListener = {
                                gotoCameraWithWarning()
                            }
                        }
                        AlbumPlaceholderViewHolder(placeholderView)
                    }
                }

                override fun getItemCount(): Int {
                    // With the camera entrance on, position 0 is the placeholder, so 10 photos
                    // give 11 items. While the list is still null there is only the placeholder
                    // (1) or nothing (0).
                    return if (showCameraEntrance) (curPhotosList?.size ?: 0) + 1 else curPhotosList?.size ?: 0
                }

                @SuppressLint("NotifyDataSetChanged")
                override fun onBindViewHolder(holder: AbsAlbumViewHolder, position: Int) {
                    // With the placeholder in slot 0, positions shift by one, so position 3 binds
                    // photo index 2. Without it every holder is a thumbnail holder, so the cast
                    // below holds. The !! holds because a null list leaves only the placeholder,
                    // or no rows at all.
                    if (showCameraEntrance) {
                        if (holder is AlbumThumbnailPicViewHolder) {
                            holder.update(albumMode, curPhotosList!!, position - 1)
                        }
                    } else {
                        (holder as AlbumThumbnailPicViewHolder).update(
                            albumMode,
                            curPhotosList!!,
                            position
                        )
                    }
                }

                override fun getItemViewType(position: Int): Int {
                    return if (showCameraEntrance) {
                        if (position == 0) {
                            1
                        } else {
                            0
                        }
                    } else {
                        // The default type is 0, so every row is a thumbnail.
                        super.getItemViewType(position)
                    }
                }

            }
        }

        // The callback runs on the main thread after the scan and opens the "all images" album.
        // Its key, AlbumType(all_images name, ""), must match the one built in getAllPhotoInfo for
        // the lookup to find the list.
        getAllPhotoInfo { pictureMap ->
            this.pictureMap = pictureMap
            view.findViewById<AlbumSelector>(R.id.albumSelector).update(
                AlbumType(
                    getString(R.string.all_images),
                    ""
                )
            )
            updateAlbumPhotosRecyclerview(pictureMap[AlbumType(getString(R.string.all_images), "")])
        }

        view.findViewById<AlbumSelector>(R.id.albumSelector).onOpenClick = { albumSelector ->
            if (albumSelectPopupwindow == null) {
                albumSelectPopupwindow = AlbumSelectPopupwindow(requireContext()).apply {
                    // A null album or list from the popup only closes the selector; otherwise the
                    // grid switches album, which also clears the selection.
                    onAlbumItemClick = { albumType, list ->
                        albumSelector.close()
                        if (albumType != null && list != null) {
                            albumSelector.update(albumType)
                            updateAlbumPhotosRecyclerview(list)
                        }
                    }
                }
            }
            albumSelectPopupwindow?.update(pictureMap)
            albumSelectPopupwindow?.showAsDropDown(requireView().findViewById(R.id.titleBarCl))
        }

        view.findViewById<TextView>(R.id.commitBtnTv).apply {
            setOnClickListener {
                compressChosenListAndCommit()
            }
        }
    }

    /**
     * The selection is updated first so that the grid mode and the button both read the new count.
     */
    private fun selectChangeListener(isChosen: Boolean, imageModel: AlbumImageThumbnailModel) {
        updateChosenList(imageModel, isChosen)
        mayUpdateAllAlbumImageView(false)
        updateBtn()
    }

    private fun imageItemClickListener(imageModel: AlbumImageThumbnailModel, index: Int) {
        // The pager gets a copy of chosenList, so its edits reach this fragment only through the
        // two callbacks below.
        start(
            AlbumPictureHListFragment.newInstance(
                curImagePosition = index,
                curPhotosList = curPhotosList ?: arrayListOf(),
                chosenList = ArrayList(chosenList),
                max = max,
                min = min,
                themeColor = themeColor,
                statusBarHeight = statusBarHeight,
                {
                    // Pager edits are synced back: the selection is replaced and each shown
                    // photo's isChosen is recomputed by image_id. The grid refresh is then forced
                    // because flags may have changed anywhere.
                    chosenList.clear()
                    chosenList.addAll(it)
                    curPhotosList?.forEach {
                        it.isChosen = chosenList.any { i -> i.image_id == it.image_id }
                    }
                    mayUpdateAllAlbumImageView(true)
                    updateBtn()
                },
                {
                    // The pager's confirm replaces the selection and commits straight away.
                    chosenList.clear()
                    chosenList.addAll(it)
                    compressChosenListAndCommit()
                }
            )
        )
    }

    /**
     * 跳转去照相，但是如果已经有图片被选择，那么需要让用户确认放弃还是继续
     */
    internal fun gotoCameraWithWarning() {
        // A non-empty selection needs confirmation in a dialog before leaving, and Cancel only
        // dismisses it. gotoCameraDirectly passes none of chosenList to the camera.
        if (chosenList.isNotEmpty()) {
            YMDialog.getBuilderMessageConfirm(requireActivity())
                .message(getString(R.string.after_entering_photo_mode))
                .alignCenter()
                .addButton(
                    ButtonMessageWrapper(
                        getString(R.string.cancel), ButtonStatus.ButtonStatusBlack
                    ) { dialog -> dialog.dismissAllowingStateLoss() })
                .addButton(
                    ButtonMessageWrapper(
                        getString(R.string.keep_taking_pictures), ButtonStatus.ButtonStatusTheme
                    ) { dialog ->
                        dialog.dismissAllowingStateLoss()
                        gotoCameraDirectly()
                    })
                .build().show()
        } else {
            gotoCameraDirectly()
        }
    }

    /**
     * 直接跳转去照相
     */
    private fun gotoCameraDirectly() {
        // Camera results go to the parent ImageUploaderFragment through dealRstFrom with
        // PictureSource.Camera, not to mDelegateRst; if the parent is of another type, the result
        // is dropped.
        start(
            CameraFragment.newInstance(
                {
                    (parentFragment as? ImageUploaderFragment)?.run {
                        dealRstFrom(PictureSource.Camera, it)
                    }
                },
                max, min, themeColor,
                null,
                statusBarHeight,
                false,
                mSavingDirPath
            )
        )
    }

    /**
     * 更新选中图片List，如果删除，则删除
     */
    private fun updateChosenList(model: AlbumImageThumbnailModel, isChosen: Boolean) {
        if (!isChosen) {//如果状态为不选中的话，把这个model从选中的列表里面删掉
            // Matching uses data-class equality over all constructor properties, including the
            // mutable isChosen and isFocus flags. Removing a model that is not in the list does
            // nothing, and adding does not check for duplicates.
            val deleteModel = chosenList.find { it == model }
            deleteModel?.let {
                chosenList.remove(it)
            }
        } else {
            chosenList.add(model)
        }
    }

    /**
     * 维护更新所有Image View {AllEnable, AllDisable},
     * 仅在选中图片的个数达到或脱离最大值或者强行命令其更新的时候调用
     */
    @SuppressLint("NotifyDataSetChanged")
    private fun mayUpdateAllAlbumImageView(whetherForce: Boolean) {
        // The grid switches to AllDisable exactly when the count equals max, e.g. on the 5th pick
        // with max 5, and back to AllEnable when it drops to 4. The adapter is refreshed only on a
        // mode change or when forced.
        val newStatus = if (chosenList.size == max) {
            AlbumMode.AllDisable
        } else {
            AlbumMode.AllEnable
        }
        if (whetherForce || newStatus != albumMode) {
            albumMode = newStatus
            requireView().findViewById<RecyclerView>(R.id.albumPhotosRv).adapter?.notifyDataSetChanged()
        }
    }

    /**
     * 根据现在的已经选中的图片个数（0-{max}）设置选中完成的按钮状态
     */
    private fun updateBtn() {
        val btn = requireView().findViewById<TextView>(R.id.commitBtnTv)
        // The confirm button is enabled for min..max chosen images (at least one) and shows the
        // count, e.g. "（2/5）"; otherwise it is disabled and dimmed to 0.5 alpha.
        if (chosenList.size in min..max && chosenList.isNotEmpty()) {
            btn.apply {
                isEnabled = true
                alpha = 1f
                text = "${getString(R.string.confirm)}（${chosenList.size}/$max）"
            }
        } else {
            btn.apply {
                isEnabled = false
                text = getString(R.string.confirm)
                alpha = 0.5f
            }
        }
    }

    /**
     * Reads _id, image_id and the file path from the thumbnail table. The path serves as both the
     * model's path and its file Uri, and the list is empty when the cursor is null or has no rows.
     */
    private fun getAllThumbnailInfo(): ArrayList<AlbumImageThumbnailModel> {
        val ls = ArrayList<AlbumImageThumbnailModel>()
        val resolver = requireContext().contentResolver
        val projection = arrayOf("_id", "image_id", "_data")
        val cursor = resolver.query(
            MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI,
            projection,
            null,
            null,
            null
        )
        cursor?.let {
            if (cursor.moveToFirst()) {
                val nameIndex = cursor.getColumnIndex(projection[0])
                val imageNameIndex = cursor.getColumnIndex(projection[1])
                val imagePathIndex = cursor.getColumnIndex(projection[2])
                do {
                    val name = cursor.getInt(nameIndex)
                    val imageName = cursor.getInt(imageNameIndex)
                    val str = cursor.getString(imagePathIndex)
                    val path = cursor.getString(imagePathIndex)
                    val thumbnailModel = AlbumImageThumbnailModel(
                        name,
                        imageName,
                        str,
                        Uri.fromFile(File(path))
                    )
                    UploadImageUtils.e("albumThumbnailModel", thumbnailModel.toString())
                    ls.add(thumbnailModel)
                } while (cursor.moveToNext())
            }
        }
        cursor?.close()
        return ls
    }

    /**
     * 获取所有图片信息
     */
    private fun getAllPhotoInfo(callback: (HashMap<AlbumType, ArrayList<AlbumImageThumbnailModel>>) -> Unit) {
        // LinkedHashMap keeps insertion order, so "all images" comes first, followed by folders in
        // the order their newest image appears.
        val map: HashMap<AlbumType, ArrayList<AlbumImageThumbnailModel>> =
            LinkedHashMap<AlbumType, ArrayList<AlbumImageThumbnailModel>>()
        val allImagesName = getString(R.string.all_images)
        // allImagesName is read before the thread starts, while the fragment is attached. The map
        // is built on this plain thread and handed over only through runOnUiThread.
        val thread = Thread {
            //扫描图片 
            val mImageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
            // If the fragment is detached, activity is null, so the query is skipped, and the
            // callback is never posted because runOnUiThread is reached through activity too.
            val mContentResolver = activity?.contentResolver

            //获取图片，按拍摄时间倒序排序
            val sortOrder = MediaStore.Images.Media.DATE_TAKEN + " DESC"
            val mCursor = mContentResolver?.query(
                mImageUri,
                arrayOf(
                    MediaStore.Images.Media._ID,
                    MediaStore.Images.Media.DATA,
                    MediaStore.Images.Media.SIZE,
                    MediaStore.Images.Media.DISPLAY_NAME,
                    MediaStore.Images.Media.DATE_TAKEN
                ), null, null,
                sortOrder
            )

            // The all-images list is registered before any row is read, so it exists even when no
            // images are found.
            val ls = ArrayList<AlbumImageThumbnailModel>()
            map[AlbumType(allImagesName, "")] = ls
            if (mCursor != null) {
                while (mCursor.moveToNext()) {
                    // 获取图片的ID
                    val id = mCursor.getInt(
                        mCursor.getColumnIndex(MediaStore.Images.Media._ID)
                    )
                    // 获取图片的路径
                    val path = mCursor.getString(
                        mCursor.getColumnIndex(MediaStore.Images.Media.DATA)
                    )

                    //文件大小，单位KB
                    val size = mCursor.getInt(
                        mCursor.getColumnIndex(MediaStore.Images.Media.SIZE)
                    ) / 1024

                    //文件名，目前未使用
                    val fileName = mCursor.getString(
                        mCursor.getColumnIndex(MediaStore.Images.Media.DISPLAY_NAME)
                    )

                    // The content Uri is built from the row id, e.g. id 42 gives
                    // EXTERNAL_CONTENT_URI followed by "/42".
                    val uri = Uri.withAppendedPath(mImageUri, "" + id)

                    //获取所在文件夹路径
                    val picFolder =
                        File(path).parentFile
                    val picFolderPath = picFolder.absolutePath

                    // The all-images list and the folder list each get their own model instance,
                    // so isChosen flags are not shared between the two lists.
                    ls.add(AlbumImageThumbnailModel(id, id, path, uri))
                    // The album key is the folder's last path segment plus its full path, e.g.
                    // /sdcard/DCIM/Camera gives AlbumType("Camera", "/sdcard/DCIM/Camera").
                    val albumType = picFolderPath.split("/").last().let {
                        AlbumType(it, picFolderPath)
                    }
                    if (map.containsKey(albumType)) {
                        map[albumType]?.add(AlbumImageThumbnailModel(id, id, path, uri))
                    } else {
                        map[albumType] = arrayListOf(AlbumImageThumbnailModel(id, id, path, uri))
                    }
                }

                mCursor.close()
            }

            activity?.runOnUiThread {
                // Delivery is skipped if the view was destroyed during the scan, since the
                // callback updates views and reads resources.
                if (view != null) {
                    callback(map)
                }
            }
        }
        thread.start()
    }

    @SuppressLint("NotifyDataSetChanged")
    internal fun updateAlbumPhotosRecyclerview(list: ArrayList<AlbumImageThumbnailModel>?) {
        // Switching album replaces the list, clears the selection and every flag, and returns the
        // grid to AllEnable before redrawing.
        this.curPhotosList = list
        this.chosenList.clear()
        albumMode = AlbumMode.AllEnable
        list?.forEach { it.isChosen = false }
        requireView().findViewById<RecyclerView>(R.id.albumPhotosRv).adapter?.notifyDataSetChanged()
    }

    inner class AlbumThumbnailPicViewHolder(itemView: AlbumThumbnailPic) :
        AbsAlbumViewHolder(itemView) {
        /**
         * position has already been shifted for the placeholder by onBindViewHolder; the thumbnail
         * gets the live chosenList object, not a copy.
         */
        fun update(
            albumMode: AlbumMode,
            photoList: ArrayList<AlbumImageThumbnailModel>,
            position: Int
        ) {
            UploadImageUtils.e(
                "albumImageModelupdate",
                "position: $position path: ${photoList[position].path}"
            )
            (itemView as AlbumThumbnailPic).update(
                this@AlbumFragment,
                position,
                photoList[position],
                chosenList,
                albumMode
            )
        }
    }

    /**
     * 压缩选中的图片并提交结果
     */
    private fun compressChosenListAndCommit() {
        // mDelegateRst is held only in this instance and not in arguments, so a fragment recreated
        // by the system has none and confirm does nothing. Compression runs one image at a time on
        // the calling thread. A failed compression adds "", so rstList keeps exactly one entry per
        // chosen image, in selection order.
        mDelegateRst?.also { rstHandler ->
            val rstList = ArrayList<String>()
            for (i in chosenList) {
                ImageUploader.toolCompressAndRotate(
                    originFilePath = i.path,
                    savingDirPath = mSavingDirPath,
                    savingName = "compress_${System.currentTimeMillis()}.jpg",
                    maxWidth = 1200,
                    maxHeight = 900
                )?.absolutePath.let {
                    rstList.add(it ?: "")
                }
            }
            rstHandler(rstList)
        }
    }

    companion object {
        fun newInstance(
            delegateRst: (List<String>) -> Unit,
            maxPicNumber: Int,
            minPicNumber: Int,
            themeColor: Int,
            statusBarHeight: Int = 0,
            showCameraEntrance: Boolean = false,
            savingPath: String? = null
        ) =
            AlbumFragment().apply {
                // All options go into arguments so they survive recreation; the delegate, being a
                // function, is set as a field instead.
                arguments = Bundle().apply {
                    putInt("max_pic_number", maxPicNumber)
                    putInt("min_pic_number", minPicNumber)
                    putInt("theme_color", themeColor)
                    putInt("status_bar_height", statusBarHeight)
                    putBoolean("show_camera_entrance", showCameraEntrance)
                    putString("saving_path", savingPath)
                }
                mDelegateRst = delegateRst
            }
    }
}
