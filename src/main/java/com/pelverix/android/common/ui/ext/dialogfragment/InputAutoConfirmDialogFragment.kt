/*
 * A dialog that asks for text of a fixed length and calls a callback as soon as the typed text
 * reaches that length. The Builder copies its settings into the fragment's private fields and
 * keeps the host activity. show() adds the fragment under the tag "YMDialog", and onCreateDialog
 * calls build(), which inflates the layout, binds the views, wires the text watchers and then
 * requests the keyboard. A LengthTypeCustomize type uses editTextInput directly. Every other type
 * types into et, and its characters are copied one per cell into TextViews that initMenuLayout
 * adds to menulayout. showTip marks an error and vibrates, and the next non-empty input hides the
 * tip again.
 */
package com.pelverix.android.common.ui.ext.dialogfragment

import android.app.Dialog
import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.support.v4.app.FragmentActivity
import android.text.Editable
import android.text.Html
import android.text.InputFilter
import android.text.TextUtils
import android.text.TextWatcher
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.pelverix.android.common.ui.edittext.QuickDelEditView
import com.pelverix.android.common.ui.ext.LengthType
import com.pelverix.android.common.ui.ext.LengthTypeCustomize
import com.pelverix.android.common.ui.ext.R
import com.pelverix.android.common.ui.ext.YMDialog
import com.pelverix.android.common.ui.ext.dp2px
import com.pelverix.android.common.ui.menulayout.MenuLayout

/**
 * 自动确认输入弹框
 */
class InputAutoConfirmDialogFragment : DialogFragment() {

    /**
     * 主弹框内容布局
     */
    private val contentView = R.layout.lib_dialog_input_auto_confirm

    /**
     * 弹框宽度比例
     */
    private val widthPercent = 0.8

    /**
     * 弹框标题
     */
    private var title: CharSequence? = ""

    /**
     * 关闭弹框事件回调
     */
    private var closeDelegate: ((InputAutoConfirmDialogFragment, String) -> Unit)? =
            null

    /**
     * 母字内容提示
     */
    private var hint: String? = null

    /**
     * 提示红色字体颜色
     */
    private var tipColor = R.color.lib_dialog_red

    /**
     * 母字长度
     */
    private var lengthType: LengthType = LengthType.LengthType6

    /**
     * 卡面母字输入完成后的隐藏键盘、提交等操作回调
     */
    private var inputFinishAction: ((InputAutoConfirmDialogFragment, String) -> Unit)? =
            null

    /**
     *  弹窗使用的页面
     */
    private var hostedActivity: FragmentActivity? = null

    /**
     * 展示方法
     */
    fun show() {
        // Pending transactions run first, so the tag lookup below sees any add that is still
        // queued.
        hostedActivity?.supportFragmentManager?.executePendingTransactions()
        // The check compares identity, so it stops only when this same instance is already
        // registered under the tag. Another fragment holding "YMDialog" does not block the show,
        // and with no hostedActivity the lookup yields null and the code goes on.
        if (hostedActivity?.supportFragmentManager?.findFragmentByTag(
                        "YMDialog"
                ) === this
        ) {
            return
        }
        // The transaction is put on the back stack under the name "YMDialog", and
        // show(transaction, tag) adds the fragment with the same tag and commits it.
        val fragmentTransaction =
                hostedActivity?.supportFragmentManager?.beginTransaction()?.addToBackStack("YMDialog")
        show(fragmentTransaction, "YMDialog")
    }

    /**
     * 重载关闭事件
     */
    override fun dismiss() {
        val dlg =
                hostedActivity?.supportFragmentManager?.findFragmentByTag("YMDialog")
        // Only acts when this instance holds the "YMDialog" tag or has been added; a never-shown
        // instance ignores the call.
        if (dlg === this || isAdded) {
            // The keyboard is hidden through the window token of the input that build() bound for
            // the current mode, so build() must have run before this point.
            if (lengthType is LengthTypeCustomize) {
                hideSoftInput(editTextInput)
            } else {
                hideSoftInput(et)
            }
            // The base dismiss runs only after the keyboard has been hidden.
            super.dismiss()
        }
    }

    /**
     * 重载关闭事件
     */
    override fun dismissAllowingStateLoss() {
        val dlg =
                hostedActivity?.supportFragmentManager?.findFragmentByTag("YMDialog")
        // The same check as dismiss.
        if (dlg === this || isAdded) {
            if (lengthType is LengthTypeCustomize) {
                hideSoftInput(editTextInput)
            } else {
                hideSoftInput(et)
            }
            // The base class removes the fragment even if the activity state is already saved.
            super.dismissAllowingStateLoss()
        }
    }

