/*
 * Carries a rider's identity-check parameters; every property is nullable and defaults to null, so
 * a partly filled instance is valid.
 */
package com.evrario.kfc.knight.auth.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class AuthParamsModel(

    @field:SerializedName("rider_id")
    var riderId: String? = null,

    @field:SerializedName("img_base64")
    var imgBase64: String? = null,

    @field:SerializedName("chinesename")
    var chineseName: String? = null,

    @field:SerializedName("idcredit")
    var idCredit: String? = null,

    @field:SerializedName("ca")
    var ca: String? = null,

    @field:SerializedName("validity_date")
    var validityDate: String? = null,

    @field:SerializedName("idcredit_pic")
    var idCreditPic: String? = null,

    @field:SerializedName("idcredit_pic_back")
    var idCreditPicBack: String? = null
) : Serializable
