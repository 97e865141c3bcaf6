// Stand-in for AMap's com.amap.api.maps.MapView (the AMap map SDK is not served): a plain view that
// holds an AMap with its markers, polylines and camera, draws the polylines and markers as simple
// shapes around the camera centre, and reports the map as loaded after its first layout.
package com.amap.api.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.Polyline;

import java.util.List;

public class MapView extends FrameLayout {
    private final AMap map = new AMap(this);
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean created;
    private boolean resumed;

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MapView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setWillNotDraw(false);
    }

    public AMap getMap() {
        return map;
    }

    public void onCreate(Bundle savedInstanceState) {
        created = true;
        post(new Runnable() {
            @Override
            public void run() {
                map.notifyLoaded();
            }
        });
    }

    public void onResume() {
        resumed = true;
    }

    public void onPause() {
        resumed = false;
    }

    public void onSaveInstanceState(Bundle outState) {
        CameraPosition position = map.getCameraPosition();
        outState.putDouble("amap_stand_in_lat", position.target.latitude);
        outState.putDouble("amap_stand_in_lng", position.target.longitude);
        outState.putFloat("amap_stand_in_zoom", position.zoom);
    }

    public void onDestroy() {
        created = false;
        map.clear();
    }

    public boolean isCreated() {
        return created;
    }

    public boolean isResumed() {
        return resumed;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        CameraPosition camera = map.getCameraPosition();
        double scale = 256.0 * Math.pow(2, camera.zoom) / 360.0;
        for (Polyline polyline : map.getPolylines()) {
            if (!polyline.isVisible()) continue;
            paint.setColor(polyline.getColor());
            paint.setStrokeWidth(polyline.getWidth());
            List<LatLng> points = polyline.getPoints();
            for (int i = 1; i < points.size(); i++) {
                canvas.drawLine(x(points.get(i - 1), camera, scale), y(points.get(i - 1), camera, scale),
                        x(points.get(i), camera, scale), y(points.get(i), camera, scale), paint);
            }
        }
        paint.setColor(0xff6287e4);
        for (Marker marker : map.getMapScreenMarkers()) {
            if (!marker.isVisible() || marker.getPosition() == null) continue;
            if (marker.getIcon() != null && marker.getIcon().getBitmap() != null) {
                canvas.drawBitmap(marker.getIcon().getBitmap(),
                        x(marker.getPosition(), camera, scale) - marker.getAnchorU() * marker.getIcon().getWidth(),
                        y(marker.getPosition(), camera, scale) - marker.getAnchorV() * marker.getIcon().getHeight(), paint);
            } else {
                canvas.drawCircle(x(marker.getPosition(), camera, scale), y(marker.getPosition(), camera, scale), 12f, paint);
            }
        }
    }

    private float x(LatLng p, CameraPosition camera, double scale) {
        return (float) (getWidth() / 2.0 + (p.longitude - camera.target.longitude) * scale);
    }

    private float y(LatLng p, CameraPosition camera, double scale) {
        return (float) (getHeight() / 2.0 - (p.latitude - camera.target.latitude) * scale);
    }
}
