package com.pelverix.android.common.ui.recyclerview

/** LayoutType
 * Layout 类型 */
sealed class LayoutType {

    /**
     * LinearLayout形式
     */
    object LinearLayout : LayoutType()

    /**
     * GridLayout形式
     */
    data class GridLayout(val spanCount: Int) : LayoutType()

    /**
     * 瀑布流形式
     */
    // orientation 1 is vertical
    data class StaggeredGridLayout(val spanCount: Int, val orientation: Int = 1) : LayoutType()
}
