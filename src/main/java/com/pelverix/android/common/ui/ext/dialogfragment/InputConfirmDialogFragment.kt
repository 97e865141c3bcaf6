/*
 * A dialog fragment that shows an optional title, an optional scrollable message, a text input
 * with an error tip line, and a row of buttons. One of two builders copies the settings into a new
 * instance and records the hosting activity. show() adds the fragment under the "YMDialog" tag.
 * onCreateDialog then calls build(), which inflates the layout, fills in the texts and connects
 * each button and the close icon to a delegate that receives this fragment and the current input
 * text. showTip() marks the input as wrong, and any later edit clears that mark through the text
 * watcher.
 */
package com.pelverix.android.common.ui.ext.dialogfragment

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.support.annotation.ColorRes
import android.support.v4.app.DialogFragment
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentActivity
import android.text.Editable
import android.text.Html
import android.text.TextUtils
import android.text.TextWatcher
import android.text.method.ScrollingMovementMethod
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.pelverix.android.common.ui.edittext.QuickDelEditView
import com.pelverix.android.common.ui.ext.ButtonInputWrapper
import com.pelverix.android.common.ui.ext.ButtonStatus
import com.pelverix.android.common.ui.ext.R
import com.pelverix.android.common.ui.ext.YMDialog
import com.pelverix.android.common.ui.ext.dp2px
import com.pelverix.android.common.ui.menulayout.MenuLayout

/**
 * 带有title,message输入框，button个数可变,content可以滚动的对话框
 *
 * 功能：
 * ①：标题可以是CharSequence,html格式化：
 * ②：内容可以是CharSequence,html格式化
 * ③：支持TextWatcher文本编辑
 * ④：按钮个数可变
 */
class InputConfirmDialogFragment : DialogFragment() {

    /**
     * The view references below are assigned only inside build(). Until onCreateDialog has run
     * they are null, which is why every use goes through a safe call.
     */
    private var tvTitle: TextView? = null
    private var tvCons: TextView? = null
    private var tvTip: TextView? = null
    /**
     * Buttons are told apart by the index passed to generateTvBtn, not by id.
     */
    internal var etInput: QuickDelEditView? = null
    private var rlInput: RelativeLayout? = null
    private var menulayout: MenuLayout? = null

    /**
     * A String title or message is rendered as HTML in build(). Any other CharSequence, such as
     * styled text, is shown unchanged.
     */
    private var title: CharSequence? = null
    private var message: CharSequence? = null
    /**
     * This color resource is used both for the tip text and for the stroke of the error
     * background.
     */
    private var tipColorResId = R.color.lib_dialog_red
    private var hint: String? = null

    /**
     * The builders fill this list once in build(). The fragment's build() turns it into views each
     * time a dialog is created.
     */
    private var mButtonsArray = java.util.ArrayList<ButtonInputWrapper>()
    /**
     * The builders always overwrite this default with their own layout, either with or without a
     * title.
     */
    private var contentView = R.layout.lib_dialog_withtitle_input_confirm
    /**
     * The dialog width is this fraction of the display width. For example, a 1080 px wide display
     * gives (1080 * 0.76).toInt() = 820 px.
     */
    private val widthPercent = 0.76

    /**
     * When this delegate is set, the close icon is shown and invokes it. The delegate does not
     * dismiss the dialog itself, so it must call dismiss() if the dialog should close.
     */
    private var closeDelegate: ((fragment: InputConfirmDialogFragment, input: String) -> Unit)? = null

    private var ivClose: ImageView? = null

    /**
     * Both builders implement every setter in this type, so a chain can keep going even after a
     * setter that returns AbsBuilder.
     */
    abstract class AbsBuilder {
        abstract fun message(msg: CharSequence?): AbsBuilder
        abstract fun hint(msg: String?): AbsBuilder
        abstract fun tipColor(@ColorRes colorId: Int): AbsBuilder
        abstract fun addButton(button: ButtonInputWrapper): AbsBuilder
        abstract fun closeDelegate(delegate: ((fragment: InputConfirmDialogFragment, input: String) -> Unit)?): AbsBuilder
        abstract fun build(): InputConfirmDialogFragment
    }

    /**
     * Leaves title null, so build() never looks up or fills a title view.
     */
    class BuilderWithoutTitle : AbsBuilder {

        constructor(activity: FragmentActivity) {
            bActivity = activity
        }

        private var bActivity: FragmentActivity? = null
        private var bMessage: CharSequence? = null
        private var bHint: String? = null
        private var bTipColor: Int = R.color.lib_dialog_red
        private var bButtonsArray: MutableList<ButtonInputWrapper> = ArrayList()
        private val bContentView: Int = R.layout.lib_dialog_withouttitle_input_confirm
        private var bCloseDelegate: ((fragment: InputConfirmDialogFragment, input: String) -> Unit)? = null

