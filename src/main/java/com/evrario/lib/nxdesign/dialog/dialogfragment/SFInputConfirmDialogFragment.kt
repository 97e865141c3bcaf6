/*
 * Shows a modal dialog with an optional title and message, one text input, a row of buttons and an
 * optional close icon, and passes the current input text to caller-supplied callbacks. One of
 * three builders copies its settings, including the hosting activity, into a new instance. show()
 * then adds that instance to the activity's fragment manager, tagged with the class name, and
 * onCreateDialog calls build() to inflate the layout, wire the buttons and size the window. The
 * dismiss overrides close the dialog only when the fragment found under that tag is this instance.
 * Before that check they clear the activity and the buttons. While the dialog stays open,
 * callbacks can call showTip or updateInput to mark an error or replace the text.
 */
package com.evrario.lib.nxdesign.dialog.dialogfragment

import android.app.Dialog
import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.support.v4.app.FragmentActivity
import android.text.Editable
import android.text.Html
import android.text.InputFilter
import android.text.InputType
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
import com.evrario.lib.nxdesign.dialog.ButtonInputWrapper
import com.evrario.lib.nxdesign.dialog.ButtonStatus
import com.evrario.lib.nxdesign.dialog.NXDialog
import com.evrario.lib.nxdesign.dialog.NXDialogBaseBuilder
import com.evrario.lib.nxdesign.dialog.R
import com.evrario.lib_ui_view_menulayout.MenuLayout
import com.evrario.lib_ui_view_quickdel_edittext.QuickDelEditView

/**
 * All settings live in plain fields that the builders set before show(); none of them is written
 * to the saved-state Bundle, which is why onCreate removes instances that the system recreates.
 */
class SFInputConfirmDialogFragment : DialogFragment() {
    private var title: CharSequence? = null
    private var message: CharSequence? = null
    private var defaultInput: String? = null
    /**
     * Fraction of the display width given to the dialog window; for example, a 1080 px wide
     * display gives (1080 * 0.76).toInt() = 820 px.
     */
    private val widthPercent: Double = 0.76
    private var rlInput: RelativeLayout? = null
    private var ivClose: ImageView? = null
    private var menulayout: MenuLayout? = null
    private var hint: String? = null
    /**
     * The builders overwrite this; the chosen layout must contain every view id that build() looks
     * up.
     */
    private var contentView: Int = R.layout.lib_dialog_withtitle_input_confirm
    private var tvCons: TextView? = null
    private var tvTip: TextView? = null
    /**
     * When non-null, the close icon is shown and this receives the fragment and the current text;
     * it does not dismiss the dialog by itself.
     */
    private var closeDelegate: ((SFInputConfirmDialogFragment, String) -> Unit)? = null
    /**
     * List order decides each button's background; dismiss() and dismissAllowingStateLoss() clear
     * the list, releasing the click delegates.
     */
    private var mButtonsArray: ArrayList<ButtonInputWrapper> = ArrayList()
    /**
     * Assigned only in build(), so it stays null until onCreateDialog runs, and showTip,
     * updateInput and the keyboard helpers do nothing before then.
     */
    internal var etInput: QuickDelEditView? = null
    private var filters: Array<out InputFilter>? = null
    private var tvTitle: TextView? = null
    /**
     * Set only by the builders; show() and the dismiss overrides reach the fragment manager
     * through it, and once a dismiss call sets it to null, later show() calls on the same instance
     * return at once.
     */
    private var hostedActivity: FragmentActivity? = null
    private var inputType : Int = InputType.TYPE_CLASS_TEXT
    /**
     * A color resource id, used both for the tip text and for the border of the error background.
     */
    private var tipColorResId = R.color.lib_dialog_red

    private fun hideTipView() {
        // INVISIBLE keeps the tip's space reserved in the layout, unlike GONE.
        tvTip?.visibility = View.INVISIBLE
        rlInput?.setBackgroundResource(R.drawable.lib_dialog_input_bg)
    }

