/*
 * Shows a dialog pinned to the bottom of the screen with up to four scroll wheels, and hands the
 * chosen items to a callback that takes four nullable values. Builder copies every option into a
 * new instance. The fragment framework then calls onCreateDialog, which runs build to inflate the
 * layout, style the buttons, show the requested wheels and attach listeners. The first item of the
 * first list picks one of two modes. In linked mode each wheel lists the children of the item on
 * the wheel before it, and the current* fields track that chain. In unlinked mode every wheel
 * shows its own separate list. OK reads the selection the way the mode needs, calls the callback
 * and dismisses. show and dismiss find the fragment through the host activity's fragment manager
 * by a tag unique to each instance.
 */
package com.evrario.kfc.knight.widget.pickerview.views

import android.app.Dialog
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentActivity
import android.support.v4.app.FragmentTransaction
import android.support.v4.content.ContextCompat
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.evrario.kfc.knight.R
import com.evrario.kfc.knight.widget.pickerview.adapters.PickerAdapter
import com.evrario.kfc.knight.widget.pickerview.assist.WheelView
import com.evrario.kfc.knight.widget.pickerview.assist.dp2px
import com.evrario.kfc.knight.widget.pickerview.listeners.OnWheelChangedListener
import com.evrario.kfc.knight.widget.pickerview.listeners.OnWheelScrollListener

/**
 * Create it through Builder: the no-arg constructor leaves hostedActivity null and every option at
 * its default, so show would return without adding anything.
 */
class PickerView<T : PickerModel>() : DialogFragment() {
    //用来标记 DialogFragment
    private val randomTag = "PickerViewDiaLogFragment" + Math.random()

    //承载的 Activity
    private var hostedActivity: FragmentActivity? = null
    /**
     * self data
     */
    private lateinit var tvTitle: TextView
    /**
     * All these views are bound in build from the inflated layout. Being lateinit, they throw if
     * read before onCreateDialog has run.
     */
    private lateinit var tvCancel: TextView
    private lateinit var tvOk: TextView
    private lateinit var ivCancel: ImageView
    private lateinit var ivOk: ImageView
    private lateinit var viewContainerLl: LinearLayout
    private lateinit var wvOne: WheelView
    private lateinit var wvTwo: WheelView
    private lateinit var wvThree: WheelView
    private lateinit var wvFour: WheelView
    /**
     * In linked mode these adapters are replaced each time an upper wheel changes. The listeners
     * therefore read them through these fields and never keep their own copy.
     */
    private var mWvOneAdapter: PickerAdapter<T>? = null
    private var mWvTwoAdapter: PickerAdapter<T>? = null
    private var mWvThreeAdapter: PickerAdapter<T>? = null
    private var mWvFourAdapter: PickerAdapter<T>? = null

    /**
     * user config data
     */
    private var result: ((T?, T?, T?, T?) -> Unit)? = null
    private var title: CharSequence = ""
    /**
     * 0 hides every wheel, and 1 to 3 show that many of the first wheels. Any other value,
     * negative included, shows all four.
     */
    private var wheelCount: Int = 0
    /**
     * These are color resource ids, turned into real colors through ContextCompat in build and
     * inside PickerAdapter. They are not raw color values.
     */
    private var okButtonColor: Int = R.color.color_2F74D6
    private var titleColor: Int = R.color.color_333333
    private var selectedColor = R.color.color_333333
    private var unselectedColor = R.color.color_333333
    private var isTitleRounded = false
    private var isSupportCancel: Boolean = true
    private var isSupportCyclic = false
    /**
     * Container height in dp. 0 keeps the height from the layout. Builder always passes a non-null
     * value.
     */
    private var viewHeight: Float? = 0.0f
    private var showButtonIcon: Boolean = false
    /**
     * One list per wheel, in wheel order. In linked mode only data[0] is read; the lower wheels
     * come from each item's child list.
     */
    private var data: Array<out List<T>?> = arrayOf()

    /**
     * linked picker data
     */
    private var pickerModel: String = ""
    /**
     * The current* fields form a chain in which each one points into the child list of the one
     * above. In linked mode ensureClick reports exactly these.
     */
    private var currentWvOne: T? = null  // 第一滚轮当前显示的实体
    /**
     * These backing lists are handed to the adapters. The init*Data methods clear and refill them
     * in place.
     */
    private var wvOneData: ArrayList<T> = ArrayList() // 第一滚轮数据集合（关联的）
    private var currentWvTwo: T? = null  // 第二滚轮当前显示的实体
    private var wvTwoData: ArrayList<T> = ArrayList()    // 第二滚轮数据集合（关联的）
    private var currentWvThree: T? = null    // 第三滚轮当前显示的实体
    private var wvThreeData: ArrayList<T> = ArrayList()  // 第三滚轮数据集合（关联的）
    private var currentWvFour: T? = null    // 第四滚轮当前显示的实体
    private var wvFourData: ArrayList<T> = ArrayList() // 第四滚轮数据集合（关联的）

    /**
     * 获取第一滚轮当前显示index
     */
    private fun getCurrentWvOneIndex(): Int {
        // Returns the position of currentWvOne in the first list, or 0 when data[0] is null.
        return data[0]?.indexOf(currentWvOne) ?: 0
    }

