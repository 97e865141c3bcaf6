/*
 * Takes a photo for an order and reports right away whether a viewable picture was produced. A
 * background thread then shrinks the picture to 720 pixels wide, compresses it, stores a row in
 * the local photo database and uploads it. A row and its scaled file are removed after the server
 * answers 200 with errno 0, and a row alone is removed when its file is missing. Rows whose upload
 * failed stay in the database. startPolling sends every stored row again on a fixed interval, so
 * takePhoto, send and the poll share the same database and upload engine.
 */
package com.evrario.kfc.knight.home.takephoto

import android.graphics.Bitmap
import android.util.Log
import com.evrario.kfc.knight.KFCKnightApplication
import com.evrario.kfc.knight.divide.DivideManager
import com.evrario.kfc.knight.home.takephoto.db.OrderPhoto
import com.evrario.kfc.knight.home.takephoto.db.OrderPhotoDataBase
import com.evrario.kfc.knight.net.NetworkAPIs
import com.pelverix.android.common.http.ContentType
import com.pelverix.android.common.http.HttpEngine
import com.pelverix.android.common.media.photo.Photo
import com.pelverix.android.common.media.photo.TakePhotoCallback
import com.pelverix.android.common.polling.OnPollingListener
import com.pelverix.android.common.polling.PollingHelper
import com.pelverix.android.foundation.Images
import com.pelverix.android.foundation.Paths
import com.pelverix.android.pass.restfull.core.SfPass
import android.graphics.BitmapFactory
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import org.json.JSONObject
import java.io.File
import java.io.IOException
import java.nio.charset.Charset
import java.util.UUID

class OrderTakePhotoManager private constructor() {

  companion object {

    /**
     * Byte limit passed to scaleImageToSize, so 45 * 1024 = 46080 bytes.
     */
    private const val MAX_IMG_LENGTH: Long = 45 * 1024 // 要求定义成方法参数比较好。
    private const val SCALED_WIDTH = 720
    private const val COMPRESS_QUALITY = 30
    private val COMPRESS_FORMAT = Bitmap.CompressFormat.JPEG
    private const val TAG = "OrderTakePhotoManager"
    private const val PHOTO_DIR_NAME = "photos"
    /**
     * Set on the first getInstance call and returned from then on.
     */
    private var instance: OrderTakePhotoManager? = null

    /**
     * 获取单例对象
     *
     * @return 返回获取到的对象
     */
    fun getInstance(): OrderTakePhotoManager {
      return instance ?: OrderTakePhotoManager().apply {
        instance = this
      }
    }
  }

  private var httpEngine = NetworkAPIs.createUploadHttpEngine()
  /**
   * External app data directory plus "photos"; both the original and the scaled file are written
   * here.
   */
  private var photoDirPath = Paths.getExternalAppDataPath() + File.separator + PHOTO_DIR_NAME + File.separator

