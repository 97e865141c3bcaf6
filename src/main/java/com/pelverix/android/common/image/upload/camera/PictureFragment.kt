package com.pelverix.android.common.image.upload.camera

import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.bumptech.glide.Glide

/**
 * One picture of a preview pager: a local path or a URL, shown with the given scale type.
 */
class PictureFragment : Fragment() {

    /** The page this fragment stands at; the pager adapters map it back to their lists. */
    val position: Int
        get() = arguments?.getInt("position") ?: 0

    companion object {
        /**
         * Every value travels in the arguments bundle, so a page the system recreates can rebuild
         * itself from it.
         */
        fun newInstance(uri: String, position: Int, scaleType: ImageView.ScaleType): PictureFragment {
            return PictureFragment().apply {
                arguments = Bundle().apply {
                    putString("uri", uri)
                    putInt("position", position)
                    putSerializable("scale_type", scaleType)
                }
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return ImageView(inflater.context).apply {
            // A missing or wrongly typed scale type falls back to FIT_CENTER.
            scaleType = arguments?.getSerializable("scale_type") as? ImageView.ScaleType ?: ImageView.ScaleType.FIT_CENTER
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // With no uri the page stays empty.
        update(arguments?.getString("uri") ?: return)
    }

    /** Shows another picture in this page, e.g. the one that moved into it after a delete. */
    fun update(uri: String) {
        // Writing the uri back means a recreated page shows this picture, not its first one. The
        // load is skipped while there is no ImageView.
        arguments?.putString("uri", uri)
        (view as? ImageView)?.let { Glide.with(this).load(uri).into(it) }
    }
}
