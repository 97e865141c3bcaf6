// Stand-in for AMap's com.amap.api.maps.AMap (the AMap map SDK is not served): the map controller of
// a MapView. It keeps the markers, polylines, camera and location style set on it; drawing is the
// MapView's part.
package com.amap.api.maps;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public class AMap implements Marker.MarkerStore, Polyline.PolylineStore {
    public static final float MIN_ZOOM = 3f;
    public static final float MAX_ZOOM = 20f;

    public interface OnMapLoadedListener {
        void onMapLoaded();
    }

    private final MapView mapView;
    private final UiSettings uiSettings = new UiSettings();
    private final List<Marker> markers = new ArrayList<>();
    private final List<Polyline> polylines = new ArrayList<>();
    private CameraPosition cameraPosition = new CameraPosition(new LatLng(39.90923, 116.397428), 10f);
    private MyLocationStyle myLocationStyle = new MyLocationStyle();
    private boolean myLocationEnabled;
    private OnMapLoadedListener onMapLoadedListener;
    private boolean loaded;

    AMap(MapView mapView) {
        this.mapView = mapView;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(this, options);
        markers.add(marker);
        mapView.invalidate();
        return marker;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline(this, options);
        polylines.add(polyline);
        mapView.invalidate();
        return polyline;
    }

    public List<Marker> getMapScreenMarkers() {
        return new ArrayList<>(markers);
    }

    public List<Polyline> getPolylines() {
        return new ArrayList<>(polylines);
    }

    /** Removes every marker and polyline. */
    public void clear() {
        markers.clear();
        polylines.clear();
        mapView.invalidate();
    }

    @Override
    public void onMarkerRemoved(Marker marker) {
        markers.remove(marker);
        mapView.invalidate();
    }

    @Override
    public void onPolylineRemoved(Polyline polyline) {
        polylines.remove(polyline);
        mapView.invalidate();
    }

    public void moveCamera(CameraUpdate update) {
        cameraPosition = apply(update);
        mapView.invalidate();
    }

    /** The stand-in has no animation: the camera ends where the animation would. */
    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    public CameraPosition getCameraPosition() {
        return cameraPosition;
    }

    private CameraPosition apply(CameraUpdate update) {
        if (update.bounds != null) {
            return fit(update);
        }
        LatLng target = update.target != null ? update.target : cameraPosition.target;
        float zoom = update.zoom != null ? clampZoom(update.zoom) : cameraPosition.zoom;
        return new CameraPosition(target, zoom);
    }

    /** Centres the box and picks the largest Web Mercator zoom that fits it inside the paddings. */
    private CameraPosition fit(CameraUpdate update) {
        LatLngBounds b = update.bounds;
        LatLng center = new LatLng((b.southwest.latitude + b.northeast.latitude) / 2,
                (b.southwest.longitude + b.northeast.longitude) / 2);
        int width = mapView.getWidth() - update.paddingLeft - update.paddingRight;
        int height = mapView.getHeight() - update.paddingTop - update.paddingBottom;
        if (width <= 0 || height <= 0) {
            return new CameraPosition(center, cameraPosition.zoom);
        }
        double xSpan = Math.abs(b.northeast.longitude - b.southwest.longitude) / 360.0;
        double ySpan = Math.abs(mercatorY(b.northeast.latitude) - mercatorY(b.southwest.latitude));
        double zoomX = xSpan == 0 ? MAX_ZOOM : log2(width / (256.0 * xSpan));
        double zoomY = ySpan == 0 ? MAX_ZOOM : log2(height / (256.0 * ySpan));
        return new CameraPosition(center, clampZoom((float) Math.min(zoomX, zoomY)));
    }

    private static double mercatorY(double latitude) {
        double sin = Math.sin(Math.toRadians(latitude));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }

    private static double log2(double v) {
        return Math.log(v) / Math.log(2);
    }

    private static float clampZoom(float zoom) {
        return Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom));
    }

    public boolean isMyLocationEnabled() {
        return myLocationEnabled;
    }

    public void setMyLocationEnabled(boolean enabled) {
        this.myLocationEnabled = enabled;
    }

    public MyLocationStyle getMyLocationStyle() {
        return myLocationStyle;
    }

    public void setMyLocationStyle(MyLocationStyle style) {
        this.myLocationStyle = style;
    }

    public void setOnMapLoadedListener(OnMapLoadedListener listener) {
        this.onMapLoadedListener = listener;
    }

    /** Called by the MapView once it has been created and laid out; reported once. */
    void notifyLoaded() {
        if (!loaded) {
            loaded = true;
            if (onMapLoadedListener != null) {
                onMapLoadedListener.onMapLoaded();
            }
        }
    }
}
