// Stand-in for AMap's com.amap.api.maps.model.CameraPosition (the AMap map SDK is not served): the
// centre and zoom level the map shows.
package com.amap.api.maps.model;

public final class CameraPosition {
    public final LatLng target;
    public final float zoom;

    public CameraPosition(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
