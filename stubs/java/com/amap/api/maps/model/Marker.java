// Stand-in for AMap's com.amap.api.maps.model.Marker (the AMap map SDK is not served): a marker
// kept by the map stand-in until it is removed.
package com.amap.api.maps.model;

public final class Marker {
    private final MarkerStore store;
    private LatLng position;
    private String title;
    private String snippet;
    private BitmapDescriptor icon;
    private float anchorU;
    private float anchorV;
    private boolean visible;
    private boolean removed;

    /** The map side a marker reports to, so remove() takes it off the map. */
    public interface MarkerStore {
        void onMarkerRemoved(Marker marker);
    }

    public Marker(MarkerStore store, MarkerOptions options) {
        this.store = store;
        this.position = options.getPosition();
        this.title = options.getTitle();
        this.snippet = options.getSnippet();
        this.icon = options.getIcon();
        this.anchorU = options.getAnchorU();
        this.anchorV = options.getAnchorV();
        this.visible = options.isVisible();
    }

    public void remove() {
        if (!removed) {
            removed = true;
            store.onMarkerRemoved(this);
        }
    }

    public boolean isRemoved() {
        return removed;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }

    public String getTitle() {
        return title;
    }

    public String getSnippet() {
        return snippet;
    }

    public BitmapDescriptor getIcon() {
        return icon;
    }

    public void setIcon(BitmapDescriptor icon) {
        this.icon = icon;
    }

    public void setAnchor(float u, float v) {
        this.anchorU = u;
        this.anchorV = v;
    }

    public float getAnchorU() {
        return anchorU;
    }

    public float getAnchorV() {
        return anchorV;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }
}
