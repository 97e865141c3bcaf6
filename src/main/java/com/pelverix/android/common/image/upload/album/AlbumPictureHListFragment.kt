/*
 * Shows a full-screen pager over the images in an album with a horizontal strip of thumbnails for
 * the images currently chosen, and lets the user add or remove the shown image from that chosen
 * list. All inputs arrive through the arguments bundle built by newInstance, plus two callbacks
 * set directly on the instance. The pager's page changes drive the checkbox, thumbnail focus and
 * confirm button. Tapping a thumbnail moves the pager. imageList and chosenList are shared state
 * that every handler reads, and chosenList is what the confirm and back callbacks receive.
 */
package com.pelverix.android.common.image.upload.album

import android.content.Context
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter
import android.support.v4.view.ViewPager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import com.bumptech.glide.Glide
import com.pelverix.android.common.image.upload.AbsFunctionFragment
import com.pelverix.android.common.image.upload.R
import com.pelverix.android.common.image.upload.dp2px
import com.pelverix.android.common.image.upload.view.SmallPicView
import com.pelverix.android.common.ui.toast.kotlin.ToastTypeNormal
import com.pelverix.android.common.ui.toast.kotlin.YMToast
import kotlinx.android.synthetic.main.fragment_album_picture_horizontal_list.*

