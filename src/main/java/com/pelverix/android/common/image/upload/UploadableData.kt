/*
 * Pairs a file path with its last upload percentage; equality and hash use both.
 */
package com.pelverix.android.common.image.upload

data class UploadableData(
        var absolutePath: String?,
        var progress: Int
)
