package com.pelverix.android.common.image.upload

import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.pelverix.android.common.image.upload.album.AlbumFragment
import com.pelverix.android.common.image.upload.camera.CameraFragment

class ImageUploaderFragment : Fragment() {

    /**
     * Only newInstance sets this and it is not put in the arguments, so a fragment recreated by
     * the system gets null and the camera screen gets no click handler.
     */
    private var mAdditionalMessageClickDelegate : (()->Unit)? = null

    var mDelegateRst: ((MutableList<String>) -> Unit)? = null

    var mMinPicNumber: Int = 1
    var mMaxPicNumber: Int = 0

    var mThemeColor: Int = 0xff00ff00.toInt()
    var mStatusBarHeightPx: Int = 0
    var mVisionSwitchEnable: Boolean = true

    //内部默认路径
    var mSavingPath: String? = null

    companion object {
        /**
         * 创建类
         */
        fun newInstance(
            primaryVision: PrimaryVision, delegateRst: (MutableList<String>) -> Unit, maxPicNumber: Int, minPicNumber: Int,
            themeColor: Int, additionalMessageClickDelegate : (()->Unit)? = null
            ,statusBarHeightPx: Int = 0,
            visionSwitchEnable: Boolean = true,
            savingPath : String? = null
        ): ImageUploaderFragment {
            return ImageUploaderFragment().apply {
                arguments = Bundle().apply {
                    putSerializable("primary_vision", primaryVision)
                    putInt(MAX_PIC_NUMBER, maxPicNumber)
                    putInt(MIN_PIC_NUMBER, minPicNumber)
                    putInt(THEME_COLOR,themeColor)
                    putInt(STATUS_BAR_HEIGHT,statusBarHeightPx)
                    putBoolean(VISION_SWITCH_ENABLE,visionSwitchEnable)
                    putString("saving_path",savingPath)
                }
                // Callbacks can't go in a Bundle, so they live only on this instance and are lost
                // when the system recreates the fragment.
                mDelegateRst = delegateRst
                mAdditionalMessageClickDelegate = additionalMessageClickDelegate
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_nximg_root, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // A missing or unreadable vision falls back to the camera screen.
        val primaryVisionT: PrimaryVision = arguments?.getSerializable("primary_vision") as? PrimaryVision
            ?: PrimaryVision.Camera
        //获取外部传入组件属性
        mMinPicNumber = arguments?.getInt(MIN_PIC_NUMBER,1) ?: 1
        // Without arguments the limits fall back to 1 and 5, but mMaxPicNumber's field default is
        // 0, so onViewCreated always overwrites it.
        mMaxPicNumber = arguments?.getInt(MAX_PIC_NUMBER,5) ?: 5
        mThemeColor = arguments?.getInt(THEME_COLOR,0xff00ff00.toInt()) ?: 0xff00ff00.toInt()
        mStatusBarHeightPx = arguments?.getInt(STATUS_BAR_HEIGHT, 0) ?: 0
        mVisionSwitchEnable = arguments?.getBoolean(VISION_SWITCH_ENABLE, true) ?: true
        mSavingPath = arguments?.getString("saving_path")
        if (childFragmentManager.findFragmentById(R.id.rootcontainerFl) != null) return
        when (primaryVisionT) {
            PrimaryVision.Camera -> loadRootFragment(CameraFragment.newInstance({ rst ->
                dealRstFrom(PictureSource.Camera, rst)
            }, mMaxPicNumber, mMinPicNumber, mThemeColor, mAdditionalMessageClickDelegate,mStatusBarHeightPx,mVisionSwitchEnable,mSavingPath))
            // The album screen gets no additional-message delegate and no saving path, so those
            // options only reach the camera screen.
            PrimaryVision.Album -> loadRootFragment(
                AlbumFragment.newInstance({ rst ->
                    dealRstFrom(PictureSource.Album, rst)
                }, mMaxPicNumber, mMinPicNumber, mThemeColor,mStatusBarHeightPx,mVisionSwitchEnable)
            )
        }
    }

    private fun loadRootFragment(fragment: AbsFunctionFragment) {
        // Commits allowing state loss, so the add can run after state is saved; the added child
        // may be dropped on restore.
        childFragmentManager.beginTransaction()
            .setCustomAnimations(R.anim.bottom_translate_in, R.anim.bottom_translate_out, R.anim.bottom_translate_in, R.anim.bottom_translate_out)
            .add(R.id.rootcontainerFl, fragment, fragment::class.java.name)
            .commitAllowingStateLoss()
    }

    fun pop() {
        fragmentManager?.popBackStack()
        // Pops the parent back stack and then removes this fragment, which also covers the case
        // where it was added without a back stack entry.
        fragmentManager?.beginTransaction()?.remove(this)?.commitAllowingStateLoss()
    }

    fun onKeyBackDown(): Boolean {
        // With an empty child back stack the whole uploader closes; otherwise only the top child,
        // found by its entry name used as tag, is popped.
        if (childFragmentManager.backStackEntryCount == 0) {
            pop()
        } else {
            val topFragmentEntry = childFragmentManager.getBackStackEntryAt(childFragmentManager.backStackEntryCount - 1)
            val fragment = childFragmentManager.findFragmentByTag(topFragmentEntry.name)
            (fragment as? AbsFunctionFragment)?.pop()
        }
        // Always true, so the host treats back as consumed even when the top child is not an
        // AbsFunctionFragment.
        return true
    }

    fun dealRstFrom(pictureSource: PictureSource, pictureList: List<String>) {
        // Closes the uploader before handing the list over; pictureSource is not used here.
        pop()
        mDelegateRst?.invoke(pictureList.toMutableList())
    }
}
