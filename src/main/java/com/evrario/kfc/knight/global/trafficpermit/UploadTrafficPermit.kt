/*
 * Lets a caller open a preview screen, then capture or pick a photo, rescale it, and post it to
 * the server as a file upload. showUploader guards the screen with the companion flag showing and
 * stores uploadCallback for later use. Within this class that flag is only ever set, never
 * cleared. getPhoto asks for camera or album; either path decodes the image, scales it to a fixed
 * height, writes a "-scaled.jpg" file under the app photo directory and hands that path to its
 * success callback. upload posts that file with routing parameters and session headers, deletes it
 * once the request fails or a response arrives, and reports the outcome through its callbacks.
 */
package com.evrario.kfc.knight.global.trafficpermit

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import com.evrario.kfc.dialog.DialogListItemModel
import com.evrario.kfc.knight.divide.DivideManager
import com.evrario.kfc.knight.net.NetworkAPIs
import com.evrario.kfc.knight.util.createListDialog
import com.evrario.kfc.knight.views.OnDialogListClickListener
import com.pelverix.android.common.http.ContentType
import com.pelverix.android.common.http.HttpEngine
import com.pelverix.android.common.media.photo.Photo
import com.pelverix.android.common.media.photo.SelectPhotoCallback
import com.pelverix.android.common.media.photo.TakePhotoCallback
import com.pelverix.android.foundation.Images
import com.pelverix.android.foundation.Paths
import com.pelverix.android.pass.restfull.core.SfPass
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import org.json.JSONObject
import java.io.File
import java.io.IOException
import java.nio.charset.Charset
import java.util.UUID

class UploadTrafficPermit {

    // Holder of the single shared instance
    class Inner {
        companion object {
            /**
             * This object is built the first time Inner's companion is touched, which is the first
             * getInstance call, so every getInstance call returns this one object and its HTTP
             * engine.
             */
            val instance = UploadTrafficPermit()
        }
    }

    companion object {
        private const val TAG = "UploadTrafficPermit"
        private const val PHOTO_DIR_NAME = "photos"
        /**
         * Every saved photo gets exactly this height, and the width keeps the aspect ratio; for
         * example, 3000x4000 gives a ratio of 0.24 and an output of 720x960, while a 480-tall
         * image is scaled up by 2.
         */
        private const val MAX_HEIGHT = 960
        private const val COMPRESS_QUALITY = 100
        private val COMPRESS_FORMAT = Bitmap.CompressFormat.JPEG
        /**
         * Guards showUploader against a second launch; it stays true until something outside this
         * class resets it.
         */
        var showing = false
        /**
         * Replaced by each accepted showUploader call; it is stored here and never invoked within
         * this class.
         */
        var uploadCallback: ((Boolean) -> Unit)? = null

        fun getInstance(): UploadTrafficPermit {
            return Inner.instance
        }
    }

    constructor() {}

    /**
     * Photos, both the raw camera file and the scaled copies, are written under this directory in
     * the app's external data path.
     */
    private var photoDirPath = Paths.getExternalAppDataPath() + File.separator + PHOTO_DIR_NAME + File.separator


    private lateinit var httpEngine: HttpEngine

    init {
        httpEngine = NetworkAPIs.createUploadHttpEngine()
    }

    /**
     * Returns false, leaving the stored callback untouched, while showing is true; otherwise it
     * records the callback, sets the flag and starts the preview activity, then returns true.
     */
    fun showUploader(activity: Activity,callback: (Boolean) -> Unit):Boolean{
        if(showing){
            return false
        }
        uploadCallback = callback
        showing = true
        activity.startActivity(Intent(activity, UploadTrafficPermitPreviewActivity::class.java))
        return true
    }

