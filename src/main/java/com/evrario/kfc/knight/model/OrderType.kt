/*
 * Order kinds that Gson reads from the JSON strings "0", "1" and "2"; getDesc gives each kind its
 * Chinese display label.
 */
package com.evrario.kfc.knight.model

import com.google.gson.annotations.SerializedName

/**
 * 派单类型区分 0:普通单 1:企业送 2:新零售
 */
enum class OrderType {
    @SerializedName("0")
    Normal,
    @SerializedName("1")
    Enterprise,
    @SerializedName("2")
    NewResale;

    fun getDesc(): String {
        return when(this) {
            Normal -> "普通单"
            Enterprise -> "企业送"
            NewResale -> "新零售"
        }
    }
}
