/*
 * Scans the device's external image store on a worker thread and groups the rows by album. Each
 * row goes into an all-images bucket keyed by AlbumType(allImagesName, ""). It also goes into a
 * bucket keyed by its parent directory. The LinkedHashMap passed in is filled in place and handed
 * to the callback on the UI thread. Rows are queried by DATE_TAKEN descending, so the first entry
 * of each list is the most recent photo.
 */
package com.pelverix.android.common.image.upload.camera

import android.database.Cursor
import android.net.Uri
import android.provider.MediaStore
import com.pelverix.android.common.image.upload.R
import com.pelverix.android.common.image.upload.album.AlbumImageThumbnailModel
import com.pelverix.android.common.image.upload.album.AlbumType
import java.io.File

internal class AllPhotoInfoTask(
    private val fragment: CameraFragment,
    private val allPhotosTemp: LinkedHashMap<AlbumType, ArrayList<AlbumImageThumbnailModel>>,
    private val callback: (LinkedHashMap<AlbumType, ArrayList<AlbumImageThumbnailModel>>) -> Unit
) : Runnable {

    // Read on the caller's thread: the fragment may be detached before run() reaches it.
    private val allImagesName = fragment.getString(R.string.all_images)

    override fun run() {
        val MEDIA_EXTERNAL_CONTENT_URI = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
        val projection = arrayOf(
            MediaStore.Images.Media._ID,
            MediaStore.Images.Media.DATA,
            MediaStore.Images.Media.SIZE,
            MediaStore.Images.Media.DISPLAY_NAME,
            MediaStore.Images.Media.DATE_TAKEN
        )

        // The query runs only while the fragment has an activity. Otherwise cursor is null and the
        // map holds just the empty all-images list.
        val cursor: Cursor? = run with@{
            fragment.activity?.takeIf { it.contentResolver != null }?.let {
                return@with it.contentResolver.query(
                    MEDIA_EXTERNAL_CONTENT_URI,
                    projection, null, null, MediaStore.Images.Media.DATE_TAKEN + " DESC"
                )
            }
            null
        }

        val allPhotosList = ArrayList<AlbumImageThumbnailModel>()
        // Inserted before the scan, so the all-images bucket is the map's first key, ahead of
        // every directory bucket.
        allPhotosTemp[AlbumType(allImagesName, "")] = allPhotosList

        cursor?.run {
            while (moveToNext()) {
                val id = getInt(getColumnIndex(MediaStore.Images.Media._ID))
                val path = getString(getColumnIndex(MediaStore.Images.Media.DATA))
                val size = getInt(getColumnIndex(MediaStore.Images.Media.SIZE)) / 1024
                val name = getString(getColumnIndex(MediaStore.Images.Media.DISPLAY_NAME))
                val imageUri = Uri.withAppendedPath(MEDIA_EXTERNAL_CONTENT_URI, "$id")

                val parentDir: String? = File(path).parentFile?.absolutePath

                allPhotosList.add(AlbumImageThumbnailModel(id, id, path, imageUri))

                if (parentDir != null) {
                    // The album name is the last segment of the parent directory, so
                    // /sdcard/DCIM/Camera gives Camera. The full directory path goes into the key
                    // as well.
                    val albumName = parentDir.split("/").last()
                    val type = AlbumType(albumName, parentDir)
                    // Each bucket gets its own model instance for the row rather than sharing the
                    // one added to allPhotosList.
                    if (allPhotosTemp.containsKey(type)) {
                        allPhotosTemp[type]?.add(AlbumImageThumbnailModel(id, id, path, imageUri))
                    } else {
                        val albumList = ArrayList<AlbumImageThumbnailModel>()
                        albumList.add(AlbumImageThumbnailModel(id, id, path, imageUri))
                        allPhotosTemp[type] = albumList
                    }
                }
            }
            close()
        }

        // The callback is skipped if the fragment or its view is gone by the time the scan finishes.
        fragment.activity?.runOnUiThread {
            if (fragment.view != null) {
                callback(allPhotosTemp)
            }
        }
    }
}
