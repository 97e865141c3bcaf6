/*
 * Marks an addition, which has no single position, so it reports -1.
 */
package com.pelverix.android.common.image.upload.camera

object ChangedModeAdd : ChangedMode() {
    override val changedPosition: Int
        get() = -1
}
