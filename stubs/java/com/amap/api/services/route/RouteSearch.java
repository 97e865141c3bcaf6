// Stand-in for AMap's com.amap.api.services.route.RouteSearch (the AMap route server can't be
// reached here). It plans a ride route itself: the straight line from start to target, cut into
// steps of at most STEP_METRES, each with its haversine length and the time at RIDE_SPEED. The
// result is delivered on the main thread, as the SDK does.
package com.amap.api.services.route;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class RouteSearch {
    public static final int RidingDefault = 0;
    public static final int RidingRecommend = 1;
    public static final int RidingFastest = 2;

    /** Riding speed in metres per second (15 km/h). */
    static final double RIDE_SPEED = 15000.0 / 3600.0;
    static final double STEP_METRES = 500.0;
    private static final double EARTH_RADIUS = 6371000.0;

    public interface OnRouteSearchListener {
        void onBusRouteSearched(BusRouteResult result, int errorCode);

        void onDriveRouteSearched(DriveRouteResult result, int errorCode);

        void onWalkRouteSearched(WalkRouteResult result, int errorCode);

        void onRideRouteSearched(RideRouteResult result, int errorCode);
    }

    public static class FromAndTo {
        private final LatLonPoint from;
        private final LatLonPoint to;

        public FromAndTo(LatLonPoint from, LatLonPoint to) {
            this.from = from;
            this.to = to;
        }

        public LatLonPoint getFrom() {
            return from;
        }

        public LatLonPoint getTo() {
            return to;
        }
    }

    public static class RideRouteQuery {
        private final FromAndTo fromAndTo;
        private final int mode;

        public RideRouteQuery(FromAndTo fromAndTo, int mode) {
            this.fromAndTo = fromAndTo;
            this.mode = mode;
        }

        public RideRouteQuery(FromAndTo fromAndTo) {
            this(fromAndTo, RidingDefault);
        }

        public FromAndTo getFromAndTo() {
            return fromAndTo;
        }

        public int getMode() {
            return mode;
        }
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private OnRouteSearchListener listener;

    public RouteSearch(Context context) {
    }

    public void setRouteSearchListener(OnRouteSearchListener listener) {
        this.listener = listener;
    }

    public RideRouteResult calculateRideRoute(RideRouteQuery query) throws AMapException {
        if (query == null || query.getFromAndTo() == null || query.getFromAndTo().getFrom() == null
                || query.getFromAndTo().getTo() == null) {
            throw new AMapException("invalid parameter", AMapException.CODE_AMAP_CLIENT_INVALID_PARAMETER);
        }
        // The query's mode is never read, so every mode gives the same straight route; in the SDK
        // the mode picks the riding strategy.
        LatLonPoint from = query.getFromAndTo().getFrom();
        LatLonPoint to = query.getFromAndTo().getTo();
        double total = distance(from, to);
        int count = Math.max(1, (int) Math.ceil(total / STEP_METRES));
        List<RideStep> steps = new ArrayList<>();
        LatLonPoint previous = from.copy();
        for (int i = 1; i <= count; i++) {
            double f = (double) i / count;
            LatLonPoint next = new LatLonPoint(
                    from.getLatitude() + (to.getLatitude() - from.getLatitude()) * f,
                    from.getLongitude() + (to.getLongitude() - from.getLongitude()) * f);
            double length = distance(previous, next);
            String instruction = (i == count ? "到达目的地，" : "沿直线骑行") + Math.round(length) + "米";
            steps.add(new RideStep(instruction, Arrays.asList(previous, next), (float) length,
                    (float) (length / RIDE_SPEED)));
            previous = next;
        }
        return new RideRouteResult(Collections.singletonList(new RidePath(steps)), from.copy(), to.copy(), query);
    }

    public void calculateRideRouteAsyn(final RideRouteQuery query) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                RideRouteResult result = null;
                int code = AMapException.CODE_AMAP_SUCCESS;
                try {
                    result = calculateRideRoute(query);
                } catch (AMapException e) {
                    code = e.getErrorCode();
                }
                final RideRouteResult finalResult = result;
                final int finalCode = code;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onRideRouteSearched(finalResult, finalCode);
                        }
                    }
                });
            }
        }).start();
    }

    /** Great-circle distance in metres (haversine). */
    static double distance(LatLonPoint a, LatLonPoint b) {
        double lat1 = Math.toRadians(a.getLatitude());
        double lat2 = Math.toRadians(b.getLatitude());
        double dLat = lat2 - lat1;
        double dLng = Math.toRadians(b.getLongitude() - a.getLongitude());
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * EARTH_RADIUS * Math.asin(Math.min(1, Math.sqrt(h)));
    }
}
