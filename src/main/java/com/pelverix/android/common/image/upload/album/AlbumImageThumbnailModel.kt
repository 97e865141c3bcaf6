package com.pelverix.android.common.image.upload.album

import android.net.Uri
import java.io.Serializable

/**
 * Serializable so it can travel in a Bundle.
 */
data class AlbumImageThumbnailModel(val _id: Int,
                                    val image_id: Int,
                                    val path: String,
                                    var uri: Uri,
                                    var isChosen: Boolean = false,
                                    var isFocus: Boolean = false) : Serializable
