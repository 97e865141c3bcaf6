/*
 * Bus event with a fixed type and text, plus two reassignable untyped payloads.
 */
package com.evrario.kfc.knight.model

data class BusMessage(
    val mType: BussMsgType,
    val mMessage: String,
    var mWhat: Any?,
    var mExt: Any?
)
