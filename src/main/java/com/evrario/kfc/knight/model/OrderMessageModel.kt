/*
 * Carries one order message: current user name, address, phone and remark beside old_ copies;
 * every field defaults to an empty string.
 */
package com.evrario.kfc.knight.model

data class OrderMessageModel(
    var msg_id: String = "",
    var order_id: String = "",
    var user_name: String = "",//用户姓名
    var user_address: String = "",//用户地址
    var user_phone: String = "",//用户电话
    var remark: String = "",
    var old_user_name: String = "",//旧用户姓名
    var old_user_address: String = "",//旧用户地址
    var old_user_phone: String = "",//旧用户电话
    var old_remark: String = "",
    var order_num: String = ""
)
