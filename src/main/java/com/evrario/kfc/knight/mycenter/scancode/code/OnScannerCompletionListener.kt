package com.evrario.kfc.knight.mycenter.scancode.code

import android.graphics.Bitmap
import com.google.zxing.Result
import com.google.zxing.client.result.ParsedResult

/**
 * Receives each decode of [ScannerView]: rawResult is null when the frame held no code.
 */
interface OnScannerCompletionListener {
    /**
     * Each of the three arguments may be null; implementers must check each one.
     */
    fun OnScannerCompletion(rawResult: Result?, parsedResult: ParsedResult?, barcode: Bitmap?)
}
