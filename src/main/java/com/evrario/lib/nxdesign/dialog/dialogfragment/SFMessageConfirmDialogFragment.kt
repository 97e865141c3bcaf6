/*
 * Shows a non-cancelable confirmation dialog as a support DialogFragment, with an optional title,
 * a plain or HTML message, a row or column of buttons and an optional close icon. A builder copies
 * its settings into a new fragment, including the host activity. show() then adds the fragment
 * under its class name as tag, and onCreateDialog runs build(), which inflates one of two layouts
 * and fills the MenuLayout with views from generateBtn. Both dismiss overrides look up that same
 * tag, drop the activity reference and clear the buttons. They pass the call on only when the
 * tagged fragment is this one.
 */
package com.evrario.lib.nxdesign.dialog.dialogfragment

import android.app.Dialog
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.support.v4.app.FragmentActivity
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.evrario.lib.nxdesign.dialog.ButtonMessageWrapper
import com.evrario.lib.nxdesign.dialog.ButtonStatus
import com.evrario.lib.nxdesign.dialog.NXDialog
import com.evrario.lib.nxdesign.dialog.NXDialogBaseBuilder
import com.evrario.lib.nxdesign.dialog.R
import com.evrario.lib.nxdesign.dialog.htmlspanner.HtmlSpanner
import com.evrario.lib_ui_view_menulayout.MenuLayout

class SFMessageConfirmDialogFragment : DialogFragment() {
    /**
     * Buttons in display order. A builder fills this list and each dismiss clears it, so a later
     * build() would add no buttons.
     */
    private val btnArray: ArrayList<ButtonMessageWrapper> = arrayListOf()
    private lateinit var tvContent: TextView
    private lateinit var tvClose: ImageView
    private lateinit var menulayout: MenuLayout
    /**
     * Receives this fragment when the close icon is tapped; while null, build() hides the icon.
     */
    private var closeDelegate: ((SFMessageConfirmDialogFragment) -> Unit)? = null
    /**
     * An empty title makes build() use the simple layout, which has no title view.
     */
    private var title: CharSequence = ""
    private var message: CharSequence? = null
    private var isHtml = false
    private lateinit var tvTitle: TextView
    /**
     * Set only by a builder. show() returns early while it is null, and onCreate treats null after
     * a restore as an instance to remove.
     */
    private var hostedActivity: FragmentActivity? = null
    /**
     * Only read in the titled layout branch of build().
     */
    private var alignCenter = false

