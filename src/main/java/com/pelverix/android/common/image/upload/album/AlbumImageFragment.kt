/*
 * Shows one album image through Glide, loaded from the model's Uri. The model arrives in arguments
 * as a Serializable, while the click listener is a plain field set by newInstance.
 */
package com.pelverix.android.common.image.upload.album

import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.pelverix.android.common.image.upload.R

class AlbumImageFragment : Fragment() {
    var onItemClickListener: (() -> Unit)? = null
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_album_image, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Nothing is shown or made clickable when the argument is missing or is not an
        // AlbumImageThumbnailModel.
        arguments?.get("image_model").let {
            if (it is AlbumImageThumbnailModel) {
                view.findViewById<ImageView>(R.id.imageIv).apply {
                    setOnClickListener { onItemClickListener?.invoke() }
                }
                Glide.with(this).asBitmap().load(it.uri).into(view.findViewById<ImageView>(R.id.imageIv))
            }
        }
    }

    companion object {
        fun newInstance(albumImageThumbnailModel: AlbumImageThumbnailModel,
                        onItemClickListener: (() -> Unit)? = null): AlbumImageFragment {
            val albumImageFragment = AlbumImageFragment()
            val bundle = Bundle()
            bundle.putSerializable("image_model", albumImageThumbnailModel)
            albumImageFragment.arguments = bundle
            // The listener is not stored in the bundle, so a fragment recreated from saved state
            // has no click handling.
            albumImageFragment.onItemClickListener = onItemClickListener
            return albumImageFragment
        }
    }

}
