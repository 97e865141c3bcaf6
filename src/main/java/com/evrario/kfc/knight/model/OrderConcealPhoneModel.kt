/*
 * Mutable order and phone data; strings default to empty, except both conceal-phone fields default
 * to null, and the flag defaults to false.
 */
package com.evrario.kfc.knight.model

data class OrderConcealPhoneModel (
    var user_phone: String = "",
    var brand_id: String = "",
    var order_type: String = "",
    var order_id: String = "",
    var out_order_id: String = "",
    var useExteriorConcealPhone: Boolean = false,
    var userConcealPhoneMain: String? = null,
    var userConcealPhoneExtend: String? = null

)
