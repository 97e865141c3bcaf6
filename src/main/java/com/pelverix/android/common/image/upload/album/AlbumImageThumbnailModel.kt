package com.pelverix.android.common.image.upload.album

import android.net.Uri
import java.io.ObjectInputStream
import java.io.ObjectOutputStream
import java.io.Serializable

/**
 * Serializable so it can travel in a Bundle; the Uri, which is not Serializable, goes as its
 * string.
 */
data class AlbumImageThumbnailModel(val _id: Int,
                                    val image_id: Int,
                                    val path: String,
                                    @Transient var uri: Uri,
                                    var isChosen: Boolean = false,
                                    var isFocus: Boolean = false) : Serializable {

    private fun writeObject(out: ObjectOutputStream) {
        out.defaultWriteObject()
        out.writeObject(uri.toString())
    }

    private fun readObject(input: ObjectInputStream) {
        input.defaultReadObject()
        uri = Uri.parse(input.readObject() as String)
    }
}
