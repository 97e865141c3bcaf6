/*
 * Handler subclass with no overrides, used to post the delayed download start.
 */
package com.evrario.upgrade.foregroundservice;

import android.os.Handler;

import kotlin.Metadata;

@Metadata
public final class DownloadHandler extends Handler {
    DownloadHandler() {
    }
}
