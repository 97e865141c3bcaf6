package com.pelverix.android.location.full.queued;

/**
 * Receives each location, or the reason a locate failed.
 */
public interface LocationListener {
    void onReceivedLocation(Location location);

    void onLocateError(LocationErrorEnum type, String message, Object extra);
}