    fun getPhoto(activity: Activity,successCallback: (String) -> Unit,failCallback: (String) -> Unit){
        var dialog = createListDialog(activity, "",
                listOf(DialogListItemModel("拍照", "拍照", false),
                        DialogListItemModel("相册", "相册", false)), object : OnDialogListClickListener {
            // Position 0 is the camera and 1 is the album, matching the list order above; any
            // other position does nothing.
            override fun onItemClick(pos: Int, dialogItem: DialogListItemModel) {
                when (pos) {
                    0 -> {
                        // The format name plus a random UUID keeps both the raw file name and its
                        // "-scaled" sibling unique.
                        val photoName = COMPRESS_FORMAT.toString() + "-" + UUID.randomUUID()
                        Photo.takePhoto(activity, photoDirPath + File.separator + photoName + ".jpg", object : TakePhotoCallback {
                            override fun onTakePicture(path: String?) {
                                try {
                                    if (null == path) {
                                        failCallback("无法拍照")
                                        return
                                    }
                                    // A path can come back that is missing or not a regular file,
                                    // so this is checked before decoding.
                                    if (File(path).exists().not() || File(path).isFile.not()) {
                                        failCallback("无法拍照")
                                        return
                                    }
                                    val bitmap = BitmapFactory.decodeFile(path)
                                    if (null == bitmap) {
                                        failCallback("无法拍照")
                                        return
                                    }

                                    val ratio_height = MAX_HEIGHT.toDouble() / bitmap.height
                                    val resizeBitmap = Images.compressByScale(bitmap, (bitmap.width * ratio_height).toInt(), MAX_HEIGHT, false)
                                    // The raw capture is freed and deleted before the resize
                                    // result is checked, so only the scaled copy can remain on
                                    // disk.
                                    bitmap.recycle()
                                    File(path).delete()
                                    if (null == resizeBitmap) {
                                        failCallback("照片处理异常")
                                        return
                                    }

                                    val scaledPhotoPath = photoDirPath + File.separator + photoName + "-scaled.jpg"
                                    // The scaled file written here is the one that upload later
                                    // sends and then deletes.
                                    Images.save(resizeBitmap, scaledPhotoPath, COMPRESS_FORMAT, COMPRESS_QUALITY)
                                    resizeBitmap.recycle()

                                    successCallback(scaledPhotoPath)
                                } catch (e: Exception) {
                                    failCallback("照片处理异常: ${e.message}")
                                }
                            }

                            override fun onPermissionDenied() {
                                failCallback("没有相机权限")
                            }

                            override fun onOpenCameraFailed() {
                                failCallback("无法打开相机")
                            }

                            override fun onCanceled() {
                                failCallback("取消拍照")
                            }
                        })
                    }
                    1 -> {
                        Photo.selectPhoto(activity, object : SelectPhotoCallback {
                            override fun onSelected(uri: Uri?) {
                                try {
                                    if (null == uri) {
                                        failCallback("无法选择照片")
                                        return
                                    }
                                    // The descriptor may be null, which leaves bitmap null; use
                                    // closes the descriptor once decoding finishes.
                                    val pfd = activity.contentResolver.openFileDescriptor(uri, "r")
                                    // This is declared as a nullable var because it is assigned
                                    // inside the lambda, which is why the !! assertions follow.
                                    var bitmap: Bitmap? = null
                                    pfd?.use {
                                        bitmap = BitmapFactory.decodeFileDescriptor(it.fileDescriptor)
                                    }
                                    if (null == bitmap) {
                                        failCallback("无法选择照片")
                                        return
                                    }

                                    // Unlike the camera path, no source file is deleted here,
                                    // because the picked image stays with the content provider.
                                    val photoName = COMPRESS_FORMAT.toString() + "-" + UUID.randomUUID()

                                    val ratio_height = MAX_HEIGHT.toDouble() / bitmap!!.height
                                    val resizeBitmap = Images.compressByScale(bitmap, (bitmap!!.width * ratio_height).toInt(), MAX_HEIGHT, false)
                                    bitmap?.recycle()
                                    if (null == resizeBitmap) {
                                        failCallback("照片处理异常")
                                        return
                                    }

                                    val scaledPhotoPath = photoDirPath + File.separator + photoName + "-scaled.jpg"
                                    Images.save(resizeBitmap, scaledPhotoPath, COMPRESS_FORMAT, COMPRESS_QUALITY)
                                    resizeBitmap.recycle()

                                    successCallback(scaledPhotoPath)
                                } catch (e: Exception) {
                                    failCallback("照片处理异常: ${e.message}")
                                }
                            }

                            override fun onPermissionDenied() {
                                failCallback("无照片权限")
                            }

                            override fun onOpenAlbumFailed() {
                                failCallback("无法选择照片")
                            }

                            override fun onCanceled() {
                                failCallback("取消选择照片")
                            }
                        })
                    }
                }
            }
        })
        // If createListDialog returns null, nothing is shown and neither callback ever fires.
        dialog?.show()
    }

    /**
     * The request is tagged with a fresh UUID; the routing key and value fall back to empty
     * strings when divideInfo is null; and the session headers are read from SfPass at call time.
     */
    fun upload(photoPath:String,successCallback: () -> Unit,failCallback: (String) -> Unit){
        httpEngine.let {
            it.httpFilePost(UUID.randomUUID().toString(), NetworkAPIs.BASE_HTTP_URL+"/rider/importepassport",
                    mapOf("router_diversion_key" to listOf(DivideManager.divideInfo?.divideKey ?: ""),
                            "router_diversion_value" to listOf(DivideManager.divideInfo?.divideValue ?: "")), mapOf("KFCUST" to SfPass.getUSS(), "KFCST" to SfPass.getSToken()), File(photoPath),
                    ContentType.FORM_UTF_8, object : Callback {
                // Deletion errors are ignored so that failCallback still runs, receiving the
                // exception message or an empty string.
                override fun onFailure(call: Call, e: IOException) {
                    try {
                        File(photoPath).delete()
                    }catch (e:Exception){

                    }
                    failCallback(e.message ?: "")
                }

                override fun onResponse(call: Call, response: Response) {
                    try {
                        // The file is deleted before the status is checked, so it is gone whatever
                        // the response says.
                        File(photoPath).delete()
                        if (response.code() != 200) {
                            failCallback("服务器错误: ${response.code()}")
                            return
                        }
                        val body = response.body()
                        val source = body?.source()
                        // Requesting Long.MAX_VALUE buffers the entire body, so the buffer read
                        // below holds the whole response text.
                        source?.request(Long.MAX_VALUE)
                        val buffer = source?.buffer
                        val rep = buffer?.readString(Charset.forName("UTF-8"))
                        val data = JSONObject(rep)
                        // Success requires errno to be present and equal to 0; otherwise the
                        // errmsg is passed on when present, or an empty string when it is not.
                        if (data.has("errno") && data.getInt("errno") == 0) {
                            successCallback()
                        } else {
                            failCallback(if (data.has("errmsg")) data.getString("errmsg") else "")
                        }
                    } catch (e: Exception) {
                        // A body that is not valid JSON, or any other error while reading the
                        // response, ends here with its message.
                        failCallback("响应异常: ${e.message}")
                    }
                }
            })
        }

    }
}
