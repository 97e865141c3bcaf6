/*
 * Handles each finished shot from CameraFragment.takePhoto. On the calling thread it first adds an
 * empty thumbnail. A one-off HandlerThread then writes the JPEG bytes to an original_ file and
 * registers it in MediaStore. The same thread compresses and rotates the image into a compress_
 * file and posts the outcome to the UI thread. On success, the preview restarts, the thumbnail is
 * filled and tagged, the file is appended to picFileList, and the thumbnail's click is wired up.
 * Both outcomes re-enable taking another photo.
 */
package com.pelverix.android.common.image.upload.camera

import android.hardware.Camera
import android.media.MediaScannerConnection
import android.content.ContentValues
import android.os.Handler
import android.os.HandlerThread
import android.provider.MediaStore
import android.view.SurfaceView
import android.view.ViewGroup
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.pelverix.android.common.image.upload.ImageUploader
import com.pelverix.android.common.image.upload.R
import java.io.File
import java.io.FileOutputStream
import java.util.Date

internal class PictureTakenCallback(private val cameraFragment: CameraFragment) : Camera.PictureCallback {

    override fun onPictureTaken(data: ByteArray?, camera: Camera?) {

        // The thumbnail appears before any file exists. That is how tvNext detects a shot in
        // progress: the child count is greater than the list size.
        val smallPicView = cameraFragment.generateSmallPicView()
        cameraFragment.showSmallPicview(smallPicView)

        // Files get timestamped names in mSavingDirPath, such as original_<millis>.jpg. The
        // compressed copy uses the compress_ prefix with its own timestamp.
        val filePath =
            cameraFragment.mSavingDirPath + File.separator + "original_" + System.currentTimeMillis() + ".jpg"
        // A new thread per shot keeps file writing and compression off the UI thread.
        val thread = HandlerThread("background")
        thread.start()
        Handler(thread.looper).post {
            val originalFile = File(filePath)
            val fos = FileOutputStream(originalFile)
            fos.write(data!!)
            fos.close()

            //store in system album
            try {
                // Registers the original path with the image store so galleries list it. A failure
                // here is printed and does not stop compression.
                val values = ContentValues()
                values.put(MediaStore.Images.Media.DATE_TAKEN, Date().toString())
                values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg")
                values.put(MediaStore.Images.Media.DATA, filePath)
                cameraFragment.context!!.contentResolver
                    .insert(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values
                    )

                //save photo in Gallery will show.
                MediaScannerConnection.scanFile(
                    cameraFragment.context,
                    arrayOf(originalFile.parentFile.absolutePath), null, null
                )
            } catch (e: Exception) {
                e.printStackTrace()
            }

            val path = originalFile.absolutePath

            //compress image
            val compressedFile = ImageUploader.toolCompressAndRotate(
                path, cameraFragment.mSavingDirPath,
                "compress_" + System.currentTimeMillis() + ".jpg", 1200, 900
            )
            // If compression fails, the preview is restarted, the empty thumbnail is removed and
            // taking another photo is re-enabled.
            if (compressedFile != null) {
                // The file joins picFileList only here, on the UI thread, after compression
                // succeeded. Each shot waits on canTakePhotoAgain, so the list stays in capture
                // order.
                cameraFragment.activity?.runOnUiThread {
                    val previewCamera = cameraFragment.curCameraDetail.camera
                    val mCameraSurfaceView = cameraFragment.view!!.findViewById<SurfaceView>(R.id.surfaceview)

                    // The legacy camera stops its preview after takePicture, so it is restarted
                    // for the next shot.
                    cameraFragment.startPreview(previewCamera, mCameraSurfaceView.holder)

                    Glide.with(cameraFragment).load(compressedFile).into(smallPicView as ImageView)
                    cameraFragment.picFileList.addLast(compressedFile)
                    // TAG_FILE links the thumbnail to its file for clickPic, remove,
                    // findSelectedFile and drag-to-delete.
                    smallPicView.setTag(R.id.TAG_FILE, compressedFile)
                    cameraFragment.updateBtnStates(MODE_CAMERA)
                    // The first tap enters preview with ChangedModeAdd and switches the buttons to
                    // preview mode. Later taps while previewing only move the preview to this
                    // file.
                    smallPicView.setOnClickListener {
                        cameraFragment.clickPic(compressedFile)
                        if (cameraFragment.isPreviewMode) {
                            cameraFragment.showPreview(compressedFile)
                        } else {
                            cameraFragment.showPreview(compressedFile, ChangedModeAdd)
                            cameraFragment.updateBtnStates(MODE_PREVIEW)
                        }
                    }

                    cameraFragment.canTakePhotoAgain = true
                }
            } else {
                cameraFragment.activity?.runOnUiThread {
                    val previewCamera = cameraFragment.curCameraDetail.camera
                    val mCameraSurfaceView = cameraFragment.view!!.findViewById<SurfaceView>(R.id.surfaceview)
                    cameraFragment.startPreview(previewCamera, mCameraSurfaceView.holder)
                    (smallPicView.parent as? ViewGroup)?.removeView(smallPicView)
                    cameraFragment.canTakePhotoAgain = true
                }
            }
            // Quit is the last step of the posted task, so the thread ends once the UI work has
            // been posted.
            thread.quit()
        }
    }

}
