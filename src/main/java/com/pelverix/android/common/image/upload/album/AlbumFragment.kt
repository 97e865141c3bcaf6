package com.pelverix.android.common.image.upload.album

/**
 * Sort clause for a MediaStore query, newest taken first.
 */
const val SORT: String = "datetaken DESC"
