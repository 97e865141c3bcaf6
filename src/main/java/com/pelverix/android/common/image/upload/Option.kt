/*
 * Groups the image-upload settings into one data class that gives every field a default, so
 * callers can name only the values they change or derive variants with copy().
 */
package com.pelverix.android.common.image.upload

import android.graphics.Color
import com.pelverix.android.common.image.upload.view.UrlModel

/**
 * Only customizeSavingPath is var, so it can change after construction; responseClass accepts
 * UrlModel or any subtype.
 */
data class Option(
        val themeColor: Int = Color.GREEN,
        val picStyle: PicViewStyle = PicViewStyle.Normal(),
        val uploadUrl: String = "",
        val uploadName: String = "file",
        val responseClass: Class<out UrlModel> = DefaultUrlModel::class.java,
        val max: Int = 5,
        val requestParams: HashMap<String, String>? = null,
        val showWhenBind: Boolean = false,
        /** 视觉切换开关 */
        val visionSwitchEnable: Boolean = true,
        /** statusBar 高度 */
        val statusBarHeightPx: Int = 0,
        /** 初始显示 */
        val primaryVision: PrimaryVision = PrimaryVision.Camera,
        /** 存储位置 */
        var customizeSavingPath: String? = null,
        val delegateAdditionalInfoClick: ((() -> Unit))? = null
)
