/*
 * Reads the url returned for an uploaded file, left null when the key is missing.
 */
package com.evrario.kfc.knight.register.model

import com.google.gson.annotations.SerializedName

data class FileUploadModel(
    @SerializedName("url")
    val url: String?
)
