/*
 * A closed set of button styles, each fixing a color and whether the button is enabled.
 * ButtonStatusDisable is the only one that reports false.
 */
package com.pelverix.android.common.ui.ext

sealed class ButtonStatus {
    object ButtonStatusTheme : ButtonStatus() {
        /**
         * Read on every access, so this throws unless YMDialog.init has already run with a nonzero
         * color.
         */
        override val color: Int
            get() = YMDialog.themeColor
        override val isButtonEnable: Boolean
            get() = true
    }

    object ButtonStatusBlack : ButtonStatus() {
        override val color: Int
            get() = R.color.lib_dialog_black
        override val isButtonEnable: Boolean
            get() = true
    }

    object ButtonStatusGrey : ButtonStatus() {
        override val color: Int
            get() = R.color.lib_dialog_grey4
        override val isButtonEnable: Boolean
            get() = true
    }

    object ButtonStatusDisable : ButtonStatus() {
        override val color: Int
            get() = R.color.lib_dialog_grey5
        override val isButtonEnable: Boolean
            get() = false
    }

    abstract val color: Int
    abstract val isButtonEnable: Boolean
}
