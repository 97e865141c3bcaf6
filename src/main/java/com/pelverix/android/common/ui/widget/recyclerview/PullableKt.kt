/*
 * Reports whether a scrollable view is at its last or first row.
 */
package com.pelverix.android.common.ui.widget.recyclerview

interface PullableKt {

    /**
     * 判断是否位于最后行
     */
    fun canPullUp(): Boolean

    /**
     * 判断是否位于第一行
     */
    fun canPullDown(): Boolean

}
