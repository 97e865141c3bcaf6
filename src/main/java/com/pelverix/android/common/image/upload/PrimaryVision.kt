package com.pelverix.android.common.image.upload

import java.io.Serializable

/**
 *  展示优先级 先拍照 还是 先相册。
 */
enum class PrimaryVision : Serializable { Camera, Album }
