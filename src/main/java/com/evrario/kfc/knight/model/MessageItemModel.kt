package com.evrario.kfc.knight.model

/**
 * 消息条目模型
 */
data class MessageItemModel(
        var id: Int? = null,
        val message_id: Int? = null,
        val message_title: String? = null,
        val message_publishers: String? = null,
        var read_status: String? = null,
        val push_time: String? = null
)
