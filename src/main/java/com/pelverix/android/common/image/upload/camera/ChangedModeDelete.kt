/*
 * Marks a deletion, carrying the index of the removed file.
 */
package com.pelverix.android.common.image.upload.camera

class ChangedModeDelete(private val position: Int) : ChangedMode() {
    override val changedPosition: Int
        get() = position
}
