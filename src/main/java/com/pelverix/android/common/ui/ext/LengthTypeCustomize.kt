/*
 * Lets any Int act as a LengthType; len is returned unchecked, including zero or negative values.
 */
package com.pelverix.android.common.ui.ext

class LengthTypeCustomize(val len: Int) : LengthType() {
    override val length: Int
        get() = len
}
