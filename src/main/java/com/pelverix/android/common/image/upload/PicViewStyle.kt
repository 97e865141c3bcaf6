/*
 * Holds the size in dp of an image cell, as the outer view size and the inner picture size. Normal
 * uses one width and height for both. Unusual adds a fixed offset to the picture size to get the
 * view size, which leaves room for the delete icon. Every style is Serializable, so its fields
 * must stay serializable.
 */
package com.pelverix.android.common.image.upload

import java.io.Serializable

/**
 * 图片 正常情况，或异常情况，的外形包围类。包围类里包括图片view外宽高，内部不含icon删除的宽高
 */
sealed class PicViewStyle : Serializable {

    abstract val viewWidthDp: Int   //view 外宽 dp
    abstract val viewHeightDp: Int   //view 外高 dp

    abstract val picWidthDp: Int            //pic 外宽 dp
    abstract val picHeightDp: Int           //pic 外高 dp

    override fun toString(): String {
        // Prints view width, pic width, view height, pic height, so the values are not grouped by
        // axis.
        return "$viewWidthDp,$picWidthDp,$viewHeightDp, $picHeightDp"
    }

    class Normal(val widthDp: Int = 70, val heightDp: Int = 70) : PicViewStyle() {
        override val viewWidthDp: Int
            get() = widthDp

        override val viewHeightDp: Int
            get() = heightDp

        override val picWidthDp: Int
            get() = widthDp

        override val picHeightDp: Int
            get() = heightDp
    }

    class Unusual(val picwidthDp: Int = 56, val picheightDp: Int = 56) : PicViewStyle() {

        companion object {
            /**
             * Added to each axis, so the default 56x56 picture gives a 60x60 view.
             */
            val iconDeleteOffsetDp = 4
        }

        override val viewWidthDp: Int
            get() = picwidthDp + iconDeleteOffsetDp

        override val viewHeightDp: Int
            get() = picheightDp + iconDeleteOffsetDp

        override val picWidthDp: Int
            get() = picwidthDp

        override val picHeightDp: Int
            get() = picheightDp
    }

}
