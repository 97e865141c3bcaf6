/*
 * Wraps Android's Log for debug output: each method returns without writing unless DEBUGGABLE is
 * true, and otherwise passes the tag and message on.
 */
package com.pelverix.android.common.image.upload

import android.util.Log

class UploadImageUtils {
    companion object {
        /**
         * Off by default and shared through the companion, so setting it once enables every call.
         */
        var DEBUGGABLE = false

        fun e(tag: String, message: String) {
            if(!DEBUGGABLE){
                return
            }
            Log.e(tag, message)
        }

        fun d(tag: String, message: String) {
            if(!DEBUGGABLE){
                return
            }
            Log.e(tag, message)
        }

        fun v(tag: String, message: String) {
            if(!DEBUGGABLE){
                return
            }
            Log.e(tag, message)
        }

        fun i(tag: String, message: String) {
            if(!DEBUGGABLE){
                return
            }
            Log.e(tag, message)
        }

        fun w(tag: String, message: String) {
            if(!DEBUGGABLE){
                return
            }
            Log.e(tag, message)
        }
    }
}
