/*
 * Grid-wide state; AlbumFragment switches to AllDisable once the selection count reaches max.
 */
package com.pelverix.android.common.image.upload.album

enum class AlbumMode {
    /**
     * 可以点开查看大图
     */
    AllEnable,

    /**
     * 不可以点开查看大图
     */
    AllDisable
}
