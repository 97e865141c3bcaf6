package com.pelverix.android.vendor.amap.fulll;

public final class R {
    private R() {
    }
}
