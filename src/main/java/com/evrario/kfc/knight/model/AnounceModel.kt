/*
 * Holds one announcement, with every field a string that defaults to empty.
 */
package com.evrario.kfc.knight.model

data class AnounceModel(
    var msgid:String = "",
    var title:String = "",
    var content:String = "",
    var url:String = "",
    var is_read:String = "",
    var create_time:String= "")
