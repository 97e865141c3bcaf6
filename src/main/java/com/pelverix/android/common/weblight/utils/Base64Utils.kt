package com.pelverix.android.common.weblight.utils

import android.util.Base64

/**
 * Base64 编码工具
 */
object Base64Utils {

    /**
     * @param flags android.util.Base64 的标志位，如 Base64.NO_WRAP(2)
     */
    @JvmStatic
    fun encode(bytes: ByteArray, flags: Int): String = Base64.encodeToString(bytes, flags)
}
