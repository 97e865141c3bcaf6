/*
 * A closed set of fixed lengths from 3 to 6, each object returning its own value.
 * LengthTypeCustomize supplies any other value.
 */
package com.pelverix.android.common.ui.ext

sealed class LengthType {
    object LengthType3 : LengthType() {
        override val length: Int
            get() = 3
    }

    object LengthType4 : LengthType() {
        override val length: Int
            get() = 4
    }

    object LengthType5 : LengthType() {
        override val length: Int
            get() = 5
    }

    object LengthType6 : LengthType() {
        override val length: Int
            get() = 6
    }

    abstract val length: Int
}
