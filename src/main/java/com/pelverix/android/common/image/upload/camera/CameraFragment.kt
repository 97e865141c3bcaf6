package com.pelverix.android.common.image.upload.camera

/**
 * The two button-state modes are distinct bits, so they could be combined as flags.
 */
const val MODE_PREVIEW = 0x1

const val MODE_CAMERA = 0x2
