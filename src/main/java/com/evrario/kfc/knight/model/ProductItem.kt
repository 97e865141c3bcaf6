/*
 * One product line parsed from JSON with snake_case keys. Every field is a string that defaults to
 * empty, so callers must parse the quantity and price before doing arithmetic.
 */
package com.evrario.kfc.knight.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * 商品条目
 * */
class ProductItem: Serializable {
    @SerializedName("product_name") val productName: String = ""
    @SerializedName("product_id") val productId : String = ""
    @SerializedName("product_num") val productNum : String = ""
    @SerializedName("product_price") val productPrice : String = ""
    @SerializedName("product_unit") val productUnit : String = ""

    override fun toString(): String {
        return "ProductItem(productName='$productName', productId='$productId', productNum='$productNum', productPrice='$productPrice', productUnit='$productUnit')"
    }


}
