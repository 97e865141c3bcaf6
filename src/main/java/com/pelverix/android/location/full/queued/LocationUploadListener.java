package com.pelverix.android.location.full.queued;

import java.util.List;

/**
 * Told by an upload proxy which cached locations went out, so they leave the queue.
 */
public interface LocationUploadListener {
    void onUploaded(List<Location> uploaded);
}