    /**
     * 获取第二滚轮当前显示index
     */
    private fun getCurrentWvTwoIndex(): Int {
        // Searches the child list of the first wheel's item, so currentWvOne must already be set.
        // Gives 0 when that item or its child list is null. Both casts expect linked-mode items.
        return (currentWvOne as LinkedPickerModel?)?.child?.indexOf(currentWvTwo as LinkedPickerModel?) ?: 0
    }

    /**
     * 获取第三滚轮当前显示index
     */
    private fun getCurrentWvThreeIndex(): Int {
        // Same lookup one level down: finds currentWvThree among the children of currentWvTwo.
        return (currentWvTwo as LinkedPickerModel?)?.child?.indexOf(currentWvThree as LinkedPickerModel?) ?: 0
    }

    /**
     * 获取第四滚轮当前显示index
     */
    private fun getCurrentWvFourIndex(): Int {
        // Same lookup at the last level: finds currentWvFour among the children of currentWvThree.
        return (currentWvThree as LinkedPickerModel?)?.child?.indexOf(currentWvFour as LinkedPickerModel?) ?: 0
    }


    /**
     * The framework calls this when the fragment needs its dialog. So views, adapters and
     * listeners are all created here, after Builder has filled in the options.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return build()
    }

    /**
     * make the PickerView Dialog
     */
    fun build(): Dialog {

        // Inflates with the fragment's activity as context, so build has to run while the fragment
        // is attached.
        val view = View.inflate(activity, R.layout.fragment_wheel, null)
        tvTitle = view.findViewById(R.id.tvTitle)
        tvCancel = view.findViewById(R.id.tvCancel)
        ivCancel = view.findViewById(R.id.ivCancel)
        ivOk = view.findViewById(R.id.ivOk)
        tvOk = view.findViewById(R.id.tvOk)
        viewContainerLl = view.findViewById(R.id.containerLl)
        wvOne = view.findViewById(R.id.wv_one)
        wvTwo = view.findViewById(R.id.wv_two)
        wvThree = view.findViewById(R.id.wv_three)
        wvFour = view.findViewById(R.id.wv_four)

        tvTitle.text = title
        // Only a non-zero height overrides the container. dp2px converts dp to pixels with the
        // context, and with no context the height becomes 0.
        if ( viewHeight != 0f ){
            val params = viewContainerLl.layoutParams
            params.height = context?.let { dp2px(it, viewHeight?:0f ) }?:0
            viewContainerLl.layoutParams = params
        }

        // context!! throws if the fragment is not attached. It needs a context because the color
        // fields are resource ids.
        tvOk.setTextColor(ContextCompat.getColor(context!!, okButtonColor))
        tvTitle.setTextColor(ContextCompat.getColor(context!!,titleColor))

        // The rounded drawable replaces the background of the whole container, not only the title
        // row.
        if ( isTitleRounded ){
            viewContainerLl.background= ContextCompat.getDrawable(context!!,R.drawable.bg_pickview_title_radius)
        }

        // Text buttons and icon buttons exclude each other. In the pair that is shown, OK always
        // stays visible and the cancel control follows isSupportCancel.
        if ( showButtonIcon ){
            tvCancel.visibility = View.GONE
            tvOk.visibility = View.GONE
            ivCancel.visibility = View.VISIBLE
            ivOk.visibility = View.VISIBLE

            // This overrides the VISIBLE set a few lines up, so in the end only isSupportCancel
            // decides whether ivCancel shows.
            if ( isSupportCancel ){
                ivCancel.visibility = View.VISIBLE
            } else {
                ivCancel.visibility = View.GONE
            }
        } else {

            ivCancel.visibility = View.GONE
            ivOk.visibility = View.GONE

            tvCancel.visibility = View.VISIBLE
            tvOk.visibility = View.VISIBLE

            if ( isSupportCancel ){
                tvCancel.visibility = View.VISIBLE
            } else {
                tvCancel.visibility = View.GONE
            }

        }

        // Cancel only dismisses, and result is never called.
        tvCancel.setOnClickListener {

            dismiss()
        }

        ivCancel.setOnClickListener {

            dismiss()
        }

        // Both OK controls go through ensureClick, so text mode and icon mode report the selection
        // the same way.
        tvOk.setOnClickListener {

            ensureClick()
        }

        ivOk.setOnClickListener {

            ensureClick()
        }

        // The cyclic setting goes to all four wheels at once, hidden ones included.
        if (isSupportCyclic) {
            wvOne.isCyclic = true
            wvTwo.isCyclic = true
            wvThree.isCyclic = true
            wvFour.isCyclic = true
        } else {
            wvOne.isCyclic = false
            wvTwo.isCyclic = false
            wvThree.isCyclic = false
            wvFour.isCyclic = false
        }

        // Example: wheelCount 2 shows wvOne and wvTwo and hides the other two. Only visibility is
        // decided here; the handle*Data methods decide which wheels get an adapter.
        when (wheelCount) {
            0 -> {
                wvOne.visibility = View.GONE
                wvTwo.visibility = View.GONE
                wvThree.visibility = View.GONE
                wvFour.visibility = View.GONE
            }
            1 -> {
                wvOne.visibility = View.VISIBLE
                wvTwo.visibility = View.GONE
                wvThree.visibility = View.GONE
                wvFour.visibility = View.GONE
            }
            2 -> {
                wvOne.visibility = View.VISIBLE
                wvTwo.visibility = View.VISIBLE
                wvThree.visibility = View.GONE
                wvFour.visibility = View.GONE
            }
            3 -> {
                wvOne.visibility = View.VISIBLE
                wvTwo.visibility = View.VISIBLE
                wvThree.visibility = View.VISIBLE
                wvFour.visibility = View.GONE
            }
            else -> {
                wvOne.visibility = View.VISIBLE
                wvTwo.visibility = View.VISIBLE
                wvThree.visibility = View.VISIBLE
                wvFour.visibility = View.VISIBLE
            }
        }

        // The first item of the first list sets the mode for all the data: a LinkedPickerModel
        // means linked. A null or empty first list falls back to unlinked. With an empty data
        // array no adapter is set and pickerModel stays empty.
        if (data.isNotEmpty()) {

            if (!data[0].isNullOrEmpty()) {
                if (data[0]?.get(0) is LinkedPickerModel) {
                    pickerModel = "Linked"

                    handleLinkedData()
                } else {
                    pickerModel = "UnLinked"

                    handleUnLinkedData()
                }
            } else {
                pickerModel = "UnLinked"

                handleUnLinkedData()
            }
        }

        // A plain Dialog is built here instead of the base class's default dialog, so the bottom
        // placement and the key handling below apply.
        val dialog: Dialog = Dialog(context!!)
        dialog.setContentView(view)
        // Canceling by touching outside is turned off. The Back key is handled by the key listener
        // below, which dismisses through this fragment.
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(false)
        val window: Window? = dialog.window
        // A transparent window lets the layout's own background show. Bottom gravity with full
        // screen width makes the dialog span the bottom edge.
        window?.setBackgroundDrawableResource(android.R.color.transparent)
        window?.setWindowAnimations(R.style.NXPickerViewStyle)
        val layoutParams: WindowManager.LayoutParams? = window?.attributes

        layoutParams?.gravity = Gravity.BOTTOM
        layoutParams?.width = resources.displayMetrics.widthPixels

        window?.attributes = layoutParams
        // Only the ACTION_DOWN of Back is consumed and dismisses the picker. Every other key event
        // returns false so normal handling goes on.
        dialog.setOnKeyListener { di, keyCode, event ->
            if (event.action == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
                this@PickerView.dismiss()
                return@setOnKeyListener true
            } else {
                return@setOnKeyListener false
            }
        }

        return dialog
    }