    /**
     * 打开系统键盘
     */
    fun showSoftInput(view: View?) {
        // A view without a context cannot reach the input method service, so nothing is requested.
        if (view == null || view.context == null) {
            return
        }
        val keyboard: InputMethodManager =
                view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        val runnable = Runnable { keyboard.showSoftInput(view, 0) }
        // Focus is taken at once, but the keyboard request is posted through the view to run on
        // the UI thread 200 ms later.
        view.requestFocus()
        //延迟弹出键盘
        view.postDelayed(runnable, 200L)
    }

    /**
     * 关闭系统键盘
     */
    fun hideSoftInput(view: View?) {
        if (view == null || view.context == null) {
            return
        }
        val imm =
                view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // The flags value 0 hides the keyboard with no extra conditions, using whichever window
        // the view is in.
        imm.hideSoftInputFromWindow(
                view.windowToken, 0
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // An instance restored by the system has no activity or callbacks, so it is removed
        // instead of being shown.
        if (savedInstanceState != null && hostedActivity == null) {
            // Setting showsDialog to false keeps the restored fragment from creating a dialog. The
            // base dismissAllowingStateLoss is called directly, which skips the override that
            // would touch input views that build() never assigned.
            showsDialog = false
            super.dismissAllowingStateLoss()
        }
    }

    /**
     * 创建弹窗并打开键盘
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // build() assigns the lateinit views, so it must run before the keyboard is requested for
        // editTextInput or et below.
        val dialog: Dialog = build()
        if (lengthType is LengthTypeCustomize) {
            showSoftInput(editTextInput)
        } else {
            //打开键盘
            showSoftInput(et)
        }

        return dialog
    }

    /**
     * 展示提示
     */
    fun showTip(tip: String) {
        // It needs a built dialog and an attached fragment, because context!! throws once the
        // fragment is detached.
        tvTip.setVisibility(View.VISIBLE)
        tvTip.setText(tip)
        tvTip.setTextColor(context!!.resources.getColor(tipColor))
        val gradientDrawable =
                context!!.resources.getDrawable(R.drawable.lib_dialog_input_error_bg) as GradientDrawable
        val firstRoundPx = dp2px(
                context!!,
                1f
        )
        // A 1 dp stroke, converted to pixels, is drawn in tipColor on the error background
        // drawable.
        gradientDrawable.setStroke(firstRoundPx, context!!.resources.getColor(tipColor))
        //提示震动
        YMDialog.vibrator.vibrate(longArrayOf(0, 300, 50, 300), -1)
        if (lengthType is LengthTypeCustomize) {
            // Only the free-text area changes its background. In the cell mode the error shows
            // through the tip text alone.
            rlInput.setBackgroundResource(R.drawable.lib_dialog_input_error_bg)
        }
        if (lengthType.length <= 6) {
            // Clearing et fires its watcher, which empties every cell. The watcher hides the tip
            // only for non-empty text, so the tip stays visible until the user types again.
            // Lengths over 6 keep what was typed.
            et.setText("")
        }
    }

    /**
     * 隐藏提示文字栏
     */
    private fun hideTipView() {
        // INVISIBLE rather than GONE keeps the tip's space, so the dialog layout does not jump
        // when the tip toggles.
        tvTip.setVisibility(View.INVISIBLE)
        if (lengthType is LengthTypeCustomize) {
            rlInput.setBackgroundResource(R.drawable.lib_dialog_input_bg)
        }
    }

    /**
     * 初始化菜单框
     */
    private fun initMenuLayout(num: Int) {
        // Old cells are removed first, so calling this again does not stack extra cells.
        menulayout.removeAllViews()
        menulayout.setNumberPerLine(num)
        // Spacing depends on the cell count: 6 cells get 3 dp, 5 cells get 13 dp, 3 or 4 cells get
        // 10 dp, and any other count gets 0.
        val margin = when (num) {
            3 -> 10f
            4 -> 10f
            5 -> 13f
            6 -> 3f
            else -> 0f
        }
        menulayout.setDeviderHorizontal(
                dp2px(
                        activity!!, margin
                ).toFloat()
        )
        // Cell i shows character i of et, so the child index order here must match the loop in
        // et's watcher.
        for (i in 0 until num) {
            val textView = TextView(activity)
            textView.setLayoutParams(
                    ViewGroup.LayoutParams(
                            dp2px(
                                    activity!!, 40f
                            ), dp2px(
                            activity!!, 40f
                    )
                    )
            )
            textView.setBackgroundResource(R.drawable.lib_dialog_shape_rect_grey)
            textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 30f)
            val tp = textView.getPaint()
            tp.setFakeBoldText(true)
            textView.setTextColor(activity!!.resources.getColor(R.color.lib_dialog_black))
            textView.setGravity(Gravity.CENTER)
            menulayout.addView(textView)
        }
    }

