package com.pelverix.android.stat.performance.monitoring;

public final class R {

    /**
     * prevent initialize
     */
    private R() {
        // prevent init
    }
}