    /**
     * 处理关联数据
     */
    private fun handleLinkedData() {
        // The first pass runs top to bottom. For each level it picks the item to show (the first
        // selected one, or else the first one), fills the wheel's list from the parent's children,
        // then builds the adapter. The order matters because each level reads the current* field
        // set by the level above.
        if (wheelCount > 0) {
            currentWvOne = getFirstDisplayWvOne()

            initWvOneData()

            // getCurrentWvOneIndex runs after currentWvOne is set, so the adapter highlights the
            // preselected item and the wheel starts on it.
            mWvOneAdapter = PickerAdapter(context, wvOneData, getCurrentWvOneIndex(), selectedColor, unselectedColor)
            wvOne.viewAdapter = mWvOneAdapter
            wvOne.currentItem = getCurrentWvOneIndex()
        }

        if (wheelCount > 1) {
            // If the first item has no children, currentWvTwo becomes null and wvTwoData stays
            // empty, so this wheel shows nothing. Every lower level then also gets null and an
            // empty list.
            currentWvTwo = getFirstDisplayWvTwo()

            initWvTwoData()

            mWvTwoAdapter = PickerAdapter(context, wvTwoData, getCurrentWvTwoIndex(), selectedColor, unselectedColor)
            wvTwo.viewAdapter = mWvTwoAdapter
            wvTwo.currentItem = getCurrentWvTwoIndex()
        }

        if (wheelCount > 2) {
            currentWvThree = getFirstDisplayWvThree()

            initWvThreeData()

            mWvThreeAdapter = PickerAdapter(context, wvThreeData, getCurrentWvThreeIndex(), selectedColor, unselectedColor)
            wvThree.viewAdapter = mWvThreeAdapter
            wvThree.currentItem = getCurrentWvThreeIndex()
        }

        if (wheelCount > 3) {
            currentWvFour = getFirstDisplayWvFour()

            initWvFourData()

            mWvFourAdapter = PickerAdapter(context, wvFourData, getCurrentWvFourIndex(), selectedColor, unselectedColor)
            wvFour.viewAdapter = mWvFourAdapter
            wvFour.currentItem = getCurrentWvFourIndex()
        }

        // Listeners are attached once per build. They read the adapters through the fields, so
        // they see any adapter an upper wheel has rebuilt since.
        if (wheelCount > 0) {
            wvOne.addChangingListener(object : OnWheelChangedListener {
                override fun onChanged(wheel: WheelView, oldValue: Int, newValue: Int) {

                    // Records the new head of the chain and restyles the centered text.
                    // getItemText is cast to String, so the adapter must return a String.
                    currentWvOne = mWvOneAdapter?.list?.get(wheel.currentItem)
                    mWvOneAdapter?.apply {

                        this.updateCurrentItemStyle(this.getItemText(wheel.currentItem) as String)
                    }



                    // Moving wheel one resets every lower wheel to its first child. Example: going
                    // from item A to item B refills wheel two with B's children at index 0, then
                    // wheel three with the children of B's first child, and so on. isSelected is
                    // not checked again here.
                    if (wheelCount > 1) {
                        // 显示二级数据
                        initWvTwoData()

                        // initWvTwoData reads the currentWvOne assigned just above, so this refill
                        // has to come after that line.
                        mWvTwoAdapter = PickerAdapter(context, wvTwoData, 0, selectedColor, unselectedColor)
                        wvTwo.viewAdapter = mWvTwoAdapter
                        wvTwo.currentItem = 0

                        // currentWvTwo is set only after the refill, so initWvThreeData in the
                        // next block reads the new second-level item. An empty child list gives
                        // null, which leaves the lower lists empty.
                        currentWvTwo = (currentWvOne as LinkedPickerModel?)?.child?.let { if ( it.isNotEmpty() ) it[0]  else null } as T?
                    }

                    if (wheelCount > 2) {
                        // 显示三级数据
                        initWvThreeData()

                        mWvThreeAdapter = PickerAdapter(context, wvThreeData, 0, selectedColor, unselectedColor)
                        wvThree.viewAdapter = mWvThreeAdapter
                        wvThree.currentItem = 0

                        // Picks the first child of the new second-level item, which initWvFourData
                        // in the next block then expands.
                        currentWvThree = (currentWvTwo as LinkedPickerModel?)?.child?.let { if ( it.isNotEmpty() ) it[0]  else null } as T?
                    }

                    if (wheelCount > 3) {
                        // 显示四级数据
                        initWvFourData()

                        mWvFourAdapter = PickerAdapter(context, wvFourData, 0, selectedColor, unselectedColor)
                        wvFour.viewAdapter = mWvFourAdapter
                        wvFour.currentItem = 0

                        // The bottom of the chain is reset to the first child of the new
                        // third-level item, or null when it has none.
                        currentWvFour = (currentWvThree as LinkedPickerModel?)?.child?.let { if ( it.isNotEmpty() ) it[0]  else null } as T?
                    }
                }
            })

            // When a scroll ends, the centered item is recorded again. If the list is empty the
            // current item is set to null, so get is never called on an empty list.
            wvOne.addScrollingListener(object : OnWheelScrollListener {
                override fun onScrollingStarted(wheel: WheelView) {
                }

                override fun onScrollingFinished(wheel: WheelView) {
                    if (wvOneData.isNotEmpty()) {
                        currentWvOne = mWvOneAdapter?.list?.get(wheel.currentItem)
                        mWvOneAdapter?.apply {

                            this.updateCurrentItemStyle(this.getItemText(wheel.currentItem) as String)
                        }
                    } else {
                        currentWvOne = null
                    }
                }

            })

        }

        // Moving wheel two resets only wheels three and four; wheel one and currentWvOne stay as
        // they are.
        if (wheelCount > 1) {
            wvTwo.addChangingListener(object : OnWheelChangedListener {
                override fun onChanged(wheel: WheelView, oldValue: Int, newValue: Int) {

                    currentWvTwo = mWvTwoAdapter?.list?.get(wheel.currentItem)
                    mWvTwoAdapter?.apply {
                        this.updateCurrentItemStyle(this.getItemText(wheel.currentItem) as String)
                    }

                    // Same cascade as for wheel one, starting one level lower: wheel three is
                    // refilled from the children of the new currentWvTwo.
                    if (wheelCount > 2) {
                        // 显示三级数据
                        initWvThreeData()

                        mWvThreeAdapter = PickerAdapter(context, wvThreeData, 0, selectedColor, unselectedColor)
                        wvThree.viewAdapter = mWvThreeAdapter
                        wvThree.currentItem = 0

                        currentWvThree = (currentWvTwo as LinkedPickerModel?)?.child?.let { if ( it.isNotEmpty() ) it[0]  else null } as T?
                    }

                    if (wheelCount > 3) {
                        // 显示四级数据
                        initWvFourData()

                        mWvFourAdapter = PickerAdapter(context, wvFourData, 0, selectedColor, unselectedColor)
                        wvFour.viewAdapter = mWvFourAdapter
                        wvFour.currentItem = 0

                        currentWvFour = (currentWvThree as LinkedPickerModel?)?.child?.let { if ( it.isNotEmpty() ) it[0]  else null } as T?
                    }
                }
            })

            wvTwo.addScrollingListener(object : OnWheelScrollListener {
                override fun onScrollingStarted(wheel: WheelView) {
                }

                override fun onScrollingFinished(wheel: WheelView) {
                    if (wvTwoData.isNotEmpty()) {
                        currentWvTwo = mWvTwoAdapter?.list?.get(wheel.currentItem)
                        mWvTwoAdapter?.apply {
                            this.updateCurrentItemStyle(this.getItemText(wheel.currentItem) as String)
                        }
                    } else {
                        currentWvTwo = null
                    }
                }

            })
        }

        // Moving wheel three cascades only into wheel four.
        if (wheelCount > 2) {
            wvThree.addChangingListener(object : OnWheelChangedListener {
                override fun onChanged(wheel: WheelView, oldValue: Int, newValue: Int) {

                    currentWvThree = mWvThreeAdapter?.list?.get(wheel.currentItem)
                    mWvThreeAdapter?.apply {
                        this.updateCurrentItemStyle(this.getItemText(wheel.currentItem) as String)
                    }

                    if (wheelCount > 3) {
                        // 显示四级数据
                        initWvFourData()

                        mWvFourAdapter = PickerAdapter(context, wvFourData, 0, selectedColor, unselectedColor)
                        wvFour.viewAdapter = mWvFourAdapter
                        wvFour.currentItem = 0

                        currentWvFour = (currentWvThree as LinkedPickerModel?)?.child?.let { if ( it.isNotEmpty() ) it[0]  else null } as T?
                    }
                }
            })

            wvThree.addScrollingListener(object : OnWheelScrollListener {
                override fun onScrollingStarted(wheel: WheelView) {
                }

                override fun onScrollingFinished(wheel: WheelView) {
                    if (wvThreeData.isNotEmpty()) {
                        currentWvThree = mWvThreeAdapter?.list?.get(wheel.currentItem)
                        mWvThreeAdapter?.apply {
                            this.updateCurrentItemStyle(this.getItemText(wheel.currentItem) as String)
                        }
                    } else {
                        currentWvThree = null
                    }
                }
            })
        }

        if (wheelCount > 3) {
            // This is the last level, so there is no cascade: the item is only recorded and
            // restyled.
            wvFour.addChangingListener(object : OnWheelChangedListener {
                override fun onChanged(wheel: WheelView, oldValue: Int, newValue: Int) {

                    currentWvFour = mWvFourAdapter?.list?.get(wheel.currentItem)

                    mWvFourAdapter?.apply {
                        this.updateCurrentItemStyle(this.getItemText(wheel.currentItem) as String)
                    }
                }
            })

            // Same scroll-end rule as the upper wheels: an empty fourth list clears currentWvFour.
            wvFour.addScrollingListener(object : OnWheelScrollListener {
                override fun onScrollingStarted(wheel: WheelView) {
                }

                override fun onScrollingFinished(wheel: WheelView) {

                    if (wvFourData.isNotEmpty()) {
                        currentWvFour = mWvFourAdapter?.list?.get(wheel.currentItem)
                        mWvFourAdapter?.apply {
                            this.updateCurrentItemStyle(this.getItemText(wheel.currentItem) as String)
                        }
                    } else {
                        currentWvFour = null
                    }

                }

            })
        }
    }

