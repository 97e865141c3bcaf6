/*
 * Keeps app-wide dialog settings and offers shortcuts that build the library's dialog fragments.
 * init must run first: themeColor, themeCursorDrawable and vibrator each check the stored
 * Application and a nonzero color and throw otherwise, while dp2px needs only the Application. tip
 * and confirm chain a message builder, add buttons and show the dialog at once. The create and
 * getBuilder methods only return builders or a loading fragment for the caller to configure and
 * show.
 */
package com.evrario.lib.nxdesign.dialog

import android.app.Application
import android.content.Context
import android.os.Vibrator
import android.support.v4.app.DialogFragment
import android.support.v4.app.FragmentActivity

import com.evrario.lib.nxdesign.dialog.dialogfragment.SFInputAutoConfirmDialogFragment
import com.evrario.lib.nxdesign.dialog.dialogfragment.SFInputConfirmDialogFragment
import com.evrario.lib.nxdesign.dialog.dialogfragment.SFLoadingDialogFragment
import com.evrario.lib.nxdesign.dialog.dialogfragment.SFMessageConfirmDialogFragment

object NXDialog {
    private var application: Application? = null
    private var color: Int = 0
    private var cursorResId: Int = 0

    /**
     * Stores state that every later call shares, and a repeat call overwrites it. A color of 0
     * counts as not initialised.
     */
    fun init(applicationContext: Application, color: Int, cursorResId: Int) {
        this.application = applicationContext
        this.color = color
        this.cursorResId = cursorResId
    }

    /**
     * Guards the theme getters and vibrator. cursorResId is not checked, so a value of 0 passes.
     */
    private fun checkInit() {
        if (this.application == null || this.color == 0) {
            throw Exception("Theme color is not inited!!!")
        }
    }

    fun tip(activity: FragmentActivity, content: String, buttonTitle: String = "我知道了", callback: ((DialogFragment) -> Unit)?) {
        createMessageBuilder(activity)
                .message(content)
                .addButton(ButtonMessageWrapper(buttonTitle, ButtonStatus.ButtonStatusTheme, callback))
                .build().show()
    }

    fun confirm(activity: FragmentActivity,
                content: String,
                okBtnText: String = "确定",
                cancelBtnText: String = "取消",
                delegate: ((DialogFragment, EnumConfirmResult) -> Unit)?) {
        // Cancel is added before OK. Both buttons feed the same delegate, which tells them apart
        // by EnumConfirmResult, and a null delegate leaves both clicks without effect.
        createMessageBuilder(activity)
                .alignCenter()
                .message(content)
                .addButton(ButtonMessageWrapper(cancelBtnText, ButtonStatus.ButtonStatusGrey) {
                    delegate?.invoke(it, EnumConfirmResult.CANCEL)
                })
                .addButton(ButtonMessageWrapper(okBtnText, ButtonStatus.ButtonStatusTheme) {
                    delegate?.invoke(it, EnumConfirmResult.CONFIRM)
                }).build().show()
    }

    fun createLoadingDialog(onCancel: (() -> Unit)? = null): SFLoadingDialogFragment {
        return SFLoadingDialogFragment().apply {
            setOnCancelListener(onCancel)
        }
    }

    fun createInputBuilder(activity: FragmentActivity) = SFInputConfirmDialogFragment.NewBuilder(activity)

    fun createInputAutoConfrimBuilder(activity: FragmentActivity) = SFInputAutoConfirmDialogFragment.NewBuilder(activity)

    fun createMessageBuilder(activity: FragmentActivity) = SFMessageConfirmDialogFragment.NewBuilder(activity)

    fun getBuilderMessageConfirm(fragmentActivity: FragmentActivity): SFMessageConfirmDialogFragment.Builder {
        return SFMessageConfirmDialogFragment.Builder(fragmentActivity)
    }

    /**
     * Only a null title selects the untitled builder. Any other value, even an empty one, gets the
     * titled builder.
     */
    fun getBuilderInputConfirm(fragmentActivity: FragmentActivity, title: CharSequence? = null): SFInputConfirmDialogFragment.AbsBuilder {
        if (title == null) {
            return SFInputConfirmDialogFragment.BuilderWithoutTitle(fragmentActivity)
        }
        return SFInputConfirmDialogFragment.BuilderWithTitle(fragmentActivity, title)
    }

    fun getBuilderInputAutoConfirm(fragmentActivity: FragmentActivity): SFInputAutoConfirmDialogFragment.Builder {
        return SFInputAutoConfirmDialogFragment.Builder(fragmentActivity)
    }

    val themeColor: Int
        get() {
            checkInit()
            return color
        }

    val themeCursorDrawable: Int
        get() {
            checkInit()
            return cursorResId
        }

    fun dp2px(dp: Float): Int {
        // Needs only init's Application. Unlike checkInit, it ignores the color.
        if (this.application == null) throw IllegalAccessException()

        val scale = this.application?.resources?.displayMetrics?.density ?: 0.0f
        // Adding 0.5 before truncation rounds positive results to the nearest integer. For
        // example, 11 dp at density 1.5 gives 16.5 + 0.5 = 17.0, which becomes 17.
        return (dp * scale + 0.5f).toInt()
    }

    val vibrator: Vibrator
        get() {
            checkInit()
            // Looks the service up from the stored Application on every read. The cast expects a
            // Vibrator back.
            return (application!!.getSystemService(Context.VIBRATOR_SERVICE)) as Vibrator
        }
}
