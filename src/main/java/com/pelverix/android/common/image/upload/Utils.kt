/*
 * Shared helpers for the image upload module: dp-to-pixel conversion, resource lookups, choosing
 * and creating a folder for saved pictures, and reading and writing image files. getIDCardFileDir
 * picks external storage only when isSdcardWriteable reports it mounted, writable and above
 * BASE_FREE_STORAGE_SIZE free. Otherwise it falls back to the app's internal files directory, and
 * getOutputMediaFile and bytes2File both build their paths on that choice. fileToBytes and
 * bytes2File report I/O failure by returning null rather than throwing.
 */
package com.pelverix.android.common.image.upload

import android.content.Context
import android.support.v4.app.Fragment
import android.view.View
import android.graphics.Bitmap
import android.graphics.Point
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Environment
import android.provider.MediaStore
import android.util.DisplayMetrics
import android.view.WindowManager
import com.pelverix.android.common.wrapper.kotlin.utils.StatusBarHelper
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException

/**
 * 1024 * 1024 * 10 = 10,485,760 bytes; external storage whose free space is not above this is
 * treated as unusable by isSdcardWriteable.
 */
val BASE_FREE_STORAGE_SIZE: Int = 1024 * 1024 * 10
val FILE_PATH_IDCARD = "/yumc/lib_support/pics"
/**
 * Adding 0.5 before truncating rounds positive values to the nearest pixel, e.g. 10dp at density
 * 2.75 gives 27.5 + 0.5 = 28.0, so 28.
 */
fun dp2px(context: Context, dp: Float): Int {
    return (dp * context.resources.displayMetrics.density + 0.5f).toInt()
}

/**
 * Several display measurements are logged side by side, but the result is always heightPixels from
 * getMetrics.
 */
fun getScreenHeight(context: Context): Int {
    val wm = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
    val displayMetrics = DisplayMetrics()
    wm.defaultDisplay.getMetrics(displayMetrics)
    UploadImageUtils.e("getScreenHeight", "Metrics:${displayMetrics.heightPixels}")
    var rect = Rect()
    wm.defaultDisplay.getRectSize(rect)
    UploadImageUtils.e("getScreenHeight", "RectSize:${rect.height()}")
    var size = Point()
    wm.defaultDisplay.getRealSize(size)
    UploadImageUtils.e("getScreenHeight", "RealSize:${size.y}")
    UploadImageUtils.e("getScreenHeight", "StatusbarHeight:${StatusBarHelper.getStatusbarHeight(context)}")
    val realMetrics = DisplayMetrics()
    wm.defaultDisplay.getRealMetrics(realMetrics)
    UploadImageUtils.e("getScreenHeight", "RealMetrics:${realMetrics.heightPixels}")
    return displayMetrics.heightPixels
}


fun getDrawable(context: Context, drawableId: Int): Drawable {
    return context.resources.getDrawable(drawableId)
}


fun getColor(context: Context, resource: Int): Int {
    return context.resources.getColor(resource)
}

/**
 * The mkdirs result is not checked here, so bytes2File checks the directory again before writing
 * into it.
 */
fun getIDCardFileDir(context: Context): String {
    val filePath = if (isSdcardWriteable()) getExternalFileDir() + FILE_PATH_IDCARD else getInternalFilesDir(context) + FILE_PATH_IDCARD
    val uploadDir = File(filePath)
    if (!uploadDir.exists()) uploadDir.mkdirs()
    return filePath
}

fun getInternalFilesDir(context: Context): String {
    // Gives an empty string when filesDir is null.
    return context.filesDir?.absolutePath ?: ""
}

fun getExternalFileDir(): String {
    return Environment.getExternalStorageDirectory()?.absolutePath ?: ""
}

/**
 * 判断SDCard是否可用
 */
fun isSdcardWriteable(): Boolean {
    // All three conditions must hold: media mounted, the storage root writable, and free space
    // strictly greater than BASE_FREE_STORAGE_SIZE.
    val hasSDCard = Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED
    if (!hasSDCard) {
        return false
    }
    val path = Environment.getExternalStorageDirectory() ?: return false
    return if (!path.canWrite()) {
        false
    } else path.freeSpace > BASE_FREE_STORAGE_SIZE

}


