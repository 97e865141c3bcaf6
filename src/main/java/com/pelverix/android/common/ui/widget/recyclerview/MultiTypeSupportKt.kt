package com.pelverix.android.common.ui.widget.recyclerview

/**
 * T is contravariant, so a support for a supertype serves lists of subtypes.
 */
interface MultiTypeSupportKt<in T> {

    /**
     * 布局资源 id , 因为这是多类型 item,所以多类型的 item 资源 ID 也不同.
     *
     * @return 布局资源 id
     */
    val layoutId: Int

    /**
     * 条目类型
     */
    fun getItemViewType(position: Int, item: T): Int
}
