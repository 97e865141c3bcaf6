/*
 * Wraps an image location as a URL or an absolute file path, and exposes both through one uri
 * string.
 */
package com.pelverix.android.common.image.upload

import java.io.Serializable

/**
 * 封闭类 ，展示一个 图片对象为 uri,还是绝对路径。
 */
sealed class SealedUri : Serializable {
    abstract val uri: String

    class Url(private var url: String) : SealedUri() {
        override val uri: String
            get() = this.url
    }

    class AbsolutePath(private var path: String) : SealedUri() {
        override val uri: String
            get() = path
    }

}
