/*
 * Masks a phone number with four asterisks, keeping the last four digits. Five to eight characters
 * lose everything before the last four; longer ones lose the four before them.
 */
package com.evrario.kfc.knight.util

class MaskUtils {

    companion object {
        fun maskPhone(phone: String?): String {
            if (phone.isNullOrEmpty()) {
                return ""
            }
            val length = phone.length
            if (length <= 4) {
                return phone
            }
            if (length in 5..8) {
                return phone.replaceRange(0, length - 4, "****")
            }
            if (length > 8) {
                // Example: "13812345678" (length 11) replaces positions 3–6, giving "138****5678".
                return phone.replaceRange(length - 8, length - 4, "****")
            }
            return phone

        }
    }

}