/**
 * 根据Uri获取真实相片路径
 */
fun getRealPathFromContentURI(context: Context, contentUri: Uri): String? {
    var result: String? = null
    // Only the DATA column is requested; the result stays null when the cursor is null or has no
    // rows, and only the first row is read.
    val cursor = context.contentResolver.query(contentUri, arrayOf(MediaStore.Images.ImageColumns.DATA), null, null, null)
    if (cursor != null) {
        if (cursor.moveToFirst()) {
            val idx = cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DATA)
            result = cursor.getString(idx)
        }
    }
    cursor?.close()
    return result
}


/**
 * Create a file in the ID card directory for saving media
 */
fun getOutputMediaFile(context: Context, filename: String): File {

    val filePath = getIDCardFileDir(context)
    // Create the storage directory if it does not exist
    File(filePath).apply {
        if (!exists()) {
            mkdirs()
        }
        // Only a path is built; nothing is created on disk for the file itself.
        return File(filePath + File.separator + filename)
    }

}

/**
 * Writes the bitmap as JPEG at quality 100 to dirPath/filenamepath. Null is returned only when the
 * directory cannot be made; on a write error, or when bitmap is null, the File is still returned,
 * so a returned File does not prove the image was written.
 */
fun saveBitmapAsFile(dirPath: String, filenamepath: String, bitmap: Bitmap?): File? {
    val file: File
    val dir = File(dirPath)
    if (!(dir.exists() || dir.mkdirs())) {
        return null
    }
    file = File(dirPath + "/" + filenamepath)
    var fos: FileOutputStream? = null
    try {
        fos = FileOutputStream(file)
        bitmap?.apply {
            compress(Bitmap.CompressFormat.JPEG, 100, fos)
        }
        fos.flush()
        fos.close()
    } catch (e: FileNotFoundException) {
        e.printStackTrace()
    } catch (e: IOException) {
        e.printStackTrace()
    } finally {
        fos?.close()
    }

    return file
}


/**
 * Reads the whole file into memory in 1024-byte chunks; returns null if the file cannot be opened
 * or read. Both streams are closed in finally, bos before fis, with close errors ignored.
 */
fun fileToBytes(filePath: String): ByteArray? {
    var bytes: ByteArray? = null
    val file = File(filePath)
    var fis: FileInputStream? = null
    var bos: ByteArrayOutputStream? = null
    try {
        fis = FileInputStream(file)
        bos = ByteArrayOutputStream()
        val buffer = ByteArray(1024)
        var len = fis.read(buffer)
        // read returns -1 at end of stream; any other value is the count of valid bytes in buffer
        // to copy.
        while (len != -1) {
            bos.write(buffer, 0, len)
            len = fis.read(buffer)
        }
        bytes = bos.toByteArray()
    } catch (e: FileNotFoundException) {
        // bytes stays null
    } catch (e: IOException) {
        // bytes stays null
    } finally {
        try {
            bos?.close()
        } catch (e: IOException) {
        } finally {
            try {
                fis?.close()
            } catch (e: IOException) {
            }
        }
    }
    return bytes
}

//
// byte[] 转 file
//
fun bytes2File(context: Context, filename: String, data: ByteArray): File? {
    // Writes data to the picture folder as filename + ".jpeg", whatever the bytes contain; returns
    // null if the folder cannot be made or the write throws.
    var targetFile: File?
    val filePath = getIDCardFileDir(context)
    val dir = File(filePath)
    if (!(dir.exists() || dir.mkdirs())) {
        return null
    }
    targetFile = File(filePath + "/" + filename + ".jpeg")
    try {
        val fos = FileOutputStream(targetFile)
        fos.write(data)
        fos.close()
    } catch (e: FileNotFoundException) {
        targetFile = null
        e.printStackTrace()
    } catch (e: IOException) {
        targetFile = null
        e.printStackTrace()
    }

    return targetFile
}

/**
 * Lets any Number be passed, e.g. context.dp2px(16) converts the Int to 16f before calling the
 * Float version.
 */
fun Context.dp2px(dp: Number): Int = dp2px(this, dp.toFloat())

/** The view, which must have been created (Fragment.requireView of later support libraries). */
fun Fragment.requireView(): View = view ?: throw IllegalStateException("Fragment $this did not return a View from onCreateView")
