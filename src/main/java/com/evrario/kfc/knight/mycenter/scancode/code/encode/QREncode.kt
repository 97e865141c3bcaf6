package com.evrario.kfc.knight.mycenter.scancode.code.encode

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.qrcode.QRCodeWriter

/**
 * Encodes contents as a square QR code bitmap with zxing.
 */
class QREncode private constructor(private val contents: String, private val size: Int, private val margin: Int) {

    /**
     * zxing rejects empty contents, so setContents must have been called. The matrix can be larger
     * than size when the code needs more modules, so the bitmap takes the matrix's own width and
     * height.
     */
    fun encodeAsBitmap(): Bitmap {
        val hints = mapOf(EncodeHintType.MARGIN to margin, EncodeHintType.CHARACTER_SET to "UTF-8")
        val matrix = QRCodeWriter().encode(contents, BarcodeFormat.QR_CODE, size, size, hints)
        val pixels = IntArray(matrix.width * matrix.height)
        for (y in 0 until matrix.height) {
            for (x in 0 until matrix.width) {
                // Row-major order: pixel (x, y) is at index y * width + x.
                pixels[y * matrix.width + x] = if (matrix.get(x, y)) Color.BLACK else Color.WHITE
            }
        }
        return Bitmap.createBitmap(pixels, matrix.width, matrix.height, Bitmap.Config.ARGB_8888)
    }

    class Builder(context: Context?) {
        private var contents = ""
        private var size = 0
        private var margin = 0

        /**
         * Null contents are stored as an empty string.
         */
        fun setContents(contents: String?) = apply { this.contents = contents ?: "" }

        fun setSize(size: Int) = apply { this.size = size }

        fun setMargin(margin: Int) = apply { this.margin = margin }

        fun build() = QREncode(contents, size, margin)
    }
}
