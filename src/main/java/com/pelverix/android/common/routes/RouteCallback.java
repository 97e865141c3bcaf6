package com.pelverix.android.common.routes;

/**
 * Notifications for the stages of a route attempt; the shown router never calls them.
 */
public interface RouteCallback {

    void onFound();

    void onLost();

    void onInterrupt();

    void onArrival();
}
