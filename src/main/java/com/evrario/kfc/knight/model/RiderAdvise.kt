/*
 * Immutable data class of seven non-null strings, each defaulting to empty so any may be omitted.
 */
package com.evrario.kfc.knight.model

/**
 * The coordinates lng and lat are held as text.
 */
data class RiderAdvise(
    /**
     * 商家名
     */
    val shop_name: String = "",
    /**
     * 商家地址
     */
    val shop_address: String = "",
    /**
     * 标记
     */
    val flag: String = "",
    /**
     * 经度
     */
    val lng: String = "",
    /**
     * 纬度
     */
    val lat: String = "",
    /**
     * 历史下单量
     */
    val history_order_num: String = "",
    /**
     * 原因
     */
    val reason: String = ""
)