  /**
   * 为运单拍照
   * 只保留
   * 1) 照片流程是否完成 (照片是否可以预览) success
   * 2) 生成的照片file : file
   * 3) 地址
   */
  fun takePhoto(grouped: Boolean, orderId: String?, group: String?, subGroup: String?, callback: OrderTakePhotoCallback?) {
    // The settings plus a random UUID give a name such as "720-30-JPEG-<uuid>". The same name keys
    // the database row and names both the original file and the "-scaled" file.
    val photoName = "$SCALED_WIDTH-$COMPRESS_QUALITY-$COMPRESS_FORMAT-${UUID.randomUUID()}"
    KFCKnightApplication.getInstance().let {
      Photo.takePhoto(it.topActivity, "${photoDirPath}${File.separator}${photoName}.jpg", object : TakePhotoCallback {
        override fun onTakePicture(path: String?) {
          if (path == null) {
            callback?.onResult(null, false, OrderTakePhotoErrorType.EMPTY_FILE)
          } else {
            val photoFile = File(path)
            // A null path, a missing file and an undecodable bitmap all end as EMPTY_FILE with a
            // null path.
            if (photoFile.exists() && photoFile.isFile) {
              val bitmap = BitmapFactory.decodeFile(path)
              if (bitmap == null) {
                callback?.onResult(null, false, OrderTakePhotoErrorType.EMPTY_FILE)
              } else {
                // 照片流程成功
                callback?.onResult(path, true, null)
                // Success has already been reported before this thread scales, saves and uploads.
                // Any failure from here on is only logged and never reaches the callback.
                val thread = Thread(Runnable {
                  val mWidth = bitmap.height
                  val mHeight = bitmap.width
                  // Keeps the aspect ratio at a width of 720. For a 3000x4000 bitmap, mWidth is
                  // 4000 and mHeight is 3000, so expectedHeight is 4000 / 3000 * 720 = 960.
                  val expectedHeight = 1.0 * mWidth / mHeight * SCALED_WIDTH
                  val expectedWidth = SCALED_WIDTH
                  val bitmapScaled = Images.scale(bitmap, expectedWidth, expectedHeight.toInt())
                  // 回收图片
                  bitmap.recycle()
                  // The extension follows COMPRESS_FORMAT, so with JPEG the scaled file ends in
                  // "jpg".
                  val scaledPhotoPath = "${photoDirPath}${File.separator}$photoName-scaled.${if (COMPRESS_FORMAT == Bitmap.CompressFormat.WEBP) "webp" else "jpg"}"
                  // 按质量压缩到限定大小以内
                  val finalBitmap = scaleImageToSize(bitmapScaled, MAX_IMG_LENGTH)
                  // 回收图片
                  bitmapScaled.recycle()
                  // 存储文件 ---压缩
                  Images.save(finalBitmap, scaledPhotoPath, COMPRESS_FORMAT, COMPRESS_QUALITY)
                  // 回收图片
                  finalBitmap.recycle()
                  // 删除原始文件
                  photoFile.delete()
                  // 加入数据库,并且自动上传
                  OrderPhoto(photoName, orderId, if (grouped) 1 else 0, group, subGroup, scaledPhotoPath).apply {
                    // The row is inserted before sending. If the upload fails, the row remains for
                    // checkAndResend to retry.
                    OrderPhotoDataBase.getInstance().getOrderPhotoDao(KFCKnightApplication.getInstance().applicationContext).insert(this)
                    this@OrderTakePhotoManager.send(this)
                  }
                })
                thread.name = "order_photo_send_prepare-$photoName"
                // Without this handler, an exception in scaling or saving would end the thread
                // unlogged. The name carries photoName so log lines can be matched to a photo.
                thread.setUncaughtExceptionHandler { t: Thread, e: Throwable -> Log.e(TAG, "[${t.name}] - ${e.message}", e) }
                thread.start()
              }
            } else {
              callback?.onResult(null, false, OrderTakePhotoErrorType.EMPTY_FILE)
            }
          }
        }

        override fun onPermissionDenied() {
          callback?.onResult(null, false, OrderTakePhotoErrorType.NO_PERMISSION)
        }

        override fun onOpenCameraFailed() {
          callback?.onResult(null, false, OrderTakePhotoErrorType.OPEN_CAMERA_FAIL)
        }

        override fun onCanceled() {
          callback?.onResult(null, false, OrderTakePhotoErrorType.CANCELED)
        }
      })
    }
  }

  // 压缩的大小
  internal fun scaleImageToSize(bitmap: Bitmap, maxSize: Long): Bitmap {
    // 图像质量压缩
    val finalByteArray = Images.compressByQuality(bitmap, maxSize)
    // 得到压缩后的图像
    return Images.bytes2Bitmap(finalByteArray)
  }


