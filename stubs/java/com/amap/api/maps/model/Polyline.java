// Stand-in for AMap's com.amap.api.maps.model.Polyline (the AMap map SDK is not served): a line kept
// by the map stand-in until it is removed.
package com.amap.api.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class Polyline {
    private final PolylineStore store;
    private List<LatLng> points;
    private int color;
    private float width;
    private boolean visible;
    private boolean removed;

    /** The map side a polyline reports to, so remove() takes it off the map. */
    public interface PolylineStore {
        void onPolylineRemoved(Polyline polyline);
    }

    public Polyline(PolylineStore store, PolylineOptions options) {
        this.store = store;
        this.points = new ArrayList<>(options.getPoints());
        this.color = options.getColor();
        this.width = options.getWidth();
        this.visible = options.isVisible();
    }

    public void remove() {
        if (!removed) {
            removed = true;
            store.onPolylineRemoved(this);
        }
    }

    public List<LatLng> getPoints() {
        return points;
    }

    public void setPoints(List<LatLng> points) {
        this.points = new ArrayList<>(points);
    }

    public int getColor() {
        return color;
    }

    public float getWidth() {
        return width;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }
}
