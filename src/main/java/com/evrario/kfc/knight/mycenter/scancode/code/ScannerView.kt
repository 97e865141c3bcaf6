package com.evrario.kfc.knight.mycenter.scancode.code

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.media.MediaPlayer
import android.util.AttributeSet
import android.util.TypedValue
import android.widget.FrameLayout
import com.google.zxing.BinaryBitmap
import com.google.zxing.MultiFormatReader
import com.google.zxing.NotFoundException
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.Result
import com.google.zxing.client.result.ResultParser
import com.google.zxing.common.HybridBinarizer
import com.evrario.kfc.knight.mycenter.scancode.code.camera.CameraManager

/**
 * Scanner view: it draws the scan frame, takes preview frames from the camera while resumed and
 * decodes them with zxing. After a decode it waits for [restartPreviewAfterDelay] before it asks
 * the camera for the next frame.
 */
class ScannerView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {
    private var listener: OnScannerCompletionListener? = null
    private var options = ScannerOptions.Builder().build()
    private val reader = MultiFormatReader()
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private var resumed = false
    /**
     * Only one frame is decoded at a time: decodeFrame clears this flag, and only onResume or
     * restartPreviewAfterDelay set it again.
     */
    private var decoding = true
    private val camera = CameraManager()

    init {
        // FrameLayout skips onDraw by default, so without this the frame, the laser line and the
        // tip text would not be drawn.
        setWillNotDraw(false)
    }

    fun setOnScannerCompletionListener(listener: OnScannerCompletionListener) {
        this.listener = listener
    }

    fun setScannerOptions(options: ScannerOptions) {
        this.options = options
        invalidate()
    }

    fun onResume() {
        resumed = true
        decoding = true
        camera.openDriver()
        camera.requestPreviewFrame { decodeFrame(it) }
    }

    fun onPause() {
        resumed = false
        camera.closeDriver()
    }

    fun restartPreviewAfterDelay(delayMS: Long) {
        postDelayed({
            decoding = true
            camera.requestPreviewFrame { decodeFrame(it) }
        }, delayMS)
    }

    /** Decodes one frame; returns false when the frame was not taken (paused or waiting). */
    private fun decodeFrame(frame: Bitmap): Boolean {
        if (!resumed || !decoding) return false
        // The flag is cleared before decoding, so the camera stays idle until
        // restartPreviewAfterDelay even when nothing is found.
        decoding = false
        val pixels = IntArray(frame.width * frame.height)
        frame.getPixels(pixels, 0, frame.width, 0, 0, frame.width, frame.height)
        val result: Result? = try {
            reader.decodeWithState(BinaryBitmap(HybridBinarizer(RGBLuminanceSource(frame.width, frame.height, pixels))))
        } catch (e: NotFoundException) {
            null
        } finally {
            // Runs after a throw as well, so state kept by decodeWithState never carries over to
            // the next frame.
            reader.reset()
        }
        // The sound plays only for a found code and only when a sound resource is set; each player
        // releases itself once playback ends.
        if (result != null && options.mediaResId != 0) {
            MediaPlayer.create(context, options.mediaResId)?.apply {
                setOnCompletionListener { it.release() }
                start()
            }
        }
        // The listener is called for every taken frame; when nothing is found, both the result and
        // the parsed result are null.
        listener?.OnScannerCompletion(result, result?.let { ResultParser.parseResult(it) }, frame)
        return true
    }

    private fun dp(value: Int) = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value.toFloat(), resources.displayMetrics)

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // A width or height of 0 or less takes the whole view size.
        val frameW = if (options.scanFullScreen || options.frameWidth <= 0) width else options.frameWidth
        val frameH = if (options.scanFullScreen || options.frameHeight <= 0) height else options.frameHeight
        // The frame is centred horizontally: with a view 1080 wide and a frame 600 wide, left is
        // 240.
        val left = (width - frameW) / 2
        // The top is a dp margin, so the frame is not centred vertically.
        val top = dp(options.frameTopMargin).toInt()
        val frame = Rect(left, top, left + frameW, top + frameH)
        if (!options.frameHide) {
            paint.style = Paint.Style.STROKE
            paint.strokeWidth = dp(3)
            paint.color = options.frameCornerColor
            canvas.drawRect(frame, paint)
        }
        if (options.laserStyle == ScannerOptions.LaserStyle.RES_LINE && options.laserLineResId != 0) {
            context.resources.getDrawable(options.laserLineResId)?.apply {
                val y = frame.centerY()
                setBounds(frame.left, y, frame.right, y + dp(options.laserLineHeight).toInt())
                draw(canvas)
            }
        }
        if (options.tipText.isNotEmpty()) {
            paint.style = Paint.Style.FILL
            paint.color = options.tipTextColor
            paint.textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, options.tipTextSize.toFloat(), resources.displayMetrics)
            paint.textAlign = Paint.Align.CENTER
            val margin = dp(options.tipTextToFrameMargin)
            // Above the frame the baseline sits margin above the top; below it, adding textSize
            // puts the top of the text about margin under the frame.
            val y = if (options.tipTextToFrameTop) frame.top - margin else frame.bottom + margin + paint.textSize
            canvas.drawText(options.tipText, frame.centerX().toFloat(), y, paint)
        }
    }
}