class AlbumPictureHListFragment : AbsFunctionFragment() {
    override fun onCreateView(inflater: LayoutInflater, parent: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_album_picture_horizontal_list, parent, false)
    }

    companion object {

        /**
         * The two callbacks are stored as fields rather than in the bundle, so a fragment that the
         * system recreates from its arguments alone comes back with both callbacks null.
         */
        fun newInstance(
            curImagePosition: Int,
            curPhotosList: ArrayList<AlbumImageThumbnailModel>,
            chosenList: ArrayList<AlbumImageThumbnailModel>,
            max: Int,
            min: Int = 1,
            themeColor: Int,
            statusBarHeight: Int,
            delegateBackClick: ((List<AlbumImageThumbnailModel>) -> Unit)? = null,
            delegateConfirm: ((List<AlbumImageThumbnailModel>) -> Unit)? = null
        ): AlbumPictureHListFragment {
            val fragment = AlbumPictureHListFragment()
            val args = Bundle()
            args.putInt("cur_image_position", curImagePosition)
            args.putSerializable("image_list", curPhotosList)
            args.putSerializable("chosen_list", chosenList)
            args.putInt("theme_color", themeColor)
            args.putInt("status_bar_height", statusBarHeight)
            args.putInt("max", max)
            args.putInt("min", min)
            fragment.arguments = args
            fragment.delegateBackClick = delegateBackClick
            fragment.delegateConfirm = delegateConfirm
            return fragment
        }
    }

    // Called from pop with the chosen list as it stands when the user leaves.
    private var delegateBackClick: ((List<AlbumImageThumbnailModel>) -> Unit)? = null
    private var delegateConfirm: ((List<AlbumImageThumbnailModel>) -> Unit)? = null
    private var themeColor: Int = 0
    private var statusBarHeight: Int = 0
    private var max: Int = 1
    private var min: Int = 1
    // Index into imageList of the page currently shown. It is updated by onPageSelected and read
    // by the checkbox handler.
    private var curPositionInAlbumList: Int = 0
    private lateinit var imageList: ArrayList<AlbumImageThumbnailModel>
    private lateinit var chosenList: ArrayList<AlbumImageThumbnailModel>

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

        // A missing or wrongly typed argument falls back to an empty list, which makes this method
        // return before any view is wired.
        this.imageList = arguments?.getSerializable("image_list") as? ArrayList<AlbumImageThumbnailModel> ?: ArrayList()
        if (this.imageList.isNullOrEmpty()) {
            return
        }
        val curImagePosition = arguments?.getInt("cur_image_position", 0) ?: 0
        this.chosenList = arguments?.getSerializable("chosen_list") as? ArrayList<AlbumImageThumbnailModel> ?: ArrayList()
        this.themeColor = arguments?.getInt("theme_color") ?: 0
        this.statusBarHeight = arguments?.getInt("status_bar_height") ?: 0
        this.max = arguments?.getInt("max", 1) ?: 1
        this.min = arguments?.getInt("min", 1) ?: 1

        clTopPan.setPadding(0, statusBarHeight, 0, 0)

        thumbnailRv.layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
        thumbnailRv.adapter = object : RecyclerView.Adapter<AlbumPictureHListViewHolder>() {
            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AlbumPictureHListViewHolder {
                val context = parent.context
                return AlbumPictureHListViewHolder(generateSmallPicView(context))
            }

            // The strip lists only chosen images, not the whole album.
            override fun getItemCount(): Int = chosenList.size

            override fun onBindViewHolder(holder: AlbumPictureHListViewHolder, position: Int) {
                val albumImageThumbnailModel = chosenList[position]
                holder.update(albumImageThumbnailModel)
                holder.itemView.setOnClickListener {
                    // Maps the tapped chosen image to its index in the album by image_id and moves
                    // the pager there. The resulting onPageSelected then refreshes the focus
                    // highlight.
                    val position = findPositionInAlbumList(chosenList[position])
                    albumViewPager.currentItem = position
                }
            }

        }

        // Pager setup is posted to run later on the UI thread rather than inline.
        thumbnailRv.post {
            albumViewPager.adapter = AlbumImagePagerAdapter(childFragmentManager).apply {
                // A tap on any image toggles the top and bottom panels independently, so tapping
                // once hides both and tapping again shows both.
                onItemClickListener = {
                    if (clTopPan.visibility == View.VISIBLE) {
                        clTopPan.visibility = View.INVISIBLE
                    } else {
                        clTopPan.visibility = View.VISIBLE
                    }
                    if (clBottomPan.visibility == View.VISIBLE) {
                        clBottomPan.visibility = View.INVISIBLE
                    } else {
                        clBottomPan.visibility = View.VISIBLE
                    }
                }
            }
            albumViewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                override fun onPageScrollStateChanged(state: Int) {
                }

                override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                }

                override fun onPageSelected(position: Int) {
                    curPositionInAlbumList = position
                    // Gives -1 when the shown image is not chosen, which unchecks the box and
                    // clears every thumbnail's focus.
                    val choselPosition = findPositionInChosenList(imageList[curPositionInAlbumList])
                    updateCheckBox(choselPosition != -1)
                    updateChosenListUI(choselPosition)
                    updateCommitBtn()

                }
            })

            // The listener is registered first so that jumping to a non-zero start position fires
            // onPageSelected.
            albumViewPager.currentItem = curImagePosition

            // Selecting page 0 when it is already current does not fire onPageSelected, so the
            // same refresh is run by hand here.
            if (curImagePosition == 0) {
                val choselPosition = findPositionInChosenList(imageList[curImagePosition])
                updateCheckBox(choselPosition != -1)
                updateChosenListUI(choselPosition)
                updateCommitBtn()
            }

        }
        //完成按钮
        commitBtnTv.setOnClickListener {
            delegateConfirm?.invoke(chosenList)
        }

        //返回按钮
        closeIv.setOnClickListener {
            pop()
        }

        //复选框
        selectorIv.setOnClickListener {
            // A checked box removes the current image. An unchecked one adds it only while fewer
            // than max are chosen; with max 9 and 9 chosen, a toast appears instead.
            if (selectorIv.isSelected) {
                removeFromChosenList(curPositionInAlbumList)
                selectorIv.isSelected = false
            } else {
                if (chosenList.size < max) {
                    appendToChosenList(curPositionInAlbumList)
                    selectorIv.isSelected = true
                } else {
                    YMToast.showToast(ToastTypeNormal(), "${getString(R.string.max_select)}${max}${getString(R.string.photos)}")
                }
            }
            updateCommitBtn()
        }
    }

    // Reports the chosen list to the back callback before the fragment is removed.
    override fun pop() {
        delegateBackClick?.invoke(this.chosenList)
        super.pop()
    }

    private fun updateCommitBtn() {
        // The button is enabled only for 1 to max selections. For example, 3 chosen with max 9
        // shows the label followed by "（3/9）", while 0 chosen shows the plain label at half
        // opacity.
        if (this.chosenList.size !in 1..this.max) {
            commitBtnTv.isEnabled = false
            commitBtnTv.alpha = 0.5F
            commitBtnTv.text = getString(R.string.confirm)
        } else {
            commitBtnTv.isEnabled = true
            commitBtnTv.alpha = 1F
            commitBtnTv.text = "${getString(R.string.confirm)}（${this.chosenList.size}/${this.max}）"
        }
    }

    private fun updateCheckBox(select: Boolean) {
        selectorIv.isSelected = select
    }

    // Exactly one thumbnail keeps focus at most. If chosen is [A, B, C] and the page shows B,
    // position 1 marks only B.
    private fun updateChosenListUI(position: Int) {
        this.chosenList.forEach { it.isFocus = false }
        if (position != -1) {
            chosenList[position].isFocus = true
        }
        thumbnailRv.adapter!!.notifyDataSetChanged()
    }

    // Matches by image_id rather than by reference, since the chosen list may hold different model
    // objects for the same image.
    private fun findPositionInAlbumList(albumImageThumbnailModel: AlbumImageThumbnailModel): Int {
        this.imageList.forEachIndexed { index, model ->
            if (model.image_id == albumImageThumbnailModel.image_id) {
                return index
            }
        }
        return -1
    }

    // Returns the first index whose image_id matches, or -1 if there is none.
    private fun findPositionInChosenList(albumImageThumbnailModel: AlbumImageThumbnailModel): Int {
        this.chosenList.forEachIndexed { index, model ->
            if (model.image_id == albumImageThumbnailModel.image_id) {
                return index
            }
        }
        return -1
    }

    private fun removeFromChosenList(curPositionInAlbumList: Int) {
        // Looks the entry up by image_id, because chosen order differs from album order.
        val chosenPosition = findPositionInChosenList(imageList[curPositionInAlbumList])
        chosenList.removeAt(chosenPosition)
        (thumbnailRv.adapter as RecyclerView.Adapter<*>).notifyDataSetChanged()
    }

    // The appended entry is the same model object held in imageList, so its isFocus flag is shared
    // by both lists.
    private fun appendToChosenList(curPositionInAlbumList: Int) {
        this.chosenList.forEach { it.isFocus = false }
        imageList[curPositionInAlbumList].isFocus = true
        chosenList.add(imageList[curPositionInAlbumList])
        (thumbnailRv.adapter as RecyclerView.Adapter<*>).notifyDataSetChanged()
    }

    // Builds one AlbumImageFragment per album position and passes it the panel-toggle listener.
    inner class AlbumImagePagerAdapter constructor(fm: FragmentManager) : FragmentPagerAdapter(fm) {
        /**
         * Set inside apply when the adapter is created, so it is already in place when getItem
         * first builds a page.
         */
        var onItemClickListener: (() -> Unit)? = null

        override fun getItem(position: Int): Fragment {
            return AlbumImageFragment.newInstance(imageList[position], onItemClickListener)
        }

        override fun getCount(): Int = imageList.size
    }

    inner class AlbumPictureHListViewHolder(itemView: SmallPicView) : RecyclerView.ViewHolder(itemView) {
        fun update(albumImageThumbnailModel: AlbumImageThumbnailModel) {
            // Loads the thumbnail as a bitmap through Glide, tied to this fragment's lifecycle. It
            // then draws the focus mark from isFocus.
            Glide.with(this@AlbumPictureHListFragment)
                .asBitmap()
                .load(albumImageThumbnailModel.uri)
                .into(itemView as SmallPicView)
            (itemView as SmallPicView).showSelect(albumImageThumbnailModel.isFocus)
        }
    }

    // Each thumbnail is a 50dp square with 5dp margins on both sides, cropped to fill, and tinted
    // by themeColor.
    private fun generateSmallPicView(context: Context): SmallPicView {
        return SmallPicView(context, themeColor).apply {
            layoutParams = LinearLayout.LayoutParams(dp2px(context, 50f), dp2px(context, 50f)).apply {
                marginStart = dp2px(context, 5f)
                marginEnd = dp2px(context, 5f)
            }
            scaleType = ImageView.ScaleType.CENTER_CROP
            this.isLongClickable = true
        }
    }

}
