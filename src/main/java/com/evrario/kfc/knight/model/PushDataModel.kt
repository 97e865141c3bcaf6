/*
 * Wraps a push payload's message, which may be null.
 */
package com.evrario.kfc.knight.model

data class PushDataModel(
        var message: PushMessageModel?
)
