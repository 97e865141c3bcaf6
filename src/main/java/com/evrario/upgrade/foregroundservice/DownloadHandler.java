package com.evrario.upgrade.foregroundservice;

import android.os.Handler;

import b.i_2;

@i_2
public final class DownloadHandler extends Handler {
    DownloadHandler() {
    }
}
