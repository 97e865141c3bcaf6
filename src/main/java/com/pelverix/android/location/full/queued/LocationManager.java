package com.pelverix.android.location.full.queued;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Locates through the AMap location client. Continuous locating keeps the newest fixes in a
 * bounded queue, tells the listeners and, while auto upload is on, hands the queue to the upload
 * proxy; a locate for once tells only its own listener, or a timeout.
 */
public class LocationManager {
    private static final String TAG = "LocationManager";
    private static final long INTERVAL = 2000L;

    private static long sLocateTimeOut = 10000L;
    private static int sMaxCacheCount = 100;
    private static boolean sUseLocationListener = true;

    private static final LocationManager INSTANCE = new LocationManager();

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<LocationListener> listeners = new CopyOnWriteArrayList<>();
    private final LinkedList<Location> locationCache = new LinkedList<>();
    private Context context;
    private boolean debug;
    private AMapLocationClient client;
    private LocationUploadProxy uploadProxy;
    private volatile Location lastLocation;

    private LocationManager() {
    }

    public static LocationManager getInstance() {
        return INSTANCE;
    }

    public static void setLocateTimeOut(long timeOut) {
        sLocateTimeOut = timeOut;
    }

    public static void setMaxCacheCount(int count) {
        sMaxCacheCount = count;
    }

    public static void setUseLocationListener(boolean use) {
        sUseLocationListener = use;
    }

    public void init(Context context, boolean debug) {
        this.context = context.getApplicationContext();
        this.debug = debug;
    }

    public Location getLastLocation() {
        return lastLocation;
    }

    public List<Location> getLocationCache() {
        synchronized (locationCache) {
            return new ArrayList<>(locationCache);
        }
    }

    public void clearLocationCache() {
        synchronized (locationCache) {
            locationCache.clear();
        }
    }

    public void addListener(LocationListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(LocationListener listener) {
        listeners.remove(listener);
    }

    public synchronized void startLocate() {
        if (client != null) {
            return;
        }
        AMapLocationClientOption option = new AMapLocationClientOption();
        option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        option.setInterval(INTERVAL);
        option.setOnceLocation(false);
        client = new AMapLocationClient(context);
        client.setLocationOption(option);
        client.setLocationListener(new AMapLocationListener() {
            @Override
            public void onLocationChanged(AMapLocation aMapLocation) {
                onContinuousLocation(aMapLocation);
            }
        });
        client.startLocation();
    }

    public synchronized void stopLocate() {
        if (client != null) {
            client.stopLocation();
            client.onDestroy();
            client = null;
        }
    }

    public void startLocateForOnce(final LocationListener listener) {
        final AMapLocationClient once = new AMapLocationClient(context);
        AMapLocationClientOption option = new AMapLocationClientOption();
        option.setOnceLocation(true);
        option.setOnceLocationLatest(true);
        once.setLocationOption(option);
        final boolean[] done = {false};
        final Runnable timeout = new Runnable() {
            @Override
            public void run() {
                if (done[0]) {
                    return;
                }
                done[0] = true;
                once.onDestroy();
                listener.onLocateError(LocationErrorEnum.LOCATE_TIMEOUT, "locate timeout " + sLocateTimeOut + "ms", null);
            }
        };
        once.setLocationListener(new AMapLocationListener() {
            @Override
            public void onLocationChanged(AMapLocation aMapLocation) {
                if (done[0]) {
                    return;
                }
                done[0] = true;
                handler.removeCallbacks(timeout);
                once.onDestroy();
                if (aMapLocation != null && aMapLocation.getErrorCode() == AMapLocation.LOCATION_SUCCESS) {
                    Location location = new Location(aMapLocation);
                    lastLocation = location;
                    listener.onReceivedLocation(location);
                } else {
                    listener.onLocateError(errorOf(aMapLocation), aMapLocation == null ? null : aMapLocation.getErrorInfo(), aMapLocation);
                }
            }
        });
        handler.postDelayed(timeout, sLocateTimeOut);
        once.startLocation();
    }

    public void enableAutoUpload(LocationUploadProxy proxy) {
        this.uploadProxy = proxy;
    }

    public void disableAutoUpload() {
        this.uploadProxy = null;
    }

    private void onContinuousLocation(AMapLocation aMapLocation) {
        if (aMapLocation == null || aMapLocation.getErrorCode() != AMapLocation.LOCATION_SUCCESS) {
            if (debug) {
                Log.w(TAG, "locate failed: " + (aMapLocation == null ? null : aMapLocation.getErrorInfo()));
            }
            if (sUseLocationListener) {
                for (LocationListener l : listeners) {
                    l.onLocateError(errorOf(aMapLocation), aMapLocation == null ? null : aMapLocation.getErrorInfo(), aMapLocation);
                }
            }
            return;
        }
        Location location = new Location(aMapLocation);
        lastLocation = location;
        List<Location> snapshot;
        synchronized (locationCache) {
            locationCache.addLast(location);
            while (locationCache.size() > sMaxCacheCount) {
                locationCache.removeFirst();
            }
            snapshot = new ArrayList<>(locationCache);
        }
        if (sUseLocationListener) {
            for (LocationListener l : listeners) {
                l.onReceivedLocation(location);
            }
        }
        LocationUploadProxy proxy = uploadProxy;
        if (proxy != null && proxy.needUpload()) {
            proxy.onLocationUpload(snapshot, new LocationUploadListener() {
                @Override
                public void onUploaded(List<Location> uploaded) {
                    synchronized (locationCache) {
                        locationCache.removeAll(uploaded);
                    }
                }
            });
        }
    }

    private static LocationErrorEnum errorOf(AMapLocation aMapLocation) {
        if (aMapLocation != null && aMapLocation.getErrorCode() == AMapLocation.ERROR_CODE_FAILURE_LOCATION_PERMISSION) {
            return LocationErrorEnum.LOCATE_NO_PERMISSION;
        }
        return LocationErrorEnum.LOCATE_FAILED;
    }
}
