/*
 * Carries an integer result and a message text, defaulting to zero and empty.
 */
package com.evrario.kfc.knight.model

data class CheckOndutyModel(
    /**
     * 结果
     */
    var result: Int = 0,
    /**
     * 消息
     */
    var msg: String = ""

)