        override fun message(bMessage: CharSequence?): BuilderWithoutTitle {
            this.bMessage = bMessage
            return this
        }

        override fun hint(bHint: String?): BuilderWithoutTitle {
            this.bHint = bHint
            return this
        }

        override fun tipColor(@ColorRes tipColor: Int): BuilderWithoutTitle {
            bTipColor = tipColor
            return this
        }

        override fun addButton(button: ButtonInputWrapper): BuilderWithoutTitle {
            bButtonsArray.add(button)
            return this
        }

        /**
         * Unlike the other setters here, this one returns AbsBuilder. The later calls in a chain
         * still work because all of them are declared there.
         */
        override fun closeDelegate(bCloseDelegate: ((fragment: InputConfirmDialogFragment, input: String) -> Unit)?): AbsBuilder {
            this.bCloseDelegate = bCloseDelegate
            return this
        }

        /**
         * Each call creates a new fragment. The buttons collected so far are copied in, so later
         * addButton calls do not change an instance that was already built.
         */
        override fun build(): InputConfirmDialogFragment {
            val dialogFragment = InputConfirmDialogFragment()
            dialogFragment.hint = bHint
            dialogFragment.tipColorResId = bTipColor
            dialogFragment.message = bMessage
            dialogFragment.contentView = bContentView
            dialogFragment.closeDelegate = bCloseDelegate
            dialogFragment.hostedActivity = bActivity
            dialogFragment.mButtonsArray.addAll(bButtonsArray)
            // Combined with setCancelable(false) in build(), this keeps the back key and outside
            // touches from closing the dialog. Only the buttons, the close icon or a dismiss call
            // can close it.
            dialogFragment.isCancelable = false
            return dialogFragment
        }

    }

    /**
     * The title passed here goes to build(), where a non-empty title is written into the layout's
     * title view.
     */
    class BuilderWithTitle : AbsBuilder {

        constructor(activity: FragmentActivity, title: CharSequence) {
            bActivity = activity
            bTitle = title
        }

        private var bActivity: FragmentActivity? = null
        private var bTitle: CharSequence? = null
        private var bMessage: CharSequence? = null
        private var bHint: String? = null
        private var bTipColor: Int = R.color.lib_dialog_red
        private var bButtonsArray: MutableList<ButtonInputWrapper> = ArrayList()
        private val bContentView: Int = R.layout.lib_dialog_withtitle_input_confirm
        private var bCloseDelegate: ((fragment: InputConfirmDialogFragment, input: String) -> Unit)? = null

        override fun message(bMessage: CharSequence?): AbsBuilder {
            this.bMessage = bMessage
            return this
        }

        override fun hint(bHint: String?): AbsBuilder {
            this.bHint = bHint
            return this
        }

        override fun tipColor(@ColorRes tipColor: Int): AbsBuilder {
            bTipColor = tipColor
            return this
        }

        override fun addButton(button: ButtonInputWrapper): AbsBuilder {
            bButtonsArray.add(button)
            return this
        }

        override fun closeDelegate(bCloseDelegate: ((fragment: InputConfirmDialogFragment, input: String) -> Unit)?): AbsBuilder {
            this.bCloseDelegate = bCloseDelegate
            return this
        }

        override fun build(): InputConfirmDialogFragment {
            val dialogFragment = InputConfirmDialogFragment()
            dialogFragment.hint = bHint
            dialogFragment.tipColorResId = bTipColor
            dialogFragment.title = bTitle
            dialogFragment.message = bMessage
            dialogFragment.contentView = bContentView
            dialogFragment.closeDelegate = bCloseDelegate
            dialogFragment.hostedActivity = bActivity
            dialogFragment.mButtonsArray.addAll(bButtonsArray)
            dialogFragment.isCancelable = false
            return dialogFragment
        }

    }

    /**
     * This field is set only by the builders. An instance restored by the system therefore has it
     * null, which onCreate relies on.
     */
    private var hostedActivity: FragmentActivity? = null

