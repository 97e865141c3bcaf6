/*
 * Opens the album picker from the camera screen. A click builds an AlbumFragment with the camera
 * fragment's picture limits, theme colour, status bar height and saving directory, and starts it
 * through the camera fragment. The album result goes to the parent ImageUploaderFragment, tagged
 * as PictureSource.Album.
 */
package com.pelverix.android.common.image.upload.camera

import android.view.View
import com.pelverix.android.common.image.upload.ImageUploaderFragment
import com.pelverix.android.common.image.upload.PictureSource
import com.pelverix.android.common.image.upload.album.AlbumFragment

internal class AlbumOpenClickListener(private val cameraFragment: CameraFragment) : View.OnClickListener {

    override fun onClick(view: View?) {
        val albumFragment = AlbumFragment.newInstance({

            // If the camera fragment's parent is not an ImageUploaderFragment, the album result is
            // dropped.
            val fragment = cameraFragment.parentFragment
            (fragment as? ImageUploaderFragment)?.dealRstFrom(
                PictureSource.Album,
                it
            )

        },
            cameraFragment.mMaxPicNumber,
            cameraFragment.mMinPicNumber,
            cameraFragment.mThemeColor,
            cameraFragment.mStatusBarHeightPx, false,
            cameraFragment.mSavingDirPath
        )
        cameraFragment.start(albumFragment)
    }
}
