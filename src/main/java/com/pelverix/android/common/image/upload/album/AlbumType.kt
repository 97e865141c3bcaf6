/*
 * Identifies an album by its displayed name and its path.
 */
package com.pelverix.android.common.image.upload.album

data class AlbumType(val displayName: String, val path: String)
