package com.pelverix.android.common.http.rx;

public final class R {
	private R() {
	}
}
