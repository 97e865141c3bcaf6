/*
 * Serializable product entry filled by Gson, with nested ProductItem details.
 */
package com.evrario.kfc.knight.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

class Dish : Serializable {

    /**
     * These are val, but Gson still writes them through reflection, so the empty defaults remain
     * only when a key is absent.
     */
    @SerializedName("product_name")
    val productName: String = ""

    @SerializedName("product_id")
    val productId: String = ""

    /**
     * Quantity and price arrive as strings and must be parsed before any arithmetic.
     */
    @SerializedName("product_num")
    val productNum: String = ""

    @SerializedName("product_price")
    val productPrice: String = ""

    @SerializedName("product_unit")
    val productUnit: String = ""

    @SerializedName("product_remark")
    val productRemark: String = ""

    /**
     * Null when item_detail is absent; the private setter leaves Gson as the only writer.
     */
    @SerializedName("item_detail")
    var itemDetail: List<ProductItem>? = null
        private set

    override fun toString(): String {
        return "Dish(productName='$productName', productId='$productId', productNum='$productNum', productPrice='$productPrice', productUnit='$productUnit', productRemark='$productRemark', itemDetail=$itemDetail)"
    }
}
