/*
 * Reads a text asset bundled with the app into one string.
 */
package com.pelverix.android.common.weblight.utils

import android.content.Context
import android.content.res.AssetManager
import java.io.BufferedReader
import java.io.InputStream
import java.io.InputStreamReader

object WMBridgeUtil {

    fun readFromAssert(fileName: String, context: Context): String {
        val buf = StringBuilder()
        var inputStream: InputStream? = null
        var isr: InputStreamReader? = null
        var br: BufferedReader? = null
        try {
            inputStream = context.resources.assets.open(fileName, AssetManager.ACCESS_RANDOM)
            isr = InputStreamReader(inputStream!!)
            br = BufferedReader(isr)

            // readLine strips line terminators and nothing is added back, so an asset holding "a",
            // newline, "b" returns "ab".
            var line = br.readLine()
            while (line != null) {
                buf.append(line)
                line = br.readLine()
            }
        } catch (e: Exception) {
            // Errors are swallowed; a missing asset yields an empty string, and a read error
            // returns the lines gathered so far.
            e.message
        } finally {
            try {
                if (isr != null) isr!!.close()
                if (inputStream != null) inputStream!!.close()
                if (br != null) br!!.close()
            } catch (e: Exception) {
                e.message
            }

        }
        return buf.toString()
    }
}