    /**
     * 获取第一滚轮显示实体
     */
    private fun getFirstDisplayWvOne(): T? {
        // The first item whose isSelected is true wins, and without one the first element is used.
        // build only takes this path when data[0] is non-empty, so get(0) always has an element.
        data[0]?.forEach {
            if (it.isSelected()) {
                return it
            }
        }

        return data[0]?.get(0)
    }

    /**
     * 获取第二滚轮显示实体
     */
    private fun getFirstDisplayWvTwo(): T? {
        // The field is shadowed by a local cast to LinkedPickerModel to reach child. The result is
        // null when there are no children, otherwise the first selected child or else the first
        // child. Children are cast back to T, so they have to be T as well.
        val currentWvOne = currentWvOne as LinkedPickerModel?
        if (currentWvOne?.child.isNullOrEmpty()) {
            return null
        }

        currentWvOne?.child?.forEach {
            if ((it as T).isSelected()) {
                return it
            }
        }

        return currentWvOne?.child?.get(0) as T?
    }

    /**
     * 获取第三滚轮显示实体
     */
    private fun getFirstDisplayWvThree(): T? {
        // Same rule one level down, reading the children of currentWvTwo.
        val currentWvTwo = currentWvTwo as LinkedPickerModel?
        if (currentWvTwo?.child.isNullOrEmpty()) {
            return null
        }

        currentWvTwo?.child?.forEach {
            if ((it as T).isSelected()) {
                return it
            }
        }

        return currentWvTwo?.child?.get(0) as T?
    }

