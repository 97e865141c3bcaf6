// Stand-in for AMap's com.amap.api.services.route.RideStep (the AMap search SDK is not served): one
// leg of a ride path with its points, length and time.
package com.amap.api.services.route;

import com.amap.api.services.core.LatLonPoint;

import java.util.List;

public class RideStep {
    private final String instruction;
    private final List<LatLonPoint> polyline;
    private final float distance;
    private final float duration;

    public RideStep(String instruction, List<LatLonPoint> polyline, float distance, float duration) {
        this.instruction = instruction;
        this.polyline = polyline;
        this.distance = distance;
        this.duration = duration;
    }

    public String getInstruction() {
        return instruction;
    }

    public List<LatLonPoint> getPolyline() {
        return polyline;
    }

    /** Metres. */
    public float getDistance() {
        return distance;
    }

    /** Seconds. */
    public float getDuration() {
        return duration;
    }
}
