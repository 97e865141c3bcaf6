/*
 * Carries message fields with empty or zero defaults, so callers may omit any; only shop_id is
 * reassignable.
 */
package com.evrario.kfc.knight.model

data class MessageExt(
        val mid: String = "",
        val type: Int = 0,
        val url: String = "",
        val time: Long = 0,
        var shop_id: String = "",
        val id: Int = 0,
        val message_id: Int = 0
)