    /**
     * 获取第四滚轮显示实体
     */
    private fun getFirstDisplayWvFour(): T? {
        // Same rule at the last level, reading the children of currentWvThree.
        val currentWvThree = currentWvThree as LinkedPickerModel?
        if (currentWvThree?.child.isNullOrEmpty()) {
            return null
        }

        currentWvThree?.child?.forEach {
            if ((it as T).isSelected()) {
                return it
            }
        }

        return currentWvThree?.child?.get(0) as T?
    }

    /**
     * 初始化第一滚轮数据
     */
    private fun initWvOneData() {
        // Copies data[0] into the backing list. A null data[0] leaves the list empty.
        wvOneData.clear()

        data[0]?.forEach {
            wvOneData.add(it)
        }
    }

    /**
     * 初始化第二滚轮数据
     */
    private fun initWvTwoData() {
        // Clearing first keeps no child of the previous parent in the list. A null parent or a
        // null child list leaves the wheel empty.
        wvTwoData.clear()

        (currentWvOne as LinkedPickerModel?)?.child?.forEach {
            wvTwoData.add(it as T)
        }
    }

    /**
     * 初始化第三滚轮数据
     */
    private fun initWvThreeData() {
        // Same refill for wheel three, from the children of currentWvTwo.
        wvThreeData.clear()

        (currentWvTwo as LinkedPickerModel?)?.child?.forEach {
            wvThreeData.add(it as T)
        }
    }