    //---------------------------Build Dialog --------------------------------------
    /**
     * 标题栏
     */
    private lateinit var tvTitle: TextView
    /**
     * 提示栏
     */
    private lateinit var tvTip: TextView

    /**
     * 直接输入文字的输入框区域
     */
    private lateinit var rlInput: RelativeLayout

    /**
     * 直接输入文字的输入框
     */
    private lateinit var editTextInput: QuickDelEditView

    /**
     * 格式化比如4-4的输入区域
     */
    private lateinit var rlLengthInput: RelativeLayout

    /**
     * 格式化比如4-4的输入框，用于获取输入内容
     */
    private lateinit var et: EditText

    /**
     * 格式化比如4-4的输入框展示
     */
    private lateinit var menulayout: MenuLayout

    /**
     * 关闭按钮
     */
    private lateinit var ivClose: ImageView

    /**
     * 构建弹窗
     */
    fun build(): Dialog {
        val inflater =
                activity!!.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // Inflating with a null parent drops the root's layout parameters. The window width is set
        // explicitly below.
        val layout = inflater.inflate(
                contentView,
                null
        )

        //标题栏
        tvTitle = layout.findViewById(R.id.title) as TextView
        //提示栏
        tvTip = layout.findViewById(R.id.tv_dialog_input_confirm_error) as TextView
        //直接输入文字的输入框
        rlInput = layout.findViewById(R.id.rl_input_area) as RelativeLayout
        //卡面输入框
        editTextInput = layout.findViewById(R.id.et_dialog_input) as QuickDelEditView
        //格式化比如4-4的输入布局
        rlLengthInput = layout.findViewById(R.id.rl_length_input_area) as RelativeLayout
        //格式化比如4-4的输入框
        et = layout.findViewById(R.id.et) as EditText
        //格式化比如4-4的输入框展示样式
        menulayout = layout.findViewById(R.id.menulayout) as MenuLayout

        ivClose = layout.findViewById<ImageView>(R.id.iv_dialog_input_close)

        val loadingDialog = Dialog(activity!!, R.style.Dialog)
        loadingDialog.setContentView(layout)
        val window = loadingDialog.getWindow()

        val windowManager = activity!!.windowManager
        val display = windowManager.defaultDisplay
        val lp = window?.attributes
        // The width is 80% of the display width, for example 1080 px gives 864 px. The height is
        // left as the window attributes had it.
        lp?.width = (display.width * widthPercent).toInt()
        window?.attributes = lp
        // Neither back nor an outside touch closes the dialog, so it closes only when code calls
        // dismiss.
        loadingDialog.setCancelable(false)
        loadingDialog.setCanceledOnTouchOutside(false)

        // A String title is parsed as HTML, while other CharSequence types are shown as they are.
        // The default empty title hides the title bar.
        if (!title.isNullOrEmpty()) {
            if (title is String) {
                tvTitle.setText(Html.fromHtml(title as String))
            } else {
                tvTitle.setText(title)
            }
            tvTitle.setVisibility(View.VISIBLE)
        } else {
            tvTitle.setVisibility(View.GONE)
        }
        // Only the area for the current mode is made visible here. The other area keeps the
        // visibility set in the layout file.
        if (lengthType is LengthTypeCustomize) {
            rlInput.setVisibility(View.VISIBLE)
        } else {
            rlLengthInput.setVisibility(View.VISIBLE)
        }
        val lengthCondition = lengthType.length
        when (lengthCondition) {
            // Short codes of 3 to 6 get a centered tip under the cells. Other lengths align the
            // tip to the start.
            3, 4, 5, 6 -> {
                tvTip.gravity = Gravity.CENTER
            }
            else -> {
                tvTip.gravity = Gravity.START
            }
        }
        if (lengthType is LengthTypeCustomize) {
            editTextInput.hint = hint
            // The length filter caps the input, so the watcher never sees more than
            // lengthCondition characters.
            editTextInput.filters = arrayOf(InputFilter.LengthFilter(lengthCondition))
            editTextInput.setTextCursorDrawable(YMDialog.themeCursorDrawable)
            editTextInput.addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(s: Editable) {
                    hideTipView()
                    // The callback fires each time the text reaches exactly the full length. For
                    // example, with length 8, deleting one character and typing another fires it
                    // again.
                    if (s.toString().length == lengthCondition) {
                        var inputContent = ""
                        if (editTextInput.text?.isNotEmpty() == true) {
                            // editTextInput.text holds the same content as s here. An empty field
                            // passes "" to the callback.
                            inputContent = editTextInput.text.toString()
                        }
                        inputFinishAction?.invoke(this@InputAutoConfirmDialogFragment, inputContent)
                    }
                }

                override fun beforeTextChanged(
                        s: CharSequence,
                        start: Int,
                        count: Int,
                        after: Int
                ) {
                }

                override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                }
            })
        } else {
            // The cells are created before the watcher is added, because the watcher indexes
            // menulayout children from 0 to lengthCondition − 1.
            initMenuLayout(lengthCondition)
            et.filters = arrayOf(InputFilter.LengthFilter(lengthCondition))
            et.addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(s: Editable?) {
                    if (s != null && !TextUtils.isEmpty(s)) {
                        hideTipView()
                    }
                    // A null or empty Editable counts as length 0, so every cell is cleared.
                    val len = if (s == null || TextUtils.isEmpty(s)) 0 else s!!.length
                    // For length 4 and the text "12", the cells become "1", "2", empty and empty.
                    for (i in 0 until lengthCondition) {
                        if (i < len) {
                            (menulayout.getChildAt(i) as TextView).text = s!![i].toString()
                        } else {
                            (menulayout.getChildAt(i) as TextView).text = null
                        }
                    }
                    if (len == lengthCondition) {
                        // The callback gets the full text, for example "1234" for length 4. It
                        // runs again whenever the text returns to full length.
                        inputFinishAction?.invoke(this@InputAutoConfirmDialogFragment, s.toString())
                    }
                }

                override fun beforeTextChanged(
                        s: CharSequence?,
                        start: Int,
                        count: Int,
                        after: Int
                ) {
                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                }
            })
            // With long click disabled, a long press does not open the text selection menu on et.
            et.isLongClickable = false
        }
        // The close icon appears only when a delegate was given. A click passes the current text
        // of the active mode's input, and the click does not dismiss by itself, so the delegate
        // must call dismiss.
        if (closeDelegate == null) {
            ivClose.setVisibility(View.GONE)
        } else {
            ivClose.setVisibility(View.VISIBLE)
            ivClose.setOnClickListener {
                closeDelegate?.let {
                    it.invoke(
                            this,
                            if (lengthType is LengthTypeCustomize) editTextInput.text.toString() else et.text.toString()
                    )
                }
            }
        }

        return loadingDialog
    }

    /**
     * 构建类
     */
    class Builder(private val bActivity: FragmentActivity) {

        /**
         * These defaults match the fragment's own field defaults, so an unset option behaves the
         * same either way.
         */
        private var bTitle: CharSequence? = ""
        private var bHint: String? = null
        private var bTipColor = R.color.lib_dialog_red
        private var bLengthType: LengthType = LengthType.LengthType6
        private var bCloseDelegate: ((InputAutoConfirmDialogFragment, String) -> Unit)? =
                null
        private var bInputFinishAction: ((InputAutoConfirmDialogFragment, String) -> Unit)? =
                null

        /**
         * 弹框标题
         * @param title CharSequence
         */
        fun title(title: CharSequence?): Builder {
            this.bTitle = title
            return this@Builder
        }

        /**
         * 母字输入类型
         * @param lengthType LengthType
         */
        fun lengthType(lengthType: LengthType): Builder {
            this.bLengthType = lengthType
            return this@Builder
        }

        /**
         * 卡面母字输入完成后的动作
         * @param action 参数为弹框和输入内容
         */
        fun action(action: (InputAutoConfirmDialogFragment, String) -> Unit): Builder {
            this@Builder.bInputFinishAction = action
            return this@Builder
        }

        /**
         * 母字内容提示
         * @param hint String
         */
        fun hint(hint: String?): Builder {
            this.bHint = hint
            return this@Builder
        }

        /**
         * 提示红色字体颜色
         * @param tipColor Int
         */
        fun tipColor(tipColor: Int): Builder {
            this.bTipColor = tipColor
            return this@Builder
        }

        /**
         * 关闭事件的回调
         * @param delegate 参数为弹框和当前输入内容
         * @return Builder
         */
        fun closeDelegate(delegate: ((InputAutoConfirmDialogFragment, String) -> Unit)?): Builder {
            this.bCloseDelegate = delegate
            return this@Builder
        }

        /**
         * 生成InputAutoConfirmDialogFragment对象
         */
        fun build(): InputAutoConfirmDialogFragment {
            // The values go straight into private fields and not into fragment arguments. An
            // instance recreated by the system therefore has none of them, and onCreate removes
            // it.
            val fragment = InputAutoConfirmDialogFragment()
            fragment.title = this@Builder.bTitle
            fragment.lengthType = this@Builder.bLengthType
            fragment.inputFinishAction = this@Builder.bInputFinishAction
            fragment.hint = this@Builder.bHint
            fragment.tipColor = this@Builder.bTipColor
            fragment.closeDelegate = bCloseDelegate
            fragment.hostedActivity = bActivity
            // 点击背景不消失
            fragment.isCancelable = false
            return fragment
        }
    }
}