    /**
     * Creates one 45dp-high, 16dp-text button whose background depends on its place. In a column
     * of three, positions 0 and 1 get white and position 2 gets the bottom drawable. A single
     * button is both first and last, so it also gets the bottom drawable.
     */
    private fun generateBtn(btnMessage: ButtonMessageWrapper, position: Int, btnTotal: Int, columnType: Boolean): TextView {
        val textView: TextView = TextView(activity)
        // Theme-status buttons are drawn with fake bold text.
        if (btnMessage.btnStatus is ButtonStatus.ButtonStatusTheme) {
            textView.paint.isFakeBoldText = true
        }
        textView.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, NXDialog.dp2px(45f))
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16f)
        textView.gravity = Gravity.CENTER
        textView.text = btnMessage.name
        textView.isEnabled = btnMessage.btnStatus.isButtonEnable
        // Outer buttons get the rounded-corner backgrounds, inner ones a plain white fill
        if (columnType) {
            if (position != btnTotal - 1) {
                textView.setBackgroundColor(activity!!.resources.getColor(R.color.lib_dialog_white))
            } else
                textView.setBackgroundResource(R.drawable.lib_dialog_bottom_btn)
        } else {
            // Rows only occur with exactly two buttons: position 0 takes the left drawable and
            // position 1 (equal to btnTotal - 1) the right one.
            if (position == 0)
                textView.setBackgroundResource(R.drawable.lib_dialog_left_btn)
            else if (position != btnTotal - 1) {
                textView.setBackgroundColor(activity!!.resources.getColor(R.color.lib_dialog_white))
            } else
                textView.setBackgroundResource(R.drawable.lib_dialog_right_btn)
        }
        // The status colour is a resource id, resolved against the current activity.
        textView.setTextColor(activity!!.resources.getColor(btnMessage.btnStatus.color))
        return textView
    }

    /**
     * Clears views from any earlier build, then returns true for a one-per-line column. For
     * example, 0, 1 or 3 buttons give a column and true, while 2 buttons share one line and give
     * false.
     */
    private fun initMenulayout(): Boolean {
        menulayout.removeAllViews()
        if (btnArray.size == 2) {
            menulayout.setNumberPerLine(2)
        } else {
            menulayout.setNumberPerLine(1)
        }
        return btnArray.size != 2
    }

    fun build(): Dialog {
        val contentView: View
        // The title is a non-null CharSequence, so only an empty value selects this branch.
        if (title.isNullOrEmpty()) {
            contentView = View.inflate(activity, R.layout.lib_dialog_simple_message_confirm, null)
            tvContent = contentView.findViewById(R.id.tv_content)
            if (message.isNullOrEmpty())
                tvContent.visibility = View.GONE
            else {
                // When isHtml is set, HtmlSpanner turns the String into styled text; otherwise the
                // CharSequence is shown as given, spans included.
                tvContent.text = if (isHtml) HtmlSpanner().fromHtml(message as String) else message
                tvContent.visibility = View.VISIBLE
            }
        } else {
            contentView = View.inflate(activity, R.layout.lib_dialog_message_confirm, null)
            tvTitle = contentView.findViewById(R.id.tv_title)
            // A String title is always parsed as HTML whatever isHtml says, while other
            // CharSequence types go in unchanged.
            tvTitle.text = if (title is String) HtmlSpanner().fromHtml(title as String) else title
            tvContent = contentView.findViewById(R.id.tv_content)
            if (alignCenter) {
                tvContent.gravity = Gravity.CENTER
            }
            if (message.isNullOrEmpty())
                tvContent.visibility = View.GONE
            else {
                tvContent.text = if (isHtml) HtmlSpanner().fromHtml(message as String) else message
                tvContent.visibility = View.VISIBLE
            }
        }
        // Both layouts must provide menulayout and iv_close, since these lookups run after either
        // branch.
        menulayout = contentView.findViewById(R.id.menulayout)
        tvClose = contentView.findViewById(R.id.iv_close)
        val dialog = Dialog(activity!!, R.style.NXDialogStyle)
        dialog.setContentView(contentView)
        // Example: a 1080px-wide display gives 1080 * 0.76 = 820.8, truncated to 820px.
        val window1Width = activity!!.window.windowManager.defaultDisplay.width
        val params = dialog.window.attributes
        // Dialog takes 76% of the screen width
        params.width = (window1Width * 0.76).toInt()
        dialog.window.attributes = params
        // Neither back nor an outside touch closes the dialog, so only a button or the close icon
        // can end it.
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(false)
        val size = btnArray.size
        val columnType = initMenulayout()
        var btnIndex = 0
        var textView: TextView
        for (btn in btnArray) {
            textView = generateBtn(btn, btnIndex, size, columnType)
            // A button without a delegate dismisses the Dialog object itself. A delegate gets the
            // fragment instead and must close it if that is wanted.
            textView.setOnClickListener {
                if (btn.btnClickDelegate == null)
                    dialog.dismiss()
                else {
                    btn.btnClickDelegate!!.invoke(this)
                }
            }
            menulayout.addView(textView)
            btnIndex++
        }

        if (closeDelegate == null)
            tvClose.visibility = View.GONE
        else
            tvClose.visibility = View.VISIBLE
        // The listener is set even while the icon is hidden; the safe call covers a null delegate.
        tvClose.setOnClickListener { closeDelegate?.invoke(this) }

        return dialog
    }

    override fun dismiss() {
        // Uses the same class-name tag as show(). Once hostedActivity is null, as on a second
        // call, the lookup yields null and only the cleanup runs.
        val fragment = hostedActivity?.supportFragmentManager?.findFragmentByTag(this::class.java.name)
        hostedActivity = null
        btnArray.clear()
        // If another instance holds the tag, or none was found, this fragment is not removed.
        if (fragment == this)
            super.dismiss()
    }

    /**
     * Follows the same steps as dismiss(), but commits with state loss allowed.
     */
    override fun dismissAllowingStateLoss() {
        val fragment = hostedActivity?.supportFragmentManager?.findFragmentByTag(this::class.java.name)
        hostedActivity = null
        btnArray.clear()
        if (fragment == this)
            super.dismissAllowingStateLoss()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // An instance restored by the system has no activity, buttons or delegates, so it is
        // removed instead of being shown.
        if (savedInstanceState != null && hostedActivity == null) {
            // Turning off showsDialog stops a dialog being created for an instance whose lateinit
            // views and button list were never set up.
            showsDialog = false
            super.dismissAllowingStateLoss()
        }
    }

    /**
     * build() needs activity, so it must run while the fragment is attached.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return build()
    }

    /**
     * Holds settings until build(). build() copies them into a new fragment and then empties only
     * the button list, so a reused builder keeps title, message and flags but starts with no
     * buttons.
     */
    class Builder(val bHostedActivity: FragmentActivity) {
        private val bBtnArray: ArrayList<ButtonMessageWrapper> = arrayListOf()
        private var bTitle: CharSequence = ""
        private var bMessage: CharSequence? = null
        private var bIsHtml = false
        private var bAlignCenter = false
        private var bCloseDelegate: ((SFMessageConfirmDialogFragment) -> Unit)? = null

        fun addButton(btnMessageWrapper: ButtonMessageWrapper): Builder {
            bBtnArray.add(btnMessageWrapper)
            return this
        }

        fun title(title: CharSequence): Builder {
            bTitle = title
            return this
        }

        fun message(bMessage: CharSequence?): Builder {
            this.bMessage = bMessage
            return this
        }

        /**
         * Stores the raw HTML as the message and flags it for HtmlSpanner parsing in the
         * fragment's build().
         */
        fun htmlMessage(html: String): Builder {
            bMessage = html
            bIsHtml = true
            return this
        }

        fun alignCenter(): Builder {
            bAlignCenter = true
            return this
        }

        fun closeDelegate(bCloseDelegate: ((SFMessageConfirmDialogFragment) -> Unit)?): Builder {
            this.bCloseDelegate = bCloseDelegate
            return this
        }

        fun build(): SFMessageConfirmDialogFragment {
            val dialog = SFMessageConfirmDialogFragment()
            dialog.title = bTitle
            dialog.message = bMessage
            dialog.alignCenter = bAlignCenter
            dialog.isHtml = bIsHtml
            dialog.closeDelegate = bCloseDelegate
            dialog.btnArray.addAll(bBtnArray)
            bBtnArray.clear()
            dialog.hostedActivity = bHostedActivity
            // Marks the fragment non-cancelable as well, in addition to the flags build() sets on
            // the Dialog.
            dialog.isCancelable = false
            return dialog
        }
    }


    /**
     * Follows the same steps as Builder but extends NXDialogBaseBuilder, so it can be used
     * wherever that base type's build() is expected.
     */
    class NewBuilder(val fragmentActivity: FragmentActivity) : NXDialogBaseBuilder() {

        private var bTitle: CharSequence = ""
        private var bMessage: CharSequence? = null
        private var bIsHtml = false
        private val bBtnArray = arrayListOf<ButtonMessageWrapper>()
        private var bAlignCenter = false
        private var bCloseDelegate: ((SFMessageConfirmDialogFragment) -> Unit)? = null

        fun addButton(btnMessageWrapper: ButtonMessageWrapper): NewBuilder {
            bBtnArray.add(btnMessageWrapper)
            return this
        }

        fun title(title: CharSequence): NewBuilder {
            bTitle = title
            return this
        }

        fun message(bMessage: CharSequence?): NewBuilder {
            this.bMessage = bMessage
            return this
        }

        fun htmlMessage(html: String): NewBuilder {
            bMessage = html
            bIsHtml = true
            return this
        }

        fun alignCenter(): NewBuilder {
            bAlignCenter = true
            return this
        }

        fun closeDelegate(bCloseDelegate: ((SFMessageConfirmDialogFragment) -> Unit)?): NewBuilder {
            this.bCloseDelegate = bCloseDelegate
            return this
        }

        override fun build(): SFMessageConfirmDialogFragment {
            val dialog = SFMessageConfirmDialogFragment()
            dialog.title = bTitle
            dialog.message = bMessage
            dialog.alignCenter = bAlignCenter
            dialog.isHtml = bIsHtml
            dialog.closeDelegate = bCloseDelegate
            dialog.btnArray.addAll(bBtnArray)
            bBtnArray.clear()
            dialog.hostedActivity = fragmentActivity
            dialog.isCancelable = false
            return dialog
        }
    }

    /**
     * Returns when there is no host. It skips showing when this instance already holds the tag,
     * the activity is finishing, or its state is already saved, because committing a transaction
     * after that throws IllegalStateException.
     */
    fun show() {
        val fragment = hostedActivity?.supportFragmentManager ?: return
        val fragment1 = hostedActivity?.supportFragmentManager?.findFragmentByTag(this::class.java.name)
        if (fragment1 != this && hostedActivity?.isFinishing != true && hostedActivity?.supportFragmentManager?.isStateSaved != true) {
            show(hostedActivity?.supportFragmentManager?.beginTransaction(), this::class.java.name)
        }
    }


}
