/*
 * Gives callers location sessions backed by AMap location clients: each first startLocation call
 * makes a new client, and that client's callbacks go through one proxy listener that forwards them
 * to every listener attached to it. Five collections link the pieces: CLIENT_SET holds clients
 * strongly, SESSION_MAPPING maps session to client, CLIENT_PROXY_MAPPING maps client to proxy,
 * PROXY_SET holds proxies, and LISTENER_MAPPING maps a listener to the proxies it was attached to.
 * A session is started with startLocation and paused with stopLocation. It is resumed through the
 * session overloads and released with onDestroy, or everything is released at once with clean.
 * When a fix fails, the proxy may deliver the client's last-known location instead if it falls
 * within the request's expiry window.
 */
package com.cyratro.android.framework.location;

import android.app.Notification;
import android.content.Context;
import android.location.LocationManager;
import android.os.Build;
import android.util.Log;
import android.webkit.WebView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;

import java.lang.ref.WeakReference;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

public class AMapLocationManager {

    private static final String TAG = "LocationManager";
    /**
     * Default tolerated delay in milliseconds (3 000), used by the short overloads and whenever a
     * caller passes zero or a negative value.
     */
    private static final long TOLERATE_DELAY = 3 * 1000;
    /**
     * Default age limit for a cached last-known location, 5 × 60 × 1000 = 300 000 ms; a caller's
     * negative value is clamped to 0, after which a cached location is delivered only if its time
     * is later than now.
     */
    private static final long CACHE_EXPIRE_AFTER = 5 * 60 * 1000;

    /**
     * Strong references to every client made by startLocation(Context, ...); they keep the
     * weak-keyed CLIENT_PROXY_MAPPING entries alive and let clean() destroy clients whose session
     * entry has gone.
     */
    private final Set<AMapLocationClient> CLIENT_SET = new HashSet<>();
    /**
     * Weak keys: an entry lasts only while its client is reachable, which for managed clients
     * means while it stays in CLIENT_SET; at most one proxy per client, reused by setupClient().
     */
    private final Map<AMapLocationClient, ProxyAMapLocationListener> CLIENT_PROXY_MAPPING = new WeakHashMap<>();
    private final Set<ProxyAMapLocationListener> PROXY_SET = new HashSet<>();
    /**
     * Weak keys: if the caller drops every reference to a session, its entry can vanish, after
     * which the session methods find no client, while the client itself stays in CLIENT_SET until
     * clean().
     */
    private final Map<LocationSession, AMapLocationClient> SESSION_MAPPING = new WeakHashMap<>();
    /**
     * Lets unRegisterListener() detach one listener from every client at once; weak keys mean a
     * listener the caller no longer references can fall out of the map.
     */
    private final Map<AMapLocationListener, Set<ProxyAMapLocationListener>> LISTENER_MAPPING = new WeakHashMap<>();
    /**
     * Monitor taken, inside the instance's own synchronized methods, around client calls and
     * LISTENER_MAPPING edits.
     */
    private final Boolean LOCK = false;

    private boolean debugMode = true;

    private AMapLocationManager() {
        //no instance
    }

    /**
     * Initialization-on-demand holder: INSTANCE is built when getInstance() first touches Holder,
     * and class initialization guarantees it is built once.
     */
    private static class Holder {
        private static final AMapLocationManager INSTANCE = new AMapLocationManager();
    }

    public static AMapLocationManager getInstance() {
        return Holder.INSTANCE;
    }

    public void setDebugMode(boolean mode) {
        this.debugMode = mode;
    }

