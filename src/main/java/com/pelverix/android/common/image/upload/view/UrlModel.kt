/*
 * Implementers return their URL as a String from getUrl.
 */
package com.pelverix.android.common.image.upload.view

interface UrlModel {
    fun getUrl():String
}