    /**
     * 初始化第四滚轮数据
     */
    private fun initWvFourData() {
        // Same refill for wheel four, from the children of currentWvThree.
        wvFourData.clear()

        (currentWvThree as LinkedPickerModel?)?.child?.forEach {
            wvFourData.add(it as T)
        }
    }

    /**
     * 处理不关联的数据
     */
    private fun handleUnLinkedData() {
        // In unlinked mode each wheel shows data[i] directly, and it is set up only when both
        // wheelCount and data.size reach that wheel. Example: wheelCount 3 with two lists leaves
        // wheel three visible but with no adapter. The current* fields are not used; ensureClick
        // reads positions straight from the wheels.
        if (wheelCount > 0 && data.isNotEmpty()) {
            // data[0] is handed to the adapter as it is, with no copy into wvOneData. The start
            // index is worked out twice, once for the adapter highlight and once for the wheel
            // position.
            mWvOneAdapter = PickerAdapter(context, data[0], getFirstDisplayWvOneIndex(), selectedColor, unselectedColor)
            wvOne.viewAdapter = mWvOneAdapter
            wvOne.currentItem = getFirstDisplayWvOneIndex()
        }

        if (wheelCount > 1 && data.size > 1) {
            mWvTwoAdapter = PickerAdapter(context, data[1], getFirstDisplayWvTwoIndex(), selectedColor, unselectedColor)
            wvTwo.viewAdapter = mWvTwoAdapter
            wvTwo.currentItem = getFirstDisplayWvTwoIndex()
        }

        if (wheelCount > 2 && data.size > 2) {
            mWvThreeAdapter = PickerAdapter(context, data[2], getFirstDisplayWvThreeIndex(), selectedColor, unselectedColor)
            wvThree.viewAdapter = mWvThreeAdapter
            wvThree.currentItem = getFirstDisplayWvThreeIndex()
        }

        if (wheelCount > 3 && data.size > 3) {
            mWvFourAdapter = PickerAdapter(context, data[3], getFirstDisplayWvFourIndex(), selectedColor, unselectedColor)
            wvFour.viewAdapter = mWvFourAdapter
            wvFour.currentItem = getFirstDisplayWvFourIndex()
        }

        // These listeners only restyle the centered item. Nothing cascades, because the lists do
        // not depend on each other.
        if ( wheelCount > 0 && data.isNotEmpty() ){
            wvOne.addChangingListener(object : OnWheelChangedListener{
                override fun onChanged(wheel: WheelView, oldValue: Int, newValue: Int) {

                    mWvOneAdapter?.apply {
                        this.updateCurrentItemStyle(this.getItemText(wheel.currentItem) as String)
                    }
                }
            })

            wvOne.addScrollingListener(object : OnWheelScrollListener{
                override fun onScrollingStarted(wheel: WheelView) {
                }

                override fun onScrollingFinished(wheel: WheelView) {

                    mWvOneAdapter?.apply {
                        this.updateCurrentItemStyle(this.getItemText(wheel.currentItem) as String)
                    }
                }

            })
        }

        // Wheel two gets listeners only when a second list exists, matching the adapter condition
        // above.
        if ( wheelCount > 1 && data.size > 1 ){
            wvTwo.addChangingListener(object : OnWheelChangedListener{
                override fun onChanged(wheel: WheelView, oldValue: Int, newValue: Int) {

                    mWvTwoAdapter?.apply {
                        this.updateCurrentItemStyle(this.getItemText(wheel.currentItem) as String)
                    }
                }
            })

            wvTwo.addScrollingListener(object : OnWheelScrollListener {
                override fun onScrollingStarted(wheel: WheelView) {
                }

                override fun onScrollingFinished(wheel: WheelView) {

                    mWvTwoAdapter?.apply {
                        this.updateCurrentItemStyle(this.getItemText(wheel.currentItem) as String)
                    }
                }

            })
        }

        if ( wheelCount > 2 && data.size > 2 ){
            wvThree.addChangingListener(object : OnWheelChangedListener{
                override fun onChanged(wheel: WheelView, oldValue: Int, newValue: Int) {
                    mWvThreeAdapter?.apply {
                        this.updateCurrentItemStyle(this.getItemText(wheel.currentItem) as String)
                    }
                }
            })

            wvThree.addScrollingListener(object : OnWheelScrollListener {
                override fun onScrollingStarted(wheel: WheelView) {
                }

                override fun onScrollingFinished(wheel: WheelView) {

                    mWvThreeAdapter?.apply {
                        this.updateCurrentItemStyle(this.getItemText(wheel.currentItem) as String)
                    }
                }

            })
        }

        // Wheel four gets listeners only when a fourth list exists.
        if ( wheelCount > 3 && data.size > 3 ){
            wvFour.addChangingListener(object : OnWheelChangedListener{
                override fun onChanged(wheel: WheelView, oldValue: Int, newValue: Int) {

                    mWvFourAdapter?.apply {
                        this.updateCurrentItemStyle(this.getItemText(wheel.currentItem) as String)
                    }
                }
            })

            wvFour.addScrollingListener(object : OnWheelScrollListener {
                override fun onScrollingStarted(wheel: WheelView) {
                }

                override fun onScrollingFinished(wheel: WheelView) {

                    mWvFourAdapter?.apply {
                        this.updateCurrentItemStyle(this.getItemText(wheel.currentItem) as String)
                    }
                }
            })
        }
    }