  // 考虑使用队列这样的东西来排序,而非无脑发送
  internal fun send(photo: OrderPhoto) {
    val photoFile = File(photo.photoPath!!)
    if (photoFile.exists() && photoFile.isFile) {
      httpEngine.httpFilePost(
          UUID.randomUUID().toString(),
          "${NetworkAPIs.BASE_HTTP_URL}/rider/uploadpickupphoto",
          mapOf("router_diversion_key" to listOf(DivideManager.divideInfo?.divideKey ?: ""),
              "router_diversion_value" to listOf(DivideManager.divideInfo?.divideValue ?: "")),
          mapOf("KFCUST" to SfPass.getUSS(),
              "KFCST" to SfPass.getSToken(),
              "is_batch" to if (photo.isEnterprise > 0) "1" else "0",
              "order_id" to photo.orderId,
              "enterprise_group" to photo.enterpriseGroup,
              "enterprise_subgroup" to photo.enterpriseSubGroup),
          File(photo.photoPath!!), ContentType.FORM_UTF_8, object : Callback {
        override fun onFailure(call: Call, e: IOException) {
          // Only logged; the row stays in the database and is sent again on the next poll.
          Log.e(TAG, "----------------send photo: [${photo.serial}, ${photo.orderId}, ${photo.enterpriseGroup}, ${photo.enterpriseSubGroup}] failed, ${e.message}---------------------------", e)
        }

        override fun onResponse(call: Call, response: Response) {
          try {
            if (response.code() == 200) {
              val source = response.body()?.source()
              // Requesting Long.MAX_VALUE bytes makes Okio buffer the whole body, so the buffer
              // read below holds the complete response.
              source?.request(java.lang.Long.MAX_VALUE)
              val readString = source?.buffer()?.readString(Charset.forName("UTF-8"))
              val jsonObject = JSONObject(readString)
              // Only errno 0 removes the row and file. Any other code, or a non-200 status, keeps
              // them for a later retry.
              if (jsonObject.has("errno") && jsonObject.getInt("errno") == 0) {
                // 从数据库中删除
                OrderPhotoDataBase.getInstance().getOrderPhotoDao(KFCKnightApplication.getInstance().applicationContext).delete(photo)
                // 删除文件
                File(photo.photoPath).delete()
              }
            }
          } catch (e: Exception) {
            // A null body gives a null string, which makes JSONObject throw. That is caught here,
            // and the row stays.
            Log.e(TAG, e.message, e)
          }
        }
      })
    } else {
      // Without a file there is nothing to upload, so the row is dropped and later polls stop
      // retrying it.
      Log.w(TAG, "photo: [${photo.serial}, ${photo.orderId}, ${photo.enterpriseGroup}, ${photo.enterpriseSubGroup}] not exist, delete")
      OrderPhotoDataBase.getInstance().getOrderPhotoDao(KFCKnightApplication.getInstance().applicationContext).delete(photo)
    }
  }

  fun startPolling() {
    // Stopping first means a repeated call leaves one poller under this id rather than two.
    stopPolling()
    // The interval argument 1000 * 60 * 15 is 900000 ms, which is fifteen minutes. Each tick runs
    // checkAndResend.
    PollingHelper.getInstance().startPolling(100556826, "", object : OnPollingListener {
      override fun onPolling(i: Int, s: String?) {
        this@OrderTakePhotoManager.checkAndResend()
      }
    }, 0, (1000 * 60 * 15).toLong())
  }

  fun stopPolling() {
    // Uses the same id as startPolling, so this cancels that poller.
    PollingHelper.getInstance().stopPolling(100556826)
  }

  /**
   * Passes every row still stored to send, whether its earlier upload failed or its file has since
   * disappeared.
   */
  private fun checkAndResend() {
    OrderPhotoDataBase.getInstance().getOrderPhotoDao(KFCKnightApplication.getInstance().applicationContext).apply {
      val all = getAll()
      all.forEach {
        this@OrderTakePhotoManager.send(it)
      }
    }
  }
}
