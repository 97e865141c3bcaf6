/*
 * Shows a dialog that collects a code of fixed length and calls a callback as soon as the typed
 * text reaches the length given by lengthType. One of the two builders fills the private fields
 * and stores the host activity. show() then attaches the fragment under its class-name tag, and
 * onCreateDialog calls build() to inflate the layout and raise the keyboard. build() uses the
 * plain input field for LengthTypeCustomize; otherwise it uses an EditText whose characters are
 * copied into a row of boxes. The caller may call showTip to flag a wrong code, and the next edit
 * clears that state. dismiss hides the keyboard and removes the fragment only if it is the one
 * registered under the tag.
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
import com.evrario.lib.nxdesign.dialog.LengthType
import com.evrario.lib.nxdesign.dialog.LengthTypeCustomize
import com.evrario.lib.nxdesign.dialog.NXDialog
import com.evrario.lib.nxdesign.dialog.NXDialogBaseBuilder
import com.evrario.lib.nxdesign.dialog.R
import com.evrario.lib_ui_view_menulayout.MenuLayout
import com.evrario.lib_ui_view_quickdel_edittext.QuickDelEditView

class SFInputAutoConfirmDialogFragment : DialogFragment() {
    /**
     * Set only by the builders and cleared by either dismiss method. show() needs it to reach the
     * fragment manager, and onCreate treats a null value after a restore as a fragment the system
     * recreated.
     */
    private var hostedActivity: FragmentActivity? = null
    /**
     * A String is parsed as HTML in build(); any other CharSequence is shown as is; null or empty
     * hides the title view.
     */
    private var title: CharSequence? = ""
    /**
     * A color resource id, not a color value; showTip resolves it for both the tip text and the
     * border stroke.
     */
    private var tipColor = R.color.lib_dialog_red
    /**
     * Receives this fragment and the full code each time the text reaches exactly the required
     * length, so it can fire again after the user deletes and retypes.
     */
    private var inputFinishAction: ((SFInputAutoConfirmDialogFragment, String) -> Unit)? = null
    /**
     * When null, the close icon is hidden; otherwise it receives the current text of whichever
     * input is active.
     */
    private var closeDelegate: ((SFInputAutoConfirmDialogFragment, String) -> Unit)? = null
    private var hint: String? = null
    private var lengthType: LengthType = LengthType.LengthType6
    /**
     * Applied in onCreateDialog to editTextInput only; the older Builder never sets it, so it
     * stays TYPE_CLASS_TEXT there.
     */
    private var inputType: Int = InputType.TYPE_CLASS_TEXT

    /**
     * Needs the fragment attached (activity!!) and is the only place the lateinit views are
     * assigned, so showTip, hideTipView and the soft-input calls on them depend on it having run.
     */
    fun build(): Dialog {
        val inflater = activity!!.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val contentView = inflater.inflate(this.contentView, null)
        tvTitle = contentView.findViewById(R.id.title)
        tvTip = contentView.findViewById(R.id.tv_dialog_input_confirm_error)
        rlInput = contentView.findViewById(R.id.rl_input_area)
        editTextInput = contentView.findViewById(R.id.et_dialog_input)
        rlLengthInput = contentView.findViewById(R.id.rl_length_input_area)
        et = contentView.findViewById(R.id.et)
        menulayout = contentView.findViewById(R.id.menulayout)
        ivClose = contentView.findViewById(R.id.iv_dialog_input_close)

        var dialog = Dialog(activity!!, R.style.NXDialogStyle)
        dialog.setContentView(contentView)
        val dialogWindow = dialog.window
        val windowManager = activity!!.windowManager
        val display = windowManager.defaultDisplay
        val lp = dialogWindow!!.attributes
        // The dialog is 80% of the display width, e.g. 1080 px wide gives 864 px.
        lp.width = (display.width * widthPercent).toInt()
        dialogWindow.attributes = lp
        // Neither back nor an outside touch closes the dialog; only dismiss calls, made by the
        // callbacks or the caller, remove it.
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(false)

        if (!title.isNullOrEmpty()) {
            val t = if (title is String) Html.fromHtml(title as String) else title
            tvTitle.text = t
            tvTitle.visibility = View.VISIBLE
        } else {
            tvTitle.visibility = View.GONE
        }

        val length = lengthType.length
        // Tip text is centered for lengths 3 to 6 and start-aligned for any other, e.g. a length
        // of 8 gives START.
        when(length) {
            3,4,5,6 -> tvTip.gravity = Gravity.CENTER
            else -> tvTip.gravity = Gravity.START
        }

        if (lengthType is LengthTypeCustomize) {
            rlInput.visibility = View.VISIBLE
            editTextInput.hint = hint
            // The length filter stops the text from growing past length, so reaching exactly
            // length is the single trigger for the callback.
            editTextInput.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(length))
            editTextInput.setTextCursorDrawable(NXDialog.themeCursorDrawable)
            editTextInput.addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(p0: Editable) {
                    // Any edit clears a shown error, including its red border.
                    hideTipView()
                    // With a length of 4, typing the fourth character fires the callback; deleting
                    // one and typing again fires it once more.
                    if (p0.toString().length == length) {
                        var code = ""
                        if (editTextInput.text == null || editTextInput.text.isEmpty()) {
                        } else {
                            code = editTextInput.text.toString()
                        }
                        inputFinishAction?.invoke(this@SFInputAutoConfirmDialogFragment, code)
                    }
                }

                override fun onTextChanged(p0: CharSequence, p1: Int, p2: Int, p3: Int) {
                }

                override fun beforeTextChanged(p0: CharSequence, p1: Int, p2: Int, p3: Int) {

                }
            })
        } else {
            rlLengthInput.visibility = View.VISIBLE
            // The boxes must exist before this watcher runs, since it reads one child per
            // position.
            initMenuLayout(length)
            et.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(length))
            et.addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(editable: Editable?) {

                    // The tip is hidden only for non-empty text, so the setText("") in showTip
                    // does not hide the tip it just displayed.
                    if (editable != null && editable.isNotEmpty()) {
                        hideTipView()
                    }

                    val len = if (editable != null && editable.isNotEmpty()) editable.length else 0
                    // Every box is rewritten on each edit: with a length of 6 and text "12", boxes
                    // show "1", "2" and the remaining four are cleared.
                    for (i in 0 until length) {
                        val textView = menulayout.getChildAt(i) as TextView
                        textView.text = if (i < len) editable!![i].toString() else null
                    }

                    if (len == length) {
                        inputFinishAction?.invoke(this@SFInputAutoConfirmDialogFragment, editable.toString())
                    }
                }

                override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
                }

                override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
                }
            })
            // Long press is disabled, so the text selection and paste menu cannot be opened that
            // way.
            et.isLongClickable = false
        }

        if (closeDelegate == null) {
            ivClose.visibility = View.GONE
        } else {
            ivClose.visibility = View.VISIBLE
            ivClose.setOnClickListener {
                // Reads the input that build() made visible for the current length type.
                val text = if (lengthType is LengthTypeCustomize) ( editTextInput.text) else (et.text)
                closeDelegate?.invoke(this@SFInputAutoConfirmDialogFragment, text.toString())
            }
        }

        return dialog
    }

    /**
     * INVISIBLE keeps the tip's space, so the layout does not shift; only the custom-length field
     * has its border swapped, so only it is reset.
     */
    private fun hideTipView() {
        tvTip.visibility = View.INVISIBLE
        if (lengthType is LengthTypeCustomize) {
            rlInput.setBackgroundResource(R.drawable.lib_dialog_input_bg)
        }
    }

    override fun dismiss() {
        // Looks the fragment up by the same tag show() used; the dismissal only proceeds when that
        // lookup returns this instance.
        val shown = hostedActivity?.supportFragmentManager?.findFragmentByTag(this::class.java.name)
        // The host reference is released before checking whether this fragment is the one shown
        hostedActivity = null
        if (shown === this) {
            val showView = if (lengthType is LengthTypeCustomize) editTextInput else et
            hideSoftInput(showView)
            super.dismiss()
        }
    }

    /**
     * Same flow as dismiss, but finishing through the variant that may run after the host state is
     * saved.
     */
    override fun dismissAllowingStateLoss() {
        val shown = hostedActivity?.supportFragmentManager?.findFragmentByTag(this::class.java.name)
        hostedActivity = null
        if (shown === this) {
            val showView = if (lengthType is LengthTypeCustomize) editTextInput else et
            hideSoftInput(showView)
            super.dismissAllowingStateLoss()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // An instance restored by the system has no activity or callbacks, so it is removed
        // instead of being shown.
        if (savedInstanceState != null && hostedActivity == null) {
            // With showsDialog false, no dialog is created for the restored instance before it is
            // removed.
            showsDialog = false
            super.dismissAllowingStateLoss()
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = build()
        // Runs after build(), since build() is where editTextInput is assigned.
        editTextInput.inputType = inputType

        val showView = if (lengthType is LengthTypeCustomize) editTextInput else et
        // Focuses the active input and raises the keyboard as the dialog opens.
        showSoftInput(showView)
        return dialog
    }

    /**
     * Skips showing when any instance is already attached under the tag, when the activity is
     * finishing, or when its state is saved. Committing a transaction after state is saved would
     * throw.
     */
    fun show() {
        if (hostedActivity?.supportFragmentManager == null) {
            return
        }
        if (hostedActivity?.supportFragmentManager?.findFragmentByTag(this::class.java.name) == null
            &&hostedActivity?.isFinishing != true
            && hostedActivity?.supportFragmentManager?.isStateSaved != true) {
            // DialogFragment.show(ft, tag) adds the fragment under the tag and commits the
            // transaction.
            val ft = hostedActivity?.supportFragmentManager?.beginTransaction()
            show(ft, this::class.java.name)
        }
    }

    /**
     * Layout inflated by build(); it must contain every view id that build() looks up.
     */
    private val contentView = R.layout.lib_dialog_input_auto_confirm

    private lateinit var tvTitle: TextView
    private lateinit var tvTip: TextView
    private lateinit var rlInput: RelativeLayout
    private lateinit var editTextInput: QuickDelEditView
    private lateinit var rlLengthInput: RelativeLayout
    private lateinit var et: EditText
    private lateinit var menulayout: MenuLayout
    private lateinit var ivClose: ImageView
    /**
     * Focus is requested at once, but the keyboard request runs 200 ms later on the view's message
     * queue; a null view or context makes it a no-op.
     */
    fun showSoftInput(view: View?) {
        if (view == null || view.context == null) {
            return
        }
        val imm = view.context.getSystemService(android.content.Context.INPUT_METHOD_SERVICE) as InputMethodManager
        view.requestFocus()
        view.postDelayed({
            imm.showSoftInput(view, 0)
        }, 200)
    }

    fun hideSoftInput(view: View?) {
        if (view == null || view.context == null) {
            return
        }
        // The keyboard is hidden through the view's window token.
        val imm = view.context.getSystemService(android.content.Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(view.windowToken, 0)
    }

    /**
     * Call only after build(), since it touches the lateinit views and context!!. The vibration
     * pattern is 0 ms wait, 300 ms on, 50 ms off, 300 ms on, and -1 means it plays once.
     */
    fun showTip(tip: String) {
        tvTip.visibility = View.VISIBLE
        tvTip.text = tip
        tvTip.setTextColor(context!!.resources.getColor(tipColor))
        val gradient = (context!!.resources.getDrawable(R.drawable.lib_dialog_input_error_bg)) as GradientDrawable
        // The drawable's border is set to 1 dp in the tip color.
        gradient.setStroke(NXDialog.dp2px(1f), context!!.resources.getColor(tipColor))
        NXDialog.vibrator.vibrate(longArrayOf(0, 300, 50, 300), -1)

        if (lengthType is LengthTypeCustomize) {
            rlInput.setBackgroundResource(R.drawable.lib_dialog_input_error_bg)
        }
        // For lengths up to 6 the box input is emptied so the code can be entered again; its
        // watcher then clears every box but leaves the tip shown.
        if (lengthType.length <= 6) {
            et.setText("")
        }
    }

    private val widthPercent = 0.8

    /**
     * Builds one 40x40 dp bold, centered box per character in a single row of length items.
     * Spacing is 10 dp for lengths 3 and 4, 13 dp for 5, 3 dp for 6 and 0 for any other.
     */
    private fun initMenuLayout(length: Int) {
        menulayout.removeAllViews()
        menulayout.setNumberPerLine(length)
        var separatorDp: Float = when (length) {
            3, 4 -> 10f
            5 -> 13f
            6 -> 3f
            else -> 0f
        }

        menulayout.setDeviderHorizontal(NXDialog.dp2px(separatorDp))
        for (i in 0 until length) {
            val itemView = TextView(activity!!)
            itemView.layoutParams = ViewGroup.LayoutParams(NXDialog.dp2px(40f), NXDialog.dp2px(40f))
            itemView.setBackgroundResource(R.drawable.lib_dialog_shape_rect_grey)
            itemView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 30f)
            val tp = itemView.paint
            tp.isFakeBoldText = true
            itemView.setTextColor(activity!!.resources.getColor(R.color.lib_dialog_black))
            itemView.gravity = Gravity.CENTER
            menulayout.addView(itemView)
        }
    }

    /**
     * Fluent builder defaulting to a red tip, an empty title and LengthType6; unlike Builder it
     * can also set the input type.
     */
    class NewBuilder(val fragmentActivity: FragmentActivity) : NXDialogBaseBuilder() {
        private var bTitle: CharSequence? = ""
        private var bTipColor = R.color.lib_dialog_red
        private var bInputFinishAction: ((SFInputAutoConfirmDialogFragment, String) -> Unit)? = null
        private var bCloseDelegate: ((SFInputAutoConfirmDialogFragment, String) -> Unit)? = null
        private var bHint: String? = null
        private var bLengthType: LengthType = LengthType.LengthType6
        private var bInputType: Int = InputType.TYPE_CLASS_TEXT
        fun title(title: CharSequence?): NewBuilder {
            this.bTitle = title
            return this
        }

        fun tipColor(color: Int): NewBuilder {
            this.bTipColor = color
            return this
        }

        fun lengthType(lengthType: LengthType): NewBuilder {
            this.bLengthType = lengthType
            return this
        }

        fun action(action: (SFInputAutoConfirmDialogFragment, String) -> Unit): NewBuilder {
            this.bInputFinishAction = action
            return this
        }

        fun hint(hint: String?): NewBuilder {
            this.bHint = hint
            return this
        }

        fun inputType(type: Int): NewBuilder {
            this.bInputType = type
            return this
        }

        fun closeDelegate(action: ((SFInputAutoConfirmDialogFragment, String) -> Unit)?): NewBuilder {
            this.bCloseDelegate = action
            return this
        }

        /**
         * Copies every option into the new fragment and stores the activity that show() needs; the
         * fragment is made non-cancelable.
         */
        override fun build(): SFInputAutoConfirmDialogFragment {
            val dialog = SFInputAutoConfirmDialogFragment()
            dialog.title = this.bTitle
            dialog.lengthType = this.bLengthType
            dialog.inputFinishAction = this.bInputFinishAction
            dialog.hint = this.bHint
            dialog.tipColor = this.bTipColor
            dialog.closeDelegate = this.bCloseDelegate
            dialog.hostedActivity = this.fragmentActivity
            dialog.isCancelable = false
            dialog.inputType = this.bInputType
            return dialog
        }
    }

    /**
     * Same options as NewBuilder except the input type, which therefore stays the fragment's
     * default of TYPE_CLASS_TEXT.
     */
    class Builder(private val bActivity: FragmentActivity) {
        private var bTitle: CharSequence? = ""
        private var bTipColor = R.color.lib_dialog_red
        private var bInputFinishAction: ((SFInputAutoConfirmDialogFragment, String) -> Unit)? = null
        private var bCloseDelegate: ((SFInputAutoConfirmDialogFragment, String) -> Unit)? = null
        private var bHint: String? = null
        private var bLengthType: LengthType = LengthType.LengthType6
        fun title(title: CharSequence?): Builder {
            this.bTitle = title
            return this
        }

        fun tipColor(color: Int): Builder {
            this.bTipColor = color
            return this
        }

        fun lengthType(lengthType: LengthType): Builder {
            this.bLengthType = lengthType
            return this
        }

        fun action(action: (SFInputAutoConfirmDialogFragment, String) -> Unit): Builder {
            this.bInputFinishAction = action
            return this
        }

        fun hint(hint: String?): Builder {
            this.bHint = hint
            return this
        }

        fun closeDelegate(action: ((SFInputAutoConfirmDialogFragment, String) -> Unit)?): Builder {
            this.bCloseDelegate = action
            return this
        }

        fun build(): SFInputAutoConfirmDialogFragment {
            val dialog = SFInputAutoConfirmDialogFragment()
            dialog.title = this.bTitle
            dialog.lengthType = this.bLengthType
            dialog.inputFinishAction = this.bInputFinishAction
            dialog.hint = this.bHint
            dialog.tipColor = this.bTipColor
            dialog.closeDelegate = this.bCloseDelegate
            dialog.hostedActivity = this.bActivity
            dialog.isCancelable = false
            return dialog
        }
    }
}