    /**
     * 获取第一滚轮默认显示index
     */
    private fun getFirstDisplayWvOneIndex(): Int {
        // Returns the index of the first selected item, or 0 when there is none or data[0] is
        // null. Example: isSelected false, true, true gives 1.
        data[0]?.forEachIndexed { index, it ->
            if (it.isSelected()) {
                return index
            }
        }

        return 0
    }

    /**
     * 获取第二滚轮默认显示index
     */
    private fun getFirstDisplayWvTwoIndex(): Int {
        // Only called once data.size > 1 is checked, so reading data[1] is in range.
        data[1]?.forEachIndexed { index, it ->
            if (it.isSelected()) {
                return index
            }
        }

        return 0
    }

    /**
     * 获取第三滚轮默认显示index
     */
    private fun getFirstDisplayWvThreeIndex(): Int {
        // Only called once data.size > 2 is checked.
        data[2]?.forEachIndexed { index, it ->
            if (it.isSelected()) {
                return index
            }
        }

        return 0
    }

    /**
     * 获取第四滚轮默认显示index
     */
    private fun getFirstDisplayWvFourIndex(): Int {
        // Only called once data.size > 3 is checked.
        data[3]?.forEachIndexed { index, it ->
            if (it.isSelected()) {
                return index
            }
        }

        return 0
    }

    /**
     * show the Dialog
     */
    fun show() {

        // Without a host activity, show does nothing.
        if (this.hostedActivity?.supportFragmentManager == null) {
            return
        }

        // Check whether this dialog fragment has already been added under its tag
        val dummyFragment: Fragment? = this.hostedActivity?.supportFragmentManager?.findFragmentByTag(randomTag)
        val ft: FragmentTransaction? = this.hostedActivity?.supportFragmentManager?.beginTransaction()
        // On the first call no fragment has the tag and this one is not added, so it is added and
        // committed, which leads to onCreateDialog. Later calls show again the dialog already
        // created.
        if (dummyFragment == null && !this.isAdded) {
            ft?.add(this, randomTag)
            ft?.commit()
        } else {

            // Reuses the existing fragment's dialog instead of adding a second fragment with the
            // same tag.
            val monitor: Dialog? = (dummyFragment as DialogFragment).dialog
            monitor?.show()
        }
    }

    /**
     * When there is a host, this dismisses the Dialog of the fragment found by the tag instead of
     * calling the base fragment dismissal. With no host it falls back to the base dismissal.
     */
    override fun dismiss() {

        if (this.hostedActivity == null) {
            super.dismiss()
            return
        }
        val dummyFragment: Fragment? = this.hostedActivity?.supportFragmentManager?.findFragmentByTag(randomTag)
        if (dummyFragment != null) {
            val monitor: Dialog? = (dummyFragment as DialogFragment).dialog
            monitor?.dismiss()
        }
    }

    /**
     * In linked mode this reports the current* chain and pads with null past wheelCount; for
     * example, wheelCount 2 gives (one, two, null, null). wheelCount 0 or above 3 falls into else
     * and passes all four fields. Unlinked mode looks up each wheel's currentItem in its own list.
     * Both modes then dismiss, even when result is null.
     */
    private fun ensureClick() {

        if (pickerModel == "Linked"){

            when ( wheelCount ){

                1 ->{

                    result?.invoke(currentWvOne, null, null, null)
                }
                2 ->{

                    result?.invoke(currentWvOne, currentWvTwo, null, null)
                }
                3 ->{

                    result?.invoke(currentWvOne, currentWvTwo, currentWvThree, null)
                }
                else ->{

                    result?.invoke(currentWvOne, currentWvTwo, currentWvThree, currentWvFour)
                }
            }
        } else {

            // Each list is read at its own wheel's currentItem, and a missing or empty list gives
            // null. Lists for wheels past wheelCount are still read here, at whatever position
            // that hidden wheel holds.
            val firstItem = if ( data.isNotEmpty() && !data[0].isNullOrEmpty() )  data[0]?.get(wvOne.currentItem)  else null
            val secondItem = if ( data.size > 1 && !data[1].isNullOrEmpty() ) data[1]?.get(wvTwo.currentItem) else null
            val thirdItem = if ( data.size > 2 && !data[2].isNullOrEmpty() ) data[2]?.get(wvThree.currentItem) else null
            val fourthItem = if ( data.size > 3 && !data[3].isNullOrEmpty() ) data[3]?.get(wvFour.currentItem) else null
            result?.invoke(firstItem, secondItem, thirdItem, fourthItem)
        }

        dismiss()
    }