    /**
     * 输入框抖动，输入框红色显示(即提示出错)
     */
    fun showTip(tip: String) {
        // Returns without doing anything while the fragment is not attached to a context.
        val ctx = this.context ?: return
        tvTip?.visibility = View.VISIBLE
        tvTip?.text = tip
        tvTip?.setTextColor(ctx.resources.getColor(tipColorResId))

        // Puts a 1 dp stroke in the tip color on the error background drawable taken from
        // resources.
        val btnDrawable = ctx.resources.getDrawable(R.drawable.lib_dialog_input_error_bg) as GradientDrawable
        btnDrawable.setStroke(dp2px(ctx, 1f), context!!.resources.getColor(tipColorResId))
        // Uses the Vibrator pattern form: wait 0 ms, vibrate 300 ms, pause 50 ms, vibrate 300 ms.
        // The -1 means the pattern does not repeat.
        YMDialog.vibrator.vibrate(longArrayOf(0, 300, 50, 300), -1)
        rlInput?.setBackgroundResource(R.drawable.lib_dialog_input_error_bg)
    }

    /**
     * 显示软键盘
     */
    fun showSoftInput(v: View?) {
        // A null view is ignored, which covers the case where build() has not assigned etInput
        // yet.
        if (v == null || v.context == null) return
        val imm = v.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        v.requestFocus()
        // The 200 ms delay gives the dialog time to appear before the keyboard is requested, since
        // the view may not yet be attached when this is called.
        v.postDelayed({ imm.showSoftInput(v, 0) }, 200)
    }

    /**
     * 隐藏软键盘
     */
    fun hideSoftInput(v: View?) {
        if (v == null || v.context == null) return
        val imm = v.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // Needs the view's window token, so it only has an effect while the input is attached to a
        // window.
        imm.hideSoftInputFromWindow(v.windowToken, 0)
    }

