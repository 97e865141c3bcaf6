/*
 * Wraps one nullable phone string, null when not supplied.
 */
package com.evrario.kfc.knight.model

data class ConcealPhoneModel(
    val user_conceal_phone: String? = null
)
