// Stand-in for AMap's com.amap.api.services.route.RideRouteResult (the AMap search SDK is not
// served): the paths found between a start and a target point.
package com.amap.api.services.route;

import com.amap.api.services.core.LatLonPoint;

import java.util.List;

public class RideRouteResult {
    private final List<RidePath> paths;
    private final LatLonPoint startPos;
    private final LatLonPoint targetPos;
    private final RouteSearch.RideRouteQuery rideQuery;

    public RideRouteResult(List<RidePath> paths, LatLonPoint startPos, LatLonPoint targetPos,
                           RouteSearch.RideRouteQuery rideQuery) {
        this.paths = paths;
        this.startPos = startPos;
        this.targetPos = targetPos;
        this.rideQuery = rideQuery;
    }

    public List<RidePath> getPaths() {
        return paths;
    }

    public LatLonPoint getStartPos() {
        return startPos;
    }

    public LatLonPoint getTargetPos() {
        return targetPos;
    }

    public RouteSearch.RideRouteQuery getRideQuery() {
        return rideQuery;
    }
}
