package com.pelverix.android.common.polling;

public final class R {
    private R() {}
}