    fun show() {
        // Flushes queued transactions first, so the lookup below sees an add that is still queued
        // and the commit runs on a settled fragment manager.
        hostedActivity?.supportFragmentManager?.executePendingTransactions()

        val dialogFragment: Fragment? = hostedActivity?.supportFragmentManager?.findFragmentByTag("YMDialog")

        // Stops a second add when this same instance already holds the tag, for example when
        // show() is called twice.
        if (dialogFragment == this)
            return

        // Adding to the back stack under "YMDialog" lets the fragment manager pop the dialog as
        // one entry.
        val ft = hostedActivity?.supportFragmentManager?.beginTransaction()?.addToBackStack("YMDialog")
        show(ft, "YMDialog")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // An instance restored by the system has no activity, buttons or delegates, so it is
        // removed instead of being shown.
        if (savedInstanceState != null && hostedActivity == null) {
            // Turning off showsDialog before removing the fragment keeps DialogFragment from
            // creating and showing a dialog for it.
            showsDialog = false
            super.dismissAllowingStateLoss()
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // build() must run first because it assigns etInput. Before that call, showSoftInput would
        // return immediately.
        val dialog = build()
        showSoftInput(etInput)
        return dialog
    }

    override fun dismiss() {
        // Dismissal happens only when this instance owns the "YMDialog" tag or has been added.
        // Otherwise the call does nothing.
        val dialogFragment = hostedActivity?.supportFragmentManager?.findFragmentByTag("YMDialog")

        if (dialogFragment == this || isAdded) {
            hideSoftInput(etInput)
            super.dismiss()
        }
    }

    override fun dismissAllowingStateLoss() {
        val dialogFragment = hostedActivity?.supportFragmentManager?.findFragmentByTag("YMDialog")
        // Uses the same guard as dismiss(), but a dismissal here is allowed to lose state.
        if (dialogFragment == this || isAdded) {
            hideSoftInput(etInput)
            super.dismissAllowingStateLoss()
        }
    }

    @SuppressLint("InflateParams")
    fun build(): Dialog {

        // activity!! holds here because build() is reached from onCreateDialog, which runs only
        // while the fragment is attached.
        val inflater = activity!!.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

        // The view is inflated without a parent because it becomes the dialog's content in
        // setContentView below.
        val view = inflater.inflate(contentView, null)

        tvCons = view.findViewById<TextView>(R.id.content)
        tvTip = view.findViewById<TextView>(R.id.tv_dialog_input_confirm_error)
        etInput = view.findViewById<QuickDelEditView>(R.id.et_dialog_input_confirm)
        rlInput = view.findViewById<RelativeLayout>(R.id.rl_dialog_input_confirm)
        tvCons?.movementMethod = ScrollingMovementMethod()

        menulayout = view.findViewById<MenuLayout>(R.id.menulayout)

        ivClose = view.findViewById<ImageView>(R.id.iv_dialog_input_close)

        val dialog = Dialog(activity!!, R.style.Dialog)
        val btnsArray = this.mButtonsArray

        // Removing the old views first keeps the buttons from being doubled if the dialog is built
        // again.
        menulayout?.removeAllViews()
        menulayout?.let {
            // The number per line is set to the button count, which matches the left/middle/right
            // backgrounds that generateTvBtn picks by index.
            it.setNumberPerLine(btnsArray.size)
        }

        btnsArray.forEachIndexed { index, buttonInputWrapper ->
            menulayout?.addView(generateTvBtn(buttonInputWrapper, index, btnsArray.size).apply {
                setOnClickListener(object : View.OnClickListener {

                    override fun onClick(view: View) {
                        // without a click delegate the button just closes the dialog
                        if (buttonInputWrapper.btnClickDelegate != null) {
                            // The delegate receives this fragment and the current input text.
                            // Whether to dismiss, or to call showTip() for bad input, is left to
                            // the delegate.
                            buttonInputWrapper.btnClickDelegate?.invoke(this@InputConfirmDialogFragment, etInput?.text.toString())
                        } else {
                            dialog.dismiss()
                        }
                    }
                })
            })
        }

        // Only non-empty titles are used. An empty or null title leaves the layout's title view as
        // it is.
        if (title?.isNotEmpty() == true) {
            tvTitle = view.findViewById<TextView>(R.id.title)
            if (title is String) {
                tvTitle?.text = Html.fromHtml(title as String)
            } else {
                tvTitle?.text = title
            }
        }

        // An empty or null message hides the content view completely (GONE), so it takes no space.
        if (!TextUtils.isEmpty(message)) {
            if (message is String) {
                tvCons?.text = Html.fromHtml(message as String)
            } else {
                tvCons?.text = message
            }
            tvCons?.visibility = View.VISIBLE
        } else {
            tvCons?.visibility = View.GONE
        }

        // The cursor drawable comes from YMDialog's shared theme setting, not from this fragment.
        etInput?.setTextCursorDrawable(YMDialog.themeCursorDrawable)
        etInput?.hint = hint

        // Without a delegate the close icon's visibility is left as the layout defines it, and it
        // gets no click listener.
        closeDelegate?.let {
            ivClose?.visibility = View.VISIBLE
            ivClose?.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    it.invoke(this@InputConfirmDialogFragment, etInput?.text.toString())
                }
            })
        }

        etInput?.addTextChangedListener(
            object : TextWatcher {
                override fun afterTextChanged(editable: Editable?) {
                    // Runs after every edit, so the first keystroke after showTip() hides the tip
                    // and restores the normal background.
                    hideTipView()
                }

                override fun beforeTextChanged(sequence: CharSequence?, start: Int, count: Int, after: Int) {
                    // do nothing
                }

                override fun onTextChanged(sequence: CharSequence?, start: Int, before: Int, count: Int) {
                    // do nothing
                }

            }
        )

        dialog.setContentView(view)
        // Only the width is changed. The height stays whatever the dialog's window attributes
        // already held.
        val display = activity!!.windowManager.defaultDisplay
        val lp = dialog.window?.attributes
        lp?.let {
            it.width = (display.width * widthPercent).toInt()
        }
        dialog.window?.attributes = lp
        // The dialog is also made non-cancelable, in addition to the fragment's isCancelable flag
        // set by the builders.
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(false)
        return dialog
    }

    private fun hideTipView() {
        // INVISIBLE rather than GONE keeps the tip's space in the layout, so the dialog size does
        // not change when the tip appears or disappears.
        tvTip?.visibility = View.INVISIBLE
        rlInput?.setBackgroundResource(R.drawable.lib_dialog_input_bg)
    }

    /**
     * sizePerLine is the total button count. For three buttons, index 0 gets the left background,
     * 1 the middle one and 2 the right one. A single button matches index == 0 first and therefore
     * gets the left background.
     */
    private fun generateTvBtn(btn: ButtonInputWrapper, index: Int, sizePerLine: Int): TextView {

        val button = TextView(activity)

        // Theme-status buttons are drawn in fake bold. All other statuses use the normal weight.
        if (btn.btnStatus is ButtonStatus.ButtonStatusTheme) {
            button.paint.isFakeBoldText = true
        }

        val params = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        button.layoutParams = params
        if (index == 0) {
            button.setBackgroundDrawable(activity!!.resources.getDrawable(R.drawable.lib_dialog_left_btn))
        } else if (index == sizePerLine - 1) {
            button.setBackgroundDrawable(activity!!.resources.getDrawable(R.drawable.lib_dialog_right_btn))
        } else {
            button.setBackgroundDrawable(activity!!.resources.getDrawable(R.drawable.lib_dialog_middle_btn))
        }
        button.gravity = Gravity.CENTER
        button.text = btn.name
        button.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16f)
        button.setTextColor(activity!!.resources.getColor(btn.btnStatus.color))
        button.isClickable = true
        // A disabled button shows its text but ignores clicks, so its listener never runs.
        button.isEnabled = btn.btnStatus.isButtonEnable

        return button
    }
}
