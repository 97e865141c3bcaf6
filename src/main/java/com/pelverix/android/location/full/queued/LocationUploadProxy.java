package com.pelverix.android.location.full.queued;

import java.util.List;

/**
 * Sends the queued locations while auto upload is on.
 */
public abstract class LocationUploadProxy {

    /**
     * @param locations a copy of the queue, oldest first
     * @param listener  to call with the locations that were sent
     */
    public abstract void onLocationUpload(List<Location> locations, LocationUploadListener listener);

    public abstract boolean needUpload();
}
