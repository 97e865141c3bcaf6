/*
 * Log cache contract: set up, queue an entry, wake uploads, persist to disk.
 */
package com.pelverix.logcache;

import android.content.Context;

public interface LogService {

    void init(Context context, LogConfig logConfig);

    void write(String content);

    void sendPending();

    void flushToDisk();
}
