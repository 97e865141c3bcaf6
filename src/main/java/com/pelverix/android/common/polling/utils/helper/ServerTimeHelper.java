package com.pelverix.android.common.polling.utils.helper;

import android.os.SystemClock;

/**
 * Process-wide clock that moves forward from the last server timestamp using the monotonic
 * elapsed-realtime clock, so changes to the device wall clock do not shift it.
 */
public class ServerTimeHelper {

    private long mServerTime = 0;
    private long mElapsedRealtime = 0;
    private long intervalTime = 0;

    private ServerTimeHelper() {
    }

    public static ServerTimeHelper getInstance() {
        return ServerTimeHelper.SingletonHolder.INSTANCE;
    }

    public void synchronizeServerTime(long serverTime) {
        // Zero or negative timestamps are ignored, and the previous sync point stays in use.
        if (serverTime > 0) {
            mServerTime = serverTime;
            mElapsedRealtime = SystemClock.elapsedRealtime();
        }
    }

    public long getServerTime() {
        if (mServerTime > 0 && mElapsedRealtime > 0) {
            // Example: synced at 1000000 with elapsed 5000; at elapsed 8000 this returns 1003000
            // and stores 3000 as the interval.
            intervalTime = SystemClock.elapsedRealtime() - mElapsedRealtime;
            return mServerTime + intervalTime;
        }
        // Until a positive sync has happened, this falls back to the device wall clock and leaves
        // the interval untouched.
        return System.currentTimeMillis();
    }

    /**
     * Returns the elapsed time computed by the last getServerTime call, not a live value; it stays
     * 0 before any sync.
     */
    public long getServerIntervalTime(){
        return this.intervalTime;
    }

    /**
     * The holder class creates the instance lazily and thread-safely on the first getInstance
     * call.
     */
    private static class SingletonHolder {
        private static final ServerTimeHelper INSTANCE = new ServerTimeHelper();
    }

}
