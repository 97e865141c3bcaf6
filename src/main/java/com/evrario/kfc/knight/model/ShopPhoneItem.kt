/*
 * Carries a shop's id, name and phone number as nullable strings that default to empty.
 */
package com.evrario.kfc.knight.model

data class ShopPhoneItem(
    val shop_id: String? = "",
    val shop_name: String? = "",
    val shop_phone: String? = ""
)
