/*
 * Holds one page of messages plus paging fields, all defaulting to null.
 */
package com.evrario.kfc.knight.model

data class MessageListModel(val list: ArrayList<MessageItemModel>? = null, val perpage:Int? = null, val last_id:Int? = null, val total: Int? = null)
