// Stand-in for AMap's com.amap.api.services.route.RidePath (the AMap search SDK is not served): a
// planned ride made of steps.
package com.amap.api.services.route;

import java.util.List;

public class RidePath {
    private final List<RideStep> steps;

    public RidePath(List<RideStep> steps) {
        this.steps = steps;
    }

    public List<RideStep> getSteps() {
        return steps;
    }

    /** Metres, the sum of the steps. */
    public float getDistance() {
        float sum = 0;
        for (RideStep step : steps) sum += step.getDistance();
        return sum;
    }

    /** Seconds, the sum of the steps. */
    public long getDuration() {
        float sum = 0;
        for (RideStep step : steps) sum += step.getDuration();
        return (long) sum;
    }
}