    /**
     * @property bTitle title text
     * @property bWheelCount number of visible wheels
     * @property bOkButtonColor color resource of the OK button text
     * @property bTitleColor color resource of the title text
     * @property bSelectedColor color resource of the selected item
     * @property bUnselectedColor color resource of unselected items
     * @property bIsTitleRounded whether the title bar uses the rounded background
     * @property bShowButtonIcon whether OK and Cancel are shown as icons instead of text
     * @property bIsSupportCancel whether the cancel button is shown
     * @property bIsSupportCyclic 滚轮是否可以循环滚动
     * @property bViewHeight height of the wheel container in dp; 0 keeps the layout's own height
     */
    class Builder<T : PickerModel>(private val bHostedActivity: FragmentActivity) {
        /**
         * These defaults match PickerView's own field defaults, so any option left unset behaves
         * the same either way.
         */
        private var bTitle: CharSequence = ""
        private var bWheelCount: Int = 0
        private var bOkButtonColor: Int = R.color.color_2F74D6
        private var bTitleColor: Int = R.color.color_333333
        private var bSelectedColor: Int = R.color.color_333333
        private var bUnselectedColor: Int = R.color.color_333333
        private var bIsSupportCancel: Boolean = true
        /**
         * Holds the vararg array from setData, in wheel order.
         */
        private var bData: Array<out List<T>?> = arrayOf()
        private var bResult: ((T?, T?, T?, T?) -> Unit)? = null
        private var bIsSupportCyclic = false
        private var bViewHeight: Float = 0.0f
        private var bShowButtonIcon: Boolean = false
        private var bIsTitleRounded = false

        /**
         * the title text, okButton color resource, rounded title and icon buttons
         */
        fun title(title: CharSequence,
                  bOkButtonColor: Int = R.color.color_2F74D6,
                  bIsTitleRounded:Boolean = false,
                  bShowButtonIcon: Boolean = false
                  ): Builder<T> {

            // Every call overwrites all four values. Leaving out a parameter resets it to its
            // default and does not keep an earlier setting.
            this.bTitle = title
            this.bOkButtonColor = bOkButtonColor
            this.bIsTitleRounded = bIsTitleRounded
            this.bShowButtonIcon = bShowButtonIcon

            return this
        }

        /**
         * wheelCount
         */
        fun wheelCount(bWheelCount: Int): Builder<T> {
            // Copied into PickerView.wheelCount; see there for how values outside 1 to 3 behave.
            this.bWheelCount = bWheelCount
            return this
        }

        /**
         * colors are color resource ids
         */
        fun setElementsColor(bTitleColor: Int = R.color.color_333333,
                             bSelectedColor: Int = R.color.color_333333,
                             bUnselectedColor: Int = R.color.color_333333): Builder<T> {

            // Like title, every call resets any color that is left out to its default resource.
            this.bTitleColor = bTitleColor
            this.bSelectedColor = bSelectedColor
            this.bUnselectedColor = bUnselectedColor

            return this
        }

        fun isSupportCancel(bIsSupportCancel: Boolean): Builder<T> {
            // false hides the cancel control of whichever button style is shown.
            this.bIsSupportCancel = bIsSupportCancel
            return this
        }

        fun isSupportCyclic(bIsSupportCyclic: Boolean): Builder<T> {
            this.bIsSupportCyclic = bIsSupportCyclic
            return this
        }

        fun viewHeight(bViewHeight: Float): Builder<T> {

            // Height in dp. 0 keeps the height from the layout.
            this.bViewHeight = bViewHeight
            return this
        }

        /**
         * one list per wheel
         */
        fun setData(vararg data: List<T>?): Builder<T> {

            // The vararg array is stored directly, in argument order. setData(a, b) puts a on
            // wheel one and b on wheel two, and in linked mode only a is read.
            this.bData = data
            return this
        }

        /**
         * callback receiving the selected item of each wheel
         */
        fun result(result: (T?, T?, T?, T?) -> Unit): Builder<T> {

            // Called on OK with one item per wheel. It is never called on cancel or Back.
            this.bResult = result
            return this
        }

        /**
         * creates the PickerView
         */
        fun build(): PickerView<T> {
            // Every build makes a new fragment with its own random tag, so two builds from one
            // Builder give two separate pickers.
            val pickerDailog = PickerView<T>()

            pickerDailog.let {

                it.title = bTitle
                it.wheelCount = bWheelCount
                it.okButtonColor = bOkButtonColor
                it.titleColor = bTitleColor
                it.selectedColor = bSelectedColor
                it.unselectedColor = bUnselectedColor
                it.isTitleRounded = bIsTitleRounded
                it.showButtonIcon = bShowButtonIcon
                it.isSupportCancel = bIsSupportCancel
                it.isSupportCyclic = bIsSupportCyclic
                it.viewHeight = bViewHeight
                // Without this host, show and the tag lookup in dismiss have no fragment manager
                // to use.
                it.hostedActivity = bHostedActivity
                it.data = bData
                it.result = bResult
                // This sets the fragment's own cancelable flag. The Dialog gets its own flags
                // later, in PickerView.build.
                it.isCancelable = true
            }

            return pickerDailog
        }
    }
}
