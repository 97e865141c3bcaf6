/*
 * Holds one queued log text and reports whether it is non-empty.
 */
package com.pelverix.logcache;

import android.text.TextUtils;

class LogEntry {
    String content;

    boolean hasContent() {
        return !TextUtils.isEmpty(content);
    }
}