    /**
     * 取定位服务是否可用
     *
     * @return
     */
    public boolean isAvailable(Context context) {
        // Below Android 8.0 no provider check is made and the service is reported as available.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return true;
        }
        try {
            LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            // Available when either the GPS or the network provider is enabled; any exception,
            // including one from a null context, is logged and reported as unavailable.
            return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) ||
                    locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        } catch (Exception e) {
            errorLog(e.getMessage(), e);
            return false;
        }
    }

    /**
     * 开启定位，需要在onDestroy()中调用clean或stop方法
     *
     * @param context
     * @param listener
     * @return
     */
    public synchronized LocationSession startLocation(Context context,
                                                      AMapLocationListener listener) {
        // Defaults: defaultOption(), stop after the first successful fix, 3 000 ms tolerated
        // delay, 300 000 ms cache window, no cache handling.
        return startLocation(context,
                listener,
                defaultOption(),
                true,
                TOLERATE_DELAY,
                CACHE_EXPIRE_AFTER,
                false);
    }

    /**
     * 开启定位，需要在onDestroy()中调用clean或stop方法
     *
     * @param context
     * @param listener
     * @param amapOption
     * @return
     */
    public synchronized LocationSession startLocation(Context context,
                                                      AMapLocationListener listener,
                                                      AMapLocationClientOption amapOption) {
        // Same defaults as the two-argument overload but with the caller's option; a null option
        // becomes defaultOption() in the full overload.
        return startLocation(context,
                listener,
                amapOption,
                true,
                TOLERATE_DELAY,
                CACHE_EXPIRE_AFTER,
                false);
    }

    /**
     * 开启定位，需要在onDestroy()中调用clean或stop方法
     *
     * @param context
     * @param listener
     * @param stopOnGetBack
     * @return
     */
    public synchronized LocationSession startLocation(Context context,
                                                      AMapLocationListener listener,
                                                      boolean stopOnGetBack) {
        // Default option and delays, with the caller choosing whether a successful fix stops the
        // client.
        return startLocation(context,
                listener,
                defaultOption(),
                stopOnGetBack,
                TOLERATE_DELAY,
                CACHE_EXPIRE_AFTER,
                false);
    }

    /**
     * 开启定位，需要在onDestroy()中调用clean或stop方法
     *
     * @param context
     * @param listener
     * @param amapOption
     * @param stopOnGetBack 拿到合适的位置即停止定位
     * @param tolerateDelay 容忍的延时时长
     * @param acceptExpire  缓存过期时长
     * @param allowCache    是否处理缓存的位置信息
     * @return
     */
    public synchronized LocationSession startLocation(Context context,
                                                      AMapLocationListener listener,
                                                      AMapLocationClientOption amapOption,
                                                      boolean stopOnGetBack,
                                                      long tolerateDelay,
                                                      long acceptExpire,
                                                      boolean allowCache) {
        // A null context or listener yields null, so callers must treat a null session as not
        // started.
        if (context == null || listener == null) {
            return null;
        }
        // Zero or negative delay falls back to 3 000 ms; a negative expiry window becomes 0.
        if (tolerateDelay <= 0) {
            tolerateDelay = TOLERATE_DELAY;
        }
        if (acceptExpire < 0) {
            acceptExpire = 0;
        }
        try {
            // Every call creates a fresh client, even for a listener already attached elsewhere;
            // it enters CLIENT_SET first so clean() can still destroy it if a later step throws.
            AMapLocationClient client = new AMapLocationClient(context);
            CLIENT_SET.add(client);
            LocationSession sessionWeakReference = LocationSession.generate();
            sessionWeakReference.request(listener, tolerateDelay, acceptExpire, allowCache);
            SESSION_MAPPING.put(sessionWeakReference, client);
            setupClient(sessionWeakReference, client, listener, stopOnGetBack, acceptExpire);
            client.setLocationOption(amapOption == null ? defaultOption() : amapOption);
            // Started last, after the proxy and option are in place, so no callback can arrive
            // before the listener is attached.
            client.startLocation();
            return sessionWeakReference;
        } catch (Exception e) {
            errorLog(e.getMessage(), e);
            return null;
        }
    }

    public synchronized boolean isSessionAvailable(LocationSession session) {
        // A session is usable only while its weak-keyed entry still exists and maps to a client;
        // onDestroy() and clean() remove it.
        return session != null && SESSION_MAPPING.containsKey(session) && SESSION_MAPPING.get(session) != null;
    }

    /**
     * 重新开启session对应的定位
     *
     * @param session
     * @param listener
     * @return
     */
    public synchronized LocationSession startLocation(LocationSession session,
                                                      AMapLocationListener listener) {
        // Restarts with the same defaults as the two-argument first-start overload.
        return startLocation(session,
                listener,
                defaultOption(),
                true,
                TOLERATE_DELAY,
                CACHE_EXPIRE_AFTER,
                false);
    }

    /**
     * 重新开启session对应的定位
     *
     * @param session
     * @param listener
     * @param amapOption
     * @return
     */
    public synchronized LocationSession startLocation(LocationSession session,
                                                      AMapLocationListener listener,
                                                      AMapLocationClientOption amapOption) {
        return startLocation(session,
                listener,
                amapOption,
                true,
                TOLERATE_DELAY,
                CACHE_EXPIRE_AFTER,
                false);
    }

    /**
     * 重新开启session对应的定位
     *
     * @param session
     * @param listener
     * @param stopOnGetBack
     * @return
     */
    public synchronized LocationSession startLocation(LocationSession session,
                                                      AMapLocationListener listener,
                                                      boolean stopOnGetBack) {
        return startLocation(session,
                listener,
                defaultOption(),
                stopOnGetBack,
                TOLERATE_DELAY,
                CACHE_EXPIRE_AFTER,
                false);
    }

    /**
     * 重新开启session对应的定位
     *
     * @param session
     * @param listener
     * @param amapOption
     * @param stopOnGetBack  拿到合适的位置即停止定位
     * @param tolerateDelay  容忍的延时时长
     * @param acceptExpire   缓存过期时长
     * @param bufferDuration 是否处理缓存的位置信息（此处不使用）
     * @return
     */
    public synchronized LocationSession startLocation(LocationSession session,
                                                      AMapLocationListener listener,
                                                      AMapLocationClientOption amapOption,
                                                      boolean stopOnGetBack,
                                                      long tolerateDelay,
                                                      long acceptExpire,
                                                      boolean bufferDuration) {
        // Null for an unknown or released session or a null listener; these overloads never create
        // a client, they reuse the session's existing one.
        if (!isSessionAvailable(session) || listener == null) {
            return null;
        }
        AMapLocationClient client = SESSION_MAPPING.get(session);
        if (client == null) {
            return null;
        }
        if (tolerateDelay <= 0) {
            tolerateDelay = TOLERATE_DELAY;
        }
        if (acceptExpire < 0) {
            acceptExpire = 0;
        }
        // If the session refuses the request, null is returned before the client is touched; cache
        // handling is always passed as false here.
        if (!session.request(listener, tolerateDelay, acceptExpire, false)) {
            return null;
        }
        // Reuses the client's existing proxy, overwriting its stopOnGetBack and expiry window for
        // every listener already on that client.
        setupClient(session, client, listener, stopOnGetBack, acceptExpire);
        // Unlike a first start, a null option keeps the client's current option instead of
        // applying defaultOption().
        if (amapOption != null) {
            client.setLocationOption(amapOption);
        }
        client.startLocation();
        return session;
    }

    /**
     * 解注册一个监听
     *
     * @param listener
     */
    public synchronized void unRegisterListener(AMapLocationListener listener) {
        if (listener == null) {
            return;
        }
        synchronized (LOCK) {
            // Detaches the listener from each proxy it was added to, across all clients; the
            // clients keep running and their sessions stay mapped.
            Set<ProxyAMapLocationListener> proxySet = LISTENER_MAPPING.get(listener);
            if (proxySet != null) {
                for (ProxyAMapLocationListener proxyListener : proxySet) {
                    if (proxyListener == null) {
                        continue;
                    }
                    proxyListener.remove(listener);
                }
            }
            LISTENER_MAPPING.remove(listener);
        }
    }

    /**
     * 停止session的定位
     *
     * @param session
     */
    public synchronized void stopLocation(LocationSession session) {
        if (session == null) {
            return;
        }
        AMapLocationClient client = SESSION_MAPPING.get(session);
        if (client == null) {
            return;
        }
        // Only stops updates; session, client, proxy and listeners stay mapped, so the session
        // overloads of startLocation can resume it.
        stop(client);
    }

    /**
     * 释放session
     *
     * @param session
     */
    public synchronized void onDestroy(LocationSession session) {
        if (session == null) {
            return;
        }
        AMapLocationClient client = SESSION_MAPPING.get(session);
        if (client == null) {
            return;
        }
        // Stops and destroys the client, then drops it from SESSION_MAPPING and CLIENT_SET;
        // afterwards isSessionAvailable() is false and restarts return null.
        stop(client);
        destroy(client);
        SESSION_MAPPING.remove(session);
        CLIENT_SET.remove(client);
    }

    /**
     * 释放资源
     */
    public synchronized void clean() {
        // First pass finishes every mapped session and destroys its client, removing each from
        // CLIENT_SET so the second pass does not destroy it twice.
        for (LocationSession session : SESSION_MAPPING.keySet()) {
            session.finish();
            AMapLocationClient client = SESSION_MAPPING.get(session);
            if (client == null) {
                continue;
            }
            boolean success = destroy(client);
            if (!success) {
                errorLog("destroy client failed", null);
            }
            CLIENT_SET.remove(client);
        }
        // Second pass destroys clients left without a mapped session, such as those whose weak
        // session key was dropped or whose start threw.
        for (AMapLocationClient client : CLIENT_SET) {
            if (!destroy(client)) {
                errorLog("destroy client failed", null);
            }
        }
        // All five collections are emptied even when a destroy failed, so a failed client is no
        // longer tracked afterwards.
        SESSION_MAPPING.clear();
        LISTENER_MAPPING.clear();
        CLIENT_PROXY_MAPPING.clear();
        CLIENT_SET.clear();
        PROXY_SET.clear();
    }

    /**
     * 根据系统缓存取定位
     *
     * @param context
     * @return
     */
    public synchronized AMapLocation getLastKnownLocation(Context context) {
        if (context == null) {
            return null;
        }
        // Reads through a tracked client when one exists, otherwise through a temporary client
        // with the default option that is destroyed right after the read.
        boolean canDestroy = false;
        try {
            AMapLocationClient client;
            if (CLIENT_SET.size() == 0) {
                canDestroy = true;
                client = new AMapLocationClient(context);
                client.setLocationOption(defaultOption());
            } else {
                // HashSet iteration order makes the chosen client arbitrary when several are
                // tracked.
                client = CLIENT_SET.iterator().next();
            }
            if (client != null) {
                AMapLocation location = client.getLastKnownLocation();
                if (canDestroy) {
                    destroy(client);
                }
                return location;
            }
        } catch (Exception e) {
            errorLog(e.getMessage(), e);
        }
        return null;
    }

    /**
     * 获取session定位的结果
     *
     * @param session
     * @return
     */
    public synchronized AMapLocation getLastKnownLocation(LocationSession session) {
        if (session == null) {
            return null;
        }
        // Null for a null or unmapped session; otherwise the answer comes from that session's own
        // client.
        AMapLocationClient client = SESSION_MAPPING.get(session);
        if (client == null) {
            return null;
        }
        return client.getLastKnownLocation();
    }

    public synchronized boolean isStarted(LocationSession session) {
        if (session == null) {
            return false;
        }
        synchronized (LOCK) {
            AMapLocationClient client = SESSION_MAPPING.get(session);
            // True only while the session is mapped and its client reports it is started.
            return client != null && client.isStarted();
        }
    }

    /**
     * This method and the next three forward to the session's client and do nothing for a null or
     * unmapped session.
     */
    public synchronized void disableBackgroundLocation(LocationSession session, boolean isClearNotification) {
        if (session == null) {
            return;
        }
        synchronized (LOCK) {
            AMapLocationClient client = SESSION_MAPPING.get(session);
            if (client != null) {
                client.disableBackgroundLocation(isClearNotification);
            }
        }
    }

    public synchronized void enableBackgroundLocation(LocationSession session, int id, Notification notification) {
        if (session == null) {
            return;
        }
        synchronized (LOCK) {
            AMapLocationClient client = SESSION_MAPPING.get(session);
            if (client != null) {
                client.enableBackgroundLocation(id, notification);
            }
        }
    }

    public synchronized void startAssistantLocation(LocationSession session, WebView webView) {
        if (session == null) {
            return;
        }
        synchronized (LOCK) {
            AMapLocationClient client = SESSION_MAPPING.get(session);
            if (client != null) {
                client.startAssistantLocation(webView);
            }
        }
    }

    public synchronized void stopAssistantLocation(LocationSession session) {
        if (session == null) {
            return;
        }
        synchronized (LOCK) {
            AMapLocationClient client = SESSION_MAPPING.get(session);
            if (client != null) {
                client.stopAssistantLocation();
            }
        }
    }

    /**
     * 取定位SDK版本
     *
     * @param context
     * @return
     */
    public synchronized String getVersion(Context context) {
        // Returns an empty string when no client can be used or a call throws; like
        // getLastKnownLocation(Context), it borrows a tracked client or builds and destroys a
        // temporary one.
        String version = "";
        boolean canDestroy = false;
        try {
            AMapLocationClient client;
            if (CLIENT_SET.size() == 0) {
                canDestroy = true;
                client = new AMapLocationClient(context);
                client.setLocationOption(defaultOption());
            } else {
                client = CLIENT_SET.iterator().next();
            }
            if (client != null) {
                version = client.getVersion();
                if (canDestroy) {
                    destroy(client);
                }
            }
        } catch (Exception e) {
            errorLog(e.getMessage(), e);
        }
        return version;
    }

    public AMapLocationClientOption defaultOption() {
        // A new option every call: high-accuracy mode, not GPS-first, 30 000 ms HTTP timeout, a
        // fix every 2 000 ms with address, continuous rather than one-shot.
        AMapLocationClientOption option = new AMapLocationClientOption();
        option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        option.setGpsFirst(false);
        option.setHttpTimeOut(30 * 1000);
        option.setInterval(2 * 1000);
        option.setNeedAddress(true);
        option.setOnceLocation(false);
        option.setOnceLocationLatest(false);
        // setLocationProtocol is static, so this sets the protocol on the class on each call
        // rather than on the returned option.
        AMapLocationClientOption.setLocationProtocol(AMapLocationClientOption.AMapLocationProtocol.HTTP);
        return option;
    }

    /**
     * Attaches the listener to the client's single proxy, creating and recording the proxy on
     * first use; on later calls the proxy keeps its original session reference but takes the new
     * expiry window and stopOnGetBack.
     */
    private void setupClient(LocationSession session,
                             AMapLocationClient client,
                             AMapLocationListener listener,
                             boolean stopOnGetBack,
                             long acceptExpire) {
        if (client == null || listener == null) {
            return;
        }
        ProxyAMapLocationListener proxyListener = CLIENT_PROXY_MAPPING.get(client);
        if (proxyListener == null) {
            proxyListener = new ProxyAMapLocationListener(session, client, stopOnGetBack, acceptExpire);
            PROXY_SET.add(proxyListener);
            CLIENT_PROXY_MAPPING.put(client, proxyListener);
        }
        proxyListener.cacheExpireMills = acceptExpire;
        // Unregistering before setting leaves the proxy registered once even when the same client
        // is set up again on restart.
        client.unRegisterLocationListener(proxyListener);
        client.setLocationListener(proxyListener);

        proxyListener.mStopOnGetBack = stopOnGetBack;

        // Attaching the same listener twice is absorbed by the sets, because holders compare by
        // the listener they wrap.
        buildListenerProxyMapping(listener, proxyListener);
    }

    /**
     * Stops updates under LOCK without unregistering anything; the proxy also calls this when a
     * successful fix arrives with stopOnGetBack set.
     */
    private void stop(AMapLocationClient client) {
        if (client != null) {
            synchronized (LOCK) {
                client.stopLocation();
            }
        }
    }

    /**
     * Full teardown; returns false for a null client or when any step throws, in which case the
     * remaining steps, onDestroy() included, are skipped.
     */
    private boolean destroy(AMapLocationClient client) {
        if (client == null) {
            return false;
        }
        synchronized (LOCK) {
            try {
                client.stopLocation();
                client.stopAssistantLocation();
                client.disableBackgroundLocation(true);
                // The proxy is unhooked from the client and from every listener before the maps
                // drop it, so LISTENER_MAPPING no longer lists it.
                ProxyAMapLocationListener proxy = CLIENT_PROXY_MAPPING.get(client);
                if (proxy != null) {
                    client.unRegisterLocationListener(proxy);
                    breakListenerProxyMapping(proxy);
                }
                CLIENT_PROXY_MAPPING.remove(client);
                if (proxy != null) {
                    PROXY_SET.remove(proxy);
                }
                // onDestroy() comes after all other calls on the client.
                client.onDestroy();
                return true;
            } catch (Exception e) {
                errorLog(e.getMessage(), e);
                return false;
            }
        }
    }

    /**
     * Two-way link: the proxy gains a holder for the listener and the listener's set gains the
     * proxy, so unRegisterListener() and breakListenerProxyMapping() can each walk from their own
     * side.
     */
    private void buildListenerProxyMapping(AMapLocationListener listener, ProxyAMapLocationListener proxy) {
        if (listener == null || proxy == null) {
            return;
        }
        proxy.add(listener);
        Set<ProxyAMapLocationListener> set = LISTENER_MAPPING.get(listener);
        if (set == null) {
            set = new HashSet<>();
            LISTENER_MAPPING.put(listener, set);
        }
        set.add(proxy);
    }

    private void breakListenerProxyMapping(ProxyAMapLocationListener proxy) {
        if (proxy == null) {
            return;
        }
        // An explicit iterator lets emptied listener entries be removed during the walk without a
        // ConcurrentModificationException.
        Iterator<Map.Entry<AMapLocationListener, Set<ProxyAMapLocationListener>>> it =
                LISTENER_MAPPING.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<AMapLocationListener, Set<ProxyAMapLocationListener>> entry = it.next();
            AMapLocationListener listener = entry.getKey();
            Set<ProxyAMapLocationListener> set = entry.getValue();
            if (set.contains(proxy)) {
                set.remove(proxy);
                // The listener is removed from the proxy as well, keeping both sides of the link
                // consistent.
                proxy.remove(listener);
                if (set.isEmpty()) {
                    it.remove();
                }
            }
        }
    }

    /**
     * Appends each stack frame as its own line after the message and also passes the exception to
     * Log.e; with a null exception only the message and a trailing newline are logged.
     */
    private static void errorLog(String msg, Exception e) {
        StringBuilder stackBuilder = new StringBuilder();
        if (e != null) {
            for (StackTraceElement element : e.getStackTrace()) {
                stackBuilder.append(element.toString()).append('\n');
            }
        }
        Log.e(TAG, msg + " \n" + stackBuilder.toString(), e);
    }

    /**
     * Logs the contents of all five collections between banner lines, at error level through
     * errorLog().
     */
    private void lookMyStructure(String msg) {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("\n");
        stringBuilder.append("============== ").append(msg).append(" ==============\n");
        stringBuilder.append("CLIENT_PROXY_MAPPING : ").append(CLIENT_PROXY_MAPPING.toString()).append("\n");
        stringBuilder.append("LISTENER_MAPPING : ").append(LISTENER_MAPPING.toString()).append("\n");
        stringBuilder.append("SESSION_MAPPING : ").append(SESSION_MAPPING.toString()).append("\n");
        stringBuilder.append("PROXY_SET : ").append(PROXY_SET.toString()).append("\n");
        stringBuilder.append("CLIENT_SET : ").append(CLIENT_SET.toString()).append("\n");
        stringBuilder.append("============== ").append(msg).append(" ==============\n\n");
        errorLog(stringBuilder.toString(), null);
    }

    private static void debugLog(String msg) {
    }

    /**
     * One per client: receives that client's callbacks and forwards each to the live listeners in
     * HOLDER_SET, choosing between the fresh result and the client's last-known location; being
     * static, it reaches the manager through getInstance().
     */
    private static class ProxyAMapLocationListener implements AMapLocationListener {

        private static final String TAG = "ProxyListener";

        private final Set<AMapLocationListenerRefHolder> HOLDER_SET = new HashSet<>();
        /**
         * Guards HOLDER_SET; separate from the manager's LOCK.
         */
        private final Object LOCK = new Object();

        /**
         * Held weakly so the proxy, which PROXY_SET keeps strongly, does not keep the session key
         * of SESSION_MAPPING reachable.
         */
        private WeakReference<AMapLocationClient> mClientRef;
        private WeakReference<LocationSession> sessionRef;

        /**
         * Both are overwritten by setupClient() each time the client's session is restarted.
         */
        private boolean mStopOnGetBack;
        private long cacheExpireMills;

        public ProxyAMapLocationListener(LocationSession session,
                                         AMapLocationClient client,
                                         boolean stopOnGetBack,
                                         long cacheExpireMills) {
            if (session != null) {
                sessionRef = new WeakReference<>(session);
            }
            if (client != null) {
                mClientRef = new WeakReference<>(client);
            }
            this.mStopOnGetBack = stopOnGetBack;
            this.cacheExpireMills = cacheExpireMills;
        }

        public void add(AMapLocationListener listener) {
            if (listener != null) {
                // A fresh holder per call still matches a stored one, because holders compare by
                // the wrapped listener.
                AMapLocationListenerRefHolder holder = new AMapLocationListenerRefHolder(listener);
                synchronized (LOCK) {
                    HOLDER_SET.add(holder);
                }
            }
        }

        public void remove(AMapLocationListener listener) {
            if (listener != null) {
                AMapLocationListenerRefHolder holder = new AMapLocationListenerRefHolder(listener);
                synchronized (LOCK) {
                    HOLDER_SET.remove(holder);
                }
            }
        }

        @Override
        public void onLocationChanged(AMapLocation location) {
            debugLog("ProxyAMapLocationListener received:" + location);
            // With stopOnGetBack, a successful fix stops the client before delivery, so continuous
            // updates end after the first success.
            if (mStopOnGetBack && location.getErrorCode() == AMapLocation.LOCATION_SUCCESS) {
                if (mClientRef != null && mClientRef.get() != null) {
                    AMapLocationManager.getInstance().stop(mClientRef.get());
                }
            }
            synchronized (LOCK) {
                // Holders whose listener was collected are gathered and removed after the loop,
                // since removing from HOLDER_SET while iterating it would throw.
                Set<AMapLocationListenerRefHolder> naturalFiquid = new HashSet<>();
                for (AMapLocationListenerRefHolder holder : HOLDER_SET) {
                    AMapLocationListener listener = holder.get();
                    if (listener == null) {
                        naturalFiquid.add(holder);
                        continue;
                    }
                    // A listener is served only while the session is alive and reports no cache
                    // read for this listener; the session's finish(listener) runs before delivery.
                    if (sessionRef != null && sessionRef.get() != null && !sessionRef.get().requestHasReadFromCache(listener)) {
                        sessionRef.get().finish(listener);

                        // Per listener: a successful fix is delivered as is; otherwise the
                        // client's last-known location if one exists and is young enough;
                        // otherwise the failed result.
                        if (location != null && location.getErrorCode() == AMapLocation.LOCATION_SUCCESS) {
                            listener.onLocationChanged(location);
                            continue;
                        }

                        AMapLocationClient cacheClient = mClientRef != null ? mClientRef.get() : null;
                        AMapLocation cacheLocation = cacheClient != null ? cacheClient.getLastKnownLocation() : null;
                        if (cacheLocation == null) {
                            listener.onLocationChanged(location);
                            continue;
                        }

                        // Example: window 300 000 ms, cache taken 120 000 ms ago gives cache time
                        // + window 180 000 ms past now, so the cache is delivered; at 400 000 ms
                        // old it is not.
                        if (cacheLocation.getTime() + cacheExpireMills > System.currentTimeMillis()) {
                            listener.onLocationChanged(cacheLocation);
                            continue;
                        }

                        listener.onLocationChanged(location);
                    }
                }
                for (AMapLocationListenerRefHolder holder : naturalFiquid) {
                    HOLDER_SET.remove(holder);
                }
            }
        }

        @Override
        public String toString() {
            return "ProxyAMapLocationListener{" +
                    "HOLDER_SET=" + HOLDER_SET +
                    ", mStopOnGetBack=" + mStopOnGetBack +
                    '}';
        }
    }

    /**
     * Wraps a listener weakly, and also strongly when it is an anonymous class, so an anonymous
     * listener referenced only here is not collected while its holder is stored.
     */
    private static class AMapLocationListenerRefHolder {

        private WeakReference<AMapLocationListener> wp;
        private AMapLocationListener sp;
        /**
         * Caches the first hash computed; 0 means not yet computed.
         */
        private int tmpHashCode;

        public AMapLocationListenerRefHolder(AMapLocationListener listener) {
            if (listener != null) {
                if (listener.getClass().isAnonymousClass()) {
                    sp = listener;
                }
                wp = new WeakReference<>(listener);
            }
        }

        public AMapLocationListener get() {
            return wp != null ? wp.get() : null;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (o == null || getClass() != o.getClass()) {
                return false;
            }
            AMapLocationListenerRefHolder that = (AMapLocationListenerRefHolder) o;
            // Equal only while this holder's listener is alive and equals the other's; once
            // collected, a holder matches only itself through the identity check.
            return wp != null && wp.get() != null && wp.get().equals(that.wp.get());
        }

        @Override
        public int hashCode() {
            // The hash is taken from the listener once and kept, so a stored holder stays in its
            // bucket after the listener is collected and the cleanup in onLocationChanged can
            // still remove it.
            if (tmpHashCode == 0) {
                if (wp != null && wp.get() != null) {
                    tmpHashCode = wp.get().hashCode();
                } else {
                    tmpHashCode = super.hashCode();
                }
            }
            return tmpHashCode;
        }

        @Override
        public String toString() {
            return "AMapLocationListenerRefHolder{" +
                    "sp=" + sp +
                    ", wp=" + (wp != null ? wp.get() : "") +
                    '}';
        }
    }

}
