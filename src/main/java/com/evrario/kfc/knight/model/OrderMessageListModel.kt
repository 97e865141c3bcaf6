/*
 * Groups order messages into recall, cancel and modify lists, each possibly null, alongside a
 * non-null id string for each kind.
 */
package com.evrario.kfc.knight.model

data class OrderMessageListModel(
    val recall_order_message_list: List<OrderMessageModel>?,
    val cancel_order_message_list: List<OrderMessageModel>?,
    val modify_order_message_list: List<OrderMessageModel>?,
    val recall_order_message_ids: String,
    val cancel_order_message_ids: String,
    val modify_order_message_ids: String
)
