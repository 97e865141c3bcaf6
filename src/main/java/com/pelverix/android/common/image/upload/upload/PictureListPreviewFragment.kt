/*
 * Shows a list of image URIs as a swipeable preview with a "current/total" counter. newInstance
 * packs the start index, the list and a status-bar height into arguments. onViewCreated unpacks
 * them, moves the pager and title bar down when the height is non-zero, then attaches the inner
 * adapter and keeps curIdx and the counter in step with page changes. The adapter creates one
 * PictureFragment per entry. Its notifyDataSetChanged(delp) refreshes the pages after the shared
 * list has shrunk: pages before delp are kept, later ones are rebound to their new URI, and the
 * page past the end is dropped.
 */
package com.pelverix.android.common.image.upload.upload

import android.os.Bundle
import android.support.constraint.ConstraintLayout
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter
import android.support.v4.view.PagerAdapter
import android.support.v4.view.ViewPager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.pelverix.android.common.image.upload.R
import com.pelverix.android.common.image.upload.SealedUri
import com.pelverix.android.common.image.upload.UploadImageUtils
import com.pelverix.android.common.image.upload.dp2px
import com.pelverix.android.common.image.upload.requireView
import com.pelverix.android.common.image.upload.camera.PictureFragment

open class PictureListPreviewFragment : Fragment() {

    var curIdx = 0
    /**
     * Shared with the inner adapter, which reads its size and entries on every call.
     */
    var list: ArrayList<SealedUri> = ArrayList()

    companion object {
        // These bundle keys must match the ones read back in onViewCreated; a statusBarHeight of 0
        // leaves the layout margins untouched.
        fun newInstance(curIdx: Int, uriList: ArrayList<out SealedUri>, statusBarHeight: Int): PictureListPreviewFragment {
            val fragment = PictureListPreviewFragment()
            val bundle = Bundle()
            bundle.putInt("cur_idx", curIdx)
            bundle.putSerializable("uri_list", uriList)
            bundle.putInt("status_bar_height", statusBarHeight)
            fragment.arguments = bundle
            return fragment
        }
    }


    private var adapter: PictureListPreviewFragmentPagerAdapter? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_upload_preview, container, false)
    }

    /**
     * Pops the back stack and also removes this fragment in a separate commit.
     */
    open fun pop() {
        fragmentManager?.popBackStack()
        fragmentManager?.beginTransaction()?.remove(this)?.commit()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        curIdx = arguments?.getInt("cur_idx") ?: 0
        list = arguments?.getSerializable("uri_list") as? ArrayList<SealedUri> ?: ArrayList()
        val statusBarHeight = arguments?.getInt("status_bar_height",0)?:0
        // Both casts need a RelativeLayout parent; with 44dp at density 2 and a 48px bar, the
        // pager's top margin becomes 88 + 48 = 136px.
        if (statusBarHeight!=0){
            (requireView().findViewById<ViewPager>(R.id.viewpager).layoutParams as RelativeLayout.LayoutParams).topMargin = dp2px(requireContext(),44f) + statusBarHeight
            (requireView().findViewById<ConstraintLayout>(R.id.clTitleView).layoutParams as RelativeLayout.LayoutParams).topMargin = statusBarHeight
        }
        // With no entries the pager gets no adapter, and the back button and counter are never
        // wired up.
        if(list.isEmpty())
            return

        adapter = PictureListPreviewFragmentPagerAdapter(childFragmentManager)
        requireView().findViewById<ViewPager>(R.id.viewpager).adapter = adapter
        requireView().findViewById<ImageView>(R.id.ivDelete).visibility = View.INVISIBLE
        requireView().findViewById<ViewPager>(R.id.viewpager).offscreenPageLimit = 3
        // Set after the adapter so the pager opens on the requested page; the counter is
        // one-based, so curIdx 2 of 5 reads "3/5".
        requireView().findViewById<ViewPager>(R.id.viewpager).currentItem = curIdx

        requireView().findViewById<ImageView>(R.id.ivBack).setOnClickListener { pop() }
        requireView().findViewById<TextView>(R.id.tvNumberOf).text = "${curIdx + 1}/${list.size}"
        requireView().findViewById<ViewPager>(R.id.viewpager).addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {

            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            override fun onPageSelected(position: Int) {
                curIdx = position
                requireView().findViewById<TextView>(R.id.tvNumberOf).text = "${curIdx + 1}/${list.size}"
            }
        })
    }


    inner class PictureListPreviewFragmentPagerAdapter(val fragmentManager: FragmentManager) :FragmentPagerAdapter(fragmentManager) {
        var deletePosition:Int = 0
        /**
         * Captured in instantiateItem and used to build the page tag, so notifyDataSetChanged can
         * only find a page once at least one has been instantiated.
         */
        var containerId:Int=0

        override fun getItem(position: Int): Fragment {
            UploadImageUtils.d("adpter","getItem():newInstance:$position")
            return PictureFragment.newInstance(list[position].uri, position, ImageView.ScaleType.FIT_CENTER)
        }

        /**
         * Say there were 5 items, deletePosition is 2 and the list is down to 4. Pages 0 and 1 are
         * left alone, pages 2 and 3 are rebound to list[2] and list[3], and page 4 returns
         * POSITION_NONE so the pager destroys it.
         */
        override fun getItemPosition(`object`: Any): Int {
            val pfragment = `object` as PictureFragment
            val index = pfragment.position
            UploadImageUtils.d("adpter","deletePosition:${deletePosition}")
            //判断数据是否依然存在
            if(index < list.size){
                // 删除点之后为需要更新
                if(index<deletePosition){

                    UploadImageUtils.d("adpter","UNCHANGED no need to update ${pfragment.position}")
                }else{

                    UploadImageUtils.d("adpter","UNCHANGED update ${pfragment.position}")
                    pfragment.update(list[pfragment.position].uri)
                }
                // Keeping the existing instance is why pages at or after the deletion point are
                // updated in place above.
                return PagerAdapter.POSITION_UNCHANGED
            }else{
                UploadImageUtils.d("adpter","NONE ${pfragment.position}")
                return PagerAdapter.POSITION_NONE
            }

        }

        override fun getCount(): Int {
            return list.size
        }

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            containerId= container.id
            UploadImageUtils.d("adpter","instantiateItem:$position,android:switcher: + ${container.id} + : + $position,containerId:$containerId")
            return super.instantiateItem(container, position)

        }

        fun notifyDataSetChanged(delp:Int){
            //更新删除点位置
            deletePosition = delp
            //取得列表末尾之后位置上的fragment
            val imageView =fragmentManager.findFragmentByTag("android:switcher:$containerId:${list.size}")

            //刷新fragment重建，以便重新拿到位置position，这里需要删除fragment
            if (imageView != null) {
                // Looks up the page tagged for position list.size, which after one removal is the
                // former last page. Dropping it makes a later instantiateItem at that position
                // build a fresh PictureFragment instead of reusing the stale one.
                fragmentManager.beginTransaction().remove(imageView).commit()
            }
            // Runs the removal now so the base refresh below no longer sees the old fragment.
            fragmentManager.executePendingTransactions()
            super.notifyDataSetChanged()

            //父类刷新完了，也清理完了，就剩这里再刷新下按钮了
            if(delp<list.size){
                // Skipped when delp is not below list.size; curIdx itself is not adjusted here.
                requireView().findViewById<TextView>(R.id.tvNumberOf).text = "${curIdx + 1}/${list.size}"
            }
        }
    }
}