    /**
     * Needs an attached activity, because the activity!! calls throw otherwise; onCreateDialog
     * calls it once per dialog creation.
     */
    fun build(): Dialog {
        val inflater = activity!!.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val layout = inflater.inflate(contentView, null)
        tvCons = layout.findViewById<TextView>(R.id.content)
        tvTip = layout.findViewById<TextView>(R.id.tv_dialog_input_confirm_error)
        etInput = layout.findViewById<QuickDelEditView>(R.id.et_dialog_input_confirm)
        rlInput = layout.findViewById<RelativeLayout>(R.id.rl_dialog_input_confirm)
        tvCons?.movementMethod = ScrollingMovementMethod()
        menulayout = layout.findViewById<MenuLayout>(R.id.menulayout)
        ivClose = layout.findViewById(R.id.iv_dialog_input_close)
        val dialog = Dialog(activity, R.style.NXDialogStyle)
        val buttons = mButtonsArray
        menulayout?.removeAllViews()
        // Setting the per-line count to the button count puts every button on a single row.
        menulayout?.numberPerLine = buttons.size
        for ((i, button) in buttons.withIndex()) {
            val tv_btn = generateTvBtn(button, i, buttons.size)
            // A button with a delegate leaves the dialog open, so that delegate must dismiss it; a
            // button without one closes the Dialog window directly, and the fragment's dismiss()
            // override and its cleanup do not run on that path.
            tv_btn.setOnClickListener {
                // delegate Or Dismiss
                val btnClickDelegate = button.btnClickDelegate
                if (null != btnClickDelegate) {
                    btnClickDelegate(this, etInput?.text.toString())
                } else {
                    dialog.dismiss()
                }
            }
            menulayout?.addView(tv_btn)
        }
        // With no filters supplied, the input keeps whatever filters the layout gives it.
        filters?.let {
            etInput?.filters = it
        }
        // The title view is looked up only for a non-empty title; a String title is parsed with
        // Html.fromHtml so its markup renders, while other CharSequence types such as Spanned are
        // shown as given.
        if (!title.isNullOrEmpty()) {
            tvTitle = layout.findViewById<TextView>(R.id.title)
            val tt = title
            if (tt is String) {
                tvTitle?.text = Html.fromHtml(tt)
            } else {
                tvTitle?.text = tt
            }
        }
        // A null or empty message hides the message view completely (GONE); otherwise it uses the
        // same String-versus-CharSequence handling as the title.
        if (!TextUtils.isEmpty(message)) {
            val cons = message
            if (cons is String) {
                tvCons?.text = Html.fromHtml(cons)
            } else {
                tvCons?.text = cons
            }
            tvCons?.visibility = View.VISIBLE
        } else {
            tvCons?.visibility = View.GONE
        }
        etInput?.textCursorDrawable = NXDialog.getThemeCursorDrawable()
        etInput?.hint = hint
        // The default text is set before the text watcher below is attached, so setting it does
        // not run the watcher's tip-hiding code.
        if (null != defaultInput) {
            etInput?.setText(defaultInput)
        }
        // Without a delegate, the close icon keeps the visibility the layout gives it.
        if (null != closeDelegate) {
            ivClose?.visibility = View.VISIBLE
            ivClose?.setOnClickListener {
                closeDelegate?.let { it1 -> it1(this, etInput?.text.toString()) }
            }
        }
        etInput?.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            // Any edit clears a shown tip and puts the cursor at the end of the text; for example,
            // after updateInput("abc") the selection is at 3.
            override fun afterTextChanged(editable: Editable?) {
                hideTipView()
                etInput?.setSelection(editable?.length ?: 0)
                etInput?.requestFocus()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }
        })
        dialog.setContentView(layout)
        val wm = activity!!.windowManager
        val display = wm.defaultDisplay
        val dialogWindow = dialog.window
        val lp = dialogWindow.attributes
        // Only the width is changed; the height stays at whatever the window attributes already
        // hold.
        lp.width = (display.width * widthPercent).toInt()
        dialog?.window?.attributes = lp
        // The back key and outside touches cannot close the dialog, and the builders also set the
        // fragment's isCancelable to false, so only buttons, delegates or explicit dismiss calls
        // close it.
        dialog?.setCancelable(false)
        dialog?.setCanceledOnTouchOutside(false)
        return dialog
    }

    /**
     * The fragment is looked up by the class-name tag before hostedActivity is cleared; a second
     * call therefore finds nothing and only clears state again, and an instance that was never
     * added is never dismissed through the fragment manager.
     */
    override fun dismiss() {
        val oldFragment = hostedActivity?.supportFragmentManager?.findFragmentByTag(this.javaClass.name)
        hostedActivity = null
        mButtonsArray.clear()
        if (oldFragment === this) {
            hideSoftInput(etInput)
            super.dismiss()
        }
    }

    /**
     * Same as dismiss(), but ends with the variant that may run after the activity's state has
     * been saved.
     */
    override fun dismissAllowingStateLoss() {
        val oldFragment = hostedActivity?.supportFragmentManager?.findFragmentByTag(this.javaClass.name)
        hostedActivity = null
        mButtonsArray.clear()
        if (oldFragment === this) {
            hideSoftInput(etInput)
            super.dismissAllowingStateLoss()
        }
    }

    /**
     * Hides the keyboard for the window the given view belongs to; a null view or a view without a
     * context is ignored.
     */
    fun hideSoftInput(view: View?) {
        if (view == null || view.context == null) {
            return
        }
        val inputMethodManager = view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        inputMethodManager.hideSoftInputFromWindow(view.windowToken, 0) //隐藏键盘
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // An instance restored by the system has no activity, buttons or delegates, so it is
        // removed instead of being shown.
        if (savedInstanceState != null && hostedActivity == null) {
            // With showsDialog false, the fragment does not create a dialog, so build() never runs
            // on an instance whose fields were never filled.
            showsDialog = false
            super.dismissAllowingStateLoss()
        }
    }

    /**
     * The input type is applied after build(), because the input view exists only once the layout
     * has been inflated.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = build()
        etInput?.inputType = inputType
        showSoftInput(etInput)
        return dialog
    }

    /**
     * Does nothing when there is no activity, when this instance is already the fragment under the
     * tag, when the activity is finishing, or when the manager's state is saved, a case in which
     * committing the transaction would throw.
     */
    fun show() {
        if (hostedActivity?.supportFragmentManager == null) return
        val oldFragment = hostedActivity?.supportFragmentManager?.findFragmentByTag(this.javaClass.name)
        if (oldFragment !== this) {
            if (hostedActivity?.isFinishing != true &&
                hostedActivity?.supportFragmentManager?.isStateSaved == false
            ) {
                show(hostedActivity?.supportFragmentManager?.beginTransaction(), this.javaClass.name)
            }
        }
    }

    /**
     * Focus is requested at once, while the keyboard request is posted to the view's queue to run
     * 200 ms later.
     */
    fun showSoftInput(view: View?) {
        if (view == null || view.context == null) {
            return
        }
        val inputManager = view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        view.requestFocus()
        view.postDelayed(Runnable {
            inputManager.showSoftInput(view, 0)
        }, 200)
    }

    /**
     * Works only while the fragment has a context; it shows the tip text, sets a 1 dp border in
     * the tip color on the error drawable, vibrates and swaps the input background to that
     * drawable.
     */
    fun showTip(tip: String) {
        context?.let {
            tvTip?.visibility = View.VISIBLE
            tvTip?.text = tip
            tvTip?.setTextColor(it.resources.getColor(tipColorResId))
            (it.resources.getDrawable(R.drawable.lib_dialog_input_error_bg) as GradientDrawable)
                .setStroke(NXDialog.dp2px(1f), it.resources.getColor(tipColorResId))
            // Pattern: wait 0 ms, vibrate 300 ms, pause 50 ms, vibrate 300 ms; -1 means the
            // pattern does not repeat.
            NXDialog.getVibrator().vibrate(longArrayOf(0, 300, 50, 300), -1)
            rlInput?.setBackgroundResource(R.drawable.lib_dialog_input_error_bg)
        }
    }

    /**
     * Because the text watcher is attached by now, this also hides any tip and moves the cursor to
     * the end.
     */
    fun updateInput(content: String) {
        etInput?.setText(content)
    }

    /**
     * The only builder that carries an input type; it picks the layout from whether a title was
     * given.
     */
    class NewBuilder(val fragmentActivity: FragmentActivity) : NXDialogBaseBuilder() {
        private var bTitle: CharSequence? = null
        private var bMessage: CharSequence? = null
        private var bDefaultInput: String? = null
        private var bHint: String? = null
        private var bButtonsArray: ArrayList<ButtonInputWrapper> = ArrayList()
        private var bInputType : Int = InputType.TYPE_CLASS_TEXT
        private var bFilters: Array<out InputFilter>? = null
        private var bCloseDelegate: ((SFInputConfirmDialogFragment, String) -> Unit)? = null
        private var bTipColor = R.color.lib_dialog_red
        private var bContentView: Int = R.layout.lib_dialog_withtitle_input_confirm

        /**
         * Accepts only a String, so the title is always parsed as HTML in build().
         */
        fun title(title: String): NewBuilder {
            bTitle = title
            return this
        }

        fun message(tv: CharSequence?): NewBuilder {
            bMessage = tv
            return this
        }

        fun inputType(type : Int): NewBuilder {
            this.bInputType = type
            return this
        }

        fun defaultInput(text: String): NewBuilder {
            bDefaultInput = text
            return this
        }

        fun hint(hint: String?): NewBuilder {
            bHint = hint
            return this
        }

        fun tipColor(tipColor: Int): NewBuilder {
            bTipColor = tipColor
            return this
        }

        fun closeDelegate(block : ((SFInputConfirmDialogFragment, String) -> Unit)?): NewBuilder {
            bCloseDelegate = block
            return this
        }

        fun addFilters(filters: Array<out InputFilter>): NewBuilder {
            bFilters = filters
            return this
        }

        /**
         * Buttons appear left to right in the order they are added.
         */
        fun addButton(button: ButtonInputWrapper): NewBuilder {
            bButtonsArray.add(button)
            return this
        }

        override fun build(): SFInputConfirmDialogFragment {
            // A null or empty title selects the layout without a title; for example, title("")
            // gives the same layout as never calling title().
            bContentView = if (bTitle.isNullOrEmpty()) {
                R.layout.lib_dialog_withouttitle_input_confirm
            } else {
                R.layout.lib_dialog_withtitle_input_confirm
            }
            val dialogFragment = SFInputConfirmDialogFragment()
            dialogFragment.hint = bHint
            dialogFragment.tipColorResId = bTipColor
            dialogFragment.title = bTitle
            dialogFragment.filters = bFilters
            dialogFragment.message = bMessage
            dialogFragment.contentView = bContentView
            dialogFragment.closeDelegate = bCloseDelegate
            dialogFragment.hostedActivity = fragmentActivity
            dialogFragment.mButtonsArray.addAll(bButtonsArray)
            // The builder's button list is emptied after copying, so building again gives a dialog
            // with no buttons unless more are added, while the other settings carry over.
            bButtonsArray.clear()
            dialogFragment.isCancelable = false
            dialogFragment.defaultInput = bDefaultInput
            dialogFragment.inputType = bInputType
            return dialogFragment
        }
    }

    /**
     * Shared contract for the two builders with a fixed layout; it has no input-type setter, so
     * their dialogs keep TYPE_CLASS_TEXT.
     */
    abstract class AbsBuilder {
        abstract fun message(tv: CharSequence?): AbsBuilder
        abstract fun hint(hint: String?): AbsBuilder
        abstract fun defaultInput(text: String): AbsBuilder
        abstract fun tipColor(tipColor: Int): AbsBuilder
        abstract fun closeDelegate(block : ((SFInputConfirmDialogFragment, String) -> Unit)?): AbsBuilder
        abstract fun addFilters(filters: Array<out InputFilter>): AbsBuilder
        abstract fun addButton(button: ButtonInputWrapper): AbsBuilder
        abstract fun build(): SFInputConfirmDialogFragment
    }

    /**
     * Always uses the layout with a title; if the given title is empty, build() skips the title
     * view and leaves it with the layout's own text.
     */
    class BuilderWithTitle internal constructor(private val bActivity: FragmentActivity, private val bTitle: CharSequence) : AbsBuilder() {
        private val bContentView: Int = R.layout.lib_dialog_withtitle_input_confirm
        private var bMessage: CharSequence? = null
        private var bDefaultInput: String? = null
        private var bHint: String? = null
        private var bFilters: Array<out InputFilter>? = null
        private var bCloseDelegate: ((SFInputConfirmDialogFragment, String) -> Unit)? = null
        private var bButtonsArray: ArrayList<ButtonInputWrapper> = ArrayList()
        private var bTipColor = R.color.lib_dialog_red

        override fun message(tv: CharSequence?): AbsBuilder {
            bMessage = tv
            return this
        }

        override fun hint(hint: String?): AbsBuilder {
            bHint = hint
            return this
        }

        override fun defaultInput(text: String): AbsBuilder {
            bDefaultInput = text
            return this
        }

        override fun tipColor(tipColor: Int): AbsBuilder {
            bTipColor = tipColor
            return this
        }

        override fun closeDelegate(block : ((SFInputConfirmDialogFragment, String) -> Unit)?): AbsBuilder {
            bCloseDelegate = block
            return this
        }

        override fun addFilters(filters: Array<out InputFilter>): AbsBuilder {
            bFilters = filters
            return this
        }

        override fun addButton(button: ButtonInputWrapper): AbsBuilder {
            bButtonsArray.add(button)
            return this
        }

        override fun build(): SFInputConfirmDialogFragment {
            val dialogFragment = SFInputConfirmDialogFragment()
            dialogFragment.hint = bHint
            dialogFragment.tipColorResId = bTipColor
            dialogFragment.title = bTitle
            dialogFragment.filters = bFilters
            dialogFragment.message = bMessage
            dialogFragment.contentView = bContentView
            dialogFragment.closeDelegate = bCloseDelegate
            dialogFragment.hostedActivity = bActivity
            dialogFragment.mButtonsArray.addAll(bButtonsArray)
            bButtonsArray.clear()
            dialogFragment.isCancelable = false
            dialogFragment.defaultInput = bDefaultInput
            return dialogFragment
        }
    }



    /**
     * Never sets a title, so build() does not look up a title view; some setters return this
     * subclass and others return AbsBuilder, which limits further chaining to AbsBuilder methods.
     */
    class BuilderWithoutTitle internal constructor(private val bActivity: FragmentActivity) : AbsBuilder() {
        private val bContentView: Int = R.layout.lib_dialog_withouttitle_input_confirm
        private var bMessage: CharSequence? = null
        private var bDefaultInput: String? = null
        private var bHint: String? = null
        private var bFilters: Array<out InputFilter>? = null
        private var bCloseDelegate: ((SFInputConfirmDialogFragment, String) -> Unit)? = null
        private var bButtonsArray: ArrayList<ButtonInputWrapper> = ArrayList()
        private var bTipColor = R.color.lib_dialog_red

        override fun message(tv: CharSequence?): BuilderWithoutTitle {
            bMessage = tv
            return this
        }

        override fun hint(hint: String?): BuilderWithoutTitle {
            bHint = hint
            return this
        }

        override fun defaultInput(text: String): BuilderWithoutTitle {
            bDefaultInput = text
            return this
        }

        override fun tipColor(tipColor: Int): BuilderWithoutTitle {
            bTipColor = tipColor
            return this
        }

        override fun closeDelegate(block: ((SFInputConfirmDialogFragment, String) -> Unit)?): AbsBuilder {
            bCloseDelegate = block
            return this
        }

        override fun addFilters(filters: Array<out InputFilter>): AbsBuilder {
            bFilters = filters
            return this
        }

        override fun addButton(button: ButtonInputWrapper): BuilderWithoutTitle {
            bButtonsArray.add(button)
            return this
        }

        override fun build(): SFInputConfirmDialogFragment {
            val dialogFragment = SFInputConfirmDialogFragment()
            dialogFragment.hint = bHint
            dialogFragment.tipColorResId = bTipColor
            dialogFragment.message = bMessage
            dialogFragment.filters = bFilters
            dialogFragment.contentView = bContentView
            dialogFragment.closeDelegate = bCloseDelegate
            dialogFragment.hostedActivity = bActivity
            dialogFragment.mButtonsArray.addAll(bButtonsArray)
            bButtonsArray.clear()
            dialogFragment.isCancelable = false
            dialogFragment.defaultInput = bDefaultInput
            return dialogFragment
        }
    }

    /**
     * Picks the background by position: index 0 gets the left shape, the last index the right
     * shape, and any other the middle shape; three buttons give left, middle, right, and a single
     * button gets left.
     */
    private fun generateTvBtn(button: ButtonInputWrapper, index: Int, size: Int): TextView {
        val tv_btn = TextView(activity)
        if (button.btnStatus is ButtonStatus.ButtonStatusTheme) {
            // Buttons with the theme status are drawn with fake bold text.
            tv_btn.paint.isFakeBoldText = true
        }
        tv_btn.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT)
        if (index == 0) {
            tv_btn.setBackgroundDrawable(activity!!.resources.getDrawable(R.drawable.lib_dialog_left_btn))
        } else if (index == size - 1) {
            tv_btn.setBackgroundDrawable(activity!!.resources.getDrawable(R.drawable.lib_dialog_right_btn))
        } else {
            tv_btn.setBackgroundDrawable(activity!!.resources.getDrawable(R.drawable.lib_dialog_middle_btn))
        }
        tv_btn.gravity = Gravity.CENTER
        tv_btn.text = button.name
        tv_btn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16f)
        tv_btn.setTextColor(activity!!.resources.getColor(button.btnStatus.color))
        tv_btn.isClickable = true
        // The enabled state comes from the button's status; a disabled button does not react to
        // clicks.
        tv_btn.isEnabled = button.btnStatus.isButtonEnable
        return tv_btn
    }

}
