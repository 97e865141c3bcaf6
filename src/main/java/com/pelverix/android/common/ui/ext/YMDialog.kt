/*
 * Holds process-wide dialog configuration and provides factories for the dialog fragments. init
 * must run first: themeColor, themeCursorDrawable and vibrator each call checkInit, which throws
 * if no Application is stored or the color is 0. The builder getters and createLoadingDialog only
 * construct objects and do not read this state themselves.
 */
package com.pelverix.android.common.ui.ext

import android.app.Application
import android.content.Context
import android.os.Vibrator
import android.support.v4.app.FragmentActivity
import com.pelverix.android.common.ui.ext.dialogfragment.InputAutoConfirmDialogFragment
import com.pelverix.android.common.ui.ext.dialogfragment.InputConfirmDialogFragment
import com.pelverix.android.common.ui.ext.dialogfragment.LoadingDialogFragment
import com.pelverix.android.common.ui.ext.dialogfragment.MessageConfirmDialogFragment

object YMDialog {
    private var application: Application? = null
    private var color = 0
    private var cursorResId = 0

    /**
     * 使用dialog前，先配置对话框
     */
    fun init(applicationContext: Application, color: Int, cursorResId: Int) {
        application = applicationContext
        YMDialog.color = color
        YMDialog.cursorResId = cursorResId
    }

    private fun checkInit() {
        // A color of 0 counts as uninitialized, so calling init with 0 makes every checked getter
        // throw. cursorResId is not checked, so a value of 0 passes through.
        if (application == null || color == 0)
            throw Exception("Theme color is not inited!!!")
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

    val vibrator: Vibrator
        get() {
            checkInit()
            // Fetched from the stored Application on each access rather than cached.
            return application!!.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
        }

    /**
     * 消息型对话框 Builder
     */
    fun getBuilderMessageConfirm(fragmentActivity: FragmentActivity): MessageConfirmDialogFragment.Builder =
        MessageConfirmDialogFragment.Builder(fragmentActivity)

    /**
     * 输入型对话框 Builder
     */
    fun getBuilderInputConfirm(fragmentActivity: FragmentActivity, sequence: CharSequence? = null): InputConfirmDialogFragment.AbsBuilder = when (sequence) {
        // A null sequence picks the builder without a title; any non-null value picks the titled
        // builder.
        null -> InputConfirmDialogFragment.BuilderWithoutTitle(fragmentActivity)
        else -> {
            InputConfirmDialogFragment.BuilderWithTitle(fragmentActivity, sequence)
        }
    }

    /**
     * 自动弹起键盘对话框 Builder
     */
    fun getBuilderInputAutoConfirm(fragmentActivity: FragmentActivity): InputAutoConfirmDialogFragment.Builder =
        InputAutoConfirmDialogFragment.Builder(fragmentActivity)


    /**
     * 系统通用的LoadingFragment
     */
    fun createLoadingDialog(
        fragmentActivity: FragmentActivity,
        onCancelListener: () -> Unit
    ): LoadingDialogFragment {
        // The fragment is built with its no-arg constructor, and its activity and cancel callback
        // are set as properties afterwards. This function returns it without showing it.
        return LoadingDialogFragment().also {
            it.hostedActivity = fragmentActivity
            it.onCancelListener = onCancelListener
        }
    }

}
