/*
 * One push message: a nullable message list plus a post_back string.
 */
package com.evrario.kfc.knight.model

data class PushMessageModel(
        val list: ArrayList<MessageModel>?,
        var post_back: String?
)
