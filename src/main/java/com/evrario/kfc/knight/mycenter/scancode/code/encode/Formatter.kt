/*
 * Declares one hook that rewrites a text using an integer value.
 */
package com.evrario.kfc.knight.mycenter.scancode.code.encode

interface Formatter {
    fun format(text: CharSequence, value: Int): CharSequence
}
