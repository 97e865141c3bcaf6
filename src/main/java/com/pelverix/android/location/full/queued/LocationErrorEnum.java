package com.pelverix.android.location.full.queued;

/**
 * Why a locate produced no location.
 */
public enum LocationErrorEnum {
    LOCATE_NO_PERMISSION,
    LOCATE_TIMEOUT,
    LOCATE_FAILED
}
