/*
 * Message data; only ext lacks a default, so callers must supply it.
 */
package com.evrario.kfc.knight.model

data class MessageModel(val title: String = "", val content: String = "", val sound: String = "", val badge: Int = 0, val content_available: Int = 0, var extra: String? = null, val ext: MessageExt )
