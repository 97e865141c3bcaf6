package com.evrario.kfc.knight.model

/**
 * 消息详情模型
 */
data class MessageDetailModel(
        val id: Int? = null,
        val message_id: Int? = null,
        val message_title: String? = null,
        val message_publishers: String? = null,
        val message_content: String? = null,
        val push_time: String? = null
)
