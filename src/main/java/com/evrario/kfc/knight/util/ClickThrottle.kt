/*
 * Allows a click only when 1000 ms have passed since the previous call, allowed or not.
 */
package com.evrario.kfc.knight.util

object ClickThrottle {

    private var lastClickTime = 0L

    fun isClickAllowed(): Boolean {
        val time = System.currentTimeMillis()
        val clickAllowed = time - lastClickTime >= 1000
        lastClickTime = time
        return clickAllowed
    }
}
