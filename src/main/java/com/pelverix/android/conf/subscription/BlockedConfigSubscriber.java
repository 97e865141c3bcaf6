package com.pelverix.android.conf.subscription;

import com.pelverix.android.common.http.BackendHosts;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;

/**
 * 远程配置订阅: 配置地址返回的内容由子类buildConfig解析, 结果缓存在内存和SharedPreferences中,
 * 超过缓存时间后重新拉取
 */
public abstract class BlockedConfigSubscriber<T> {

    private static final String TAG = "BlockedConfigSubscriber";
    private static final String SP_NAME = "conf_subscription";
    private static final int TIMEOUT_MS = 15000;

    public enum Method {
        GET
    }

    private final SharedPreferences sp;
    private final String name;
    private final String url;
    private final long cacheTime;
    private final Method method;
    private final Map<String, List<String>> headers;
    // 不用this加锁: 子类的synchronized方法会在持有this时调用sync()
    private final Object stateLock = new Object();
    private final Object fetchLock = new Object();

    /**
     * Read without the lock from outside; volatile makes a newly fetched config visible to other
     * threads.
     */
    public volatile T cachedConfig;
    private long lastFetchTime;
    /**
     * Time of the last fetch attempt, successful or not. It throttles automatic background
     * retries.
     */
    private long lastAttemptTime;
    private boolean fetching;
    private boolean loadedFromCache;

    public BlockedConfigSubscriber(Context context, String name, String url, long cacheTime, Method method,
                                   Map<String, List<String>> headers, String routeLabel) {
        this.sp = context.getApplicationContext().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        this.name = name;
        this.url = url;
        this.cacheTime = cacheTime;
        // A null method falls back to GET.
        this.method = method == null ? Method.GET : method;
        this.headers = headers;
    }

    /**
     * 把配置内容解析为配置对象, 失败时返回null
     */
    protected abstract T buildConfig(String configData);

    /**
     * 保证有可用的配置: 先读本地缓存, 缓存过期时重新拉取(工作线程中阻塞拉取, 主线程中改为后台拉取)。
     * 返回是否有配置可用
     */
    public boolean sync() {
        boolean expired;
        synchronized (stateLock) {
            // The saved copy is read at most once: loadedFromCache stays true even when nothing
            // was saved or buildConfig returned null.
            if (cachedConfig == null && !loadedFromCache) {
                loadedFromCache = true;
                String saved = sp.getString(name + "_data", null);
                if (saved != null) {
                    cachedConfig = buildConfig(saved);
                    // Without a saved time lastFetchTime stays 0, so the cache counts as expired.
                    lastFetchTime = sp.getLong(name + "_time", 0);
                }
            }
            expired = isExpired();
        }
        if (expired) {
            // The main thread never waits on the network: it gets whatever is cached now, possibly
            // nothing, and a background fetch starts. Other threads block for up to the connect
            // and read timeouts.
            if (Looper.myLooper() == Looper.getMainLooper()) {
                fetchAsync(false);
            } else {
                fetchNow();
            }
        }
        synchronized (stateLock) {
            return cachedConfig != null;
        }
    }

    /**
     * 让缓存失效, 立即在后台重新拉取
     */
    public void invalidate() {
        synchronized (stateLock) {
            // Zero makes isExpired true, so fetchNow does not skip the request. force skips only
            // the retry throttle, not a fetch that is already running.
            lastFetchTime = 0;
        }
        fetchAsync(true);
    }

    private boolean isExpired() {
        synchronized (stateLock) {
            // With cacheTime 60000 and a fetch at time t, the config expires after t + 60000 ms.
            return System.currentTimeMillis() - lastFetchTime > cacheTime;
        }
    }

    private void fetchAsync(boolean force) {
        synchronized (stateLock) {
            // 后台拉取失败后, 一个缓存周期内不再自动重试
            if (fetching || url == null || (!force && System.currentTimeMillis() - lastAttemptTime <= cacheTime)) {
                return;
            }
            fetching = true;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    fetchNow();
                } finally {
                    synchronized (stateLock) {
                        fetching = false;
                    }
                }
            }
        }, TAG + "-" + name).start();
    }

    private void fetchNow() {
        if (url == null) {
            return;
        }
        synchronized (fetchLock) {
            // 等待期间另一次拉取可能已经完成
            if (!isExpired()) {
                return;
            }
            synchronized (stateLock) {
                // Set before the request so that a failure also starts the retry throttle in
                // fetchAsync.
                lastAttemptTime = System.currentTimeMillis();
            }
            String data = null;
            try {
                data = fetch();
            } catch (IOException e) {
                Log.e(TAG, "fetch " + url + " failed: " + e.getMessage(), e);
            }
            T config = data == null ? null : buildConfig(data);
            // On a failed request or an unparseable body, the previous config and fetch time are
            // kept, so the cache stays expired.
            if (config != null) {
                synchronized (stateLock) {
                    cachedConfig = config;
                    lastFetchTime = System.currentTimeMillis();
                }
                // apply writes asynchronously; memory already holds the new config.
                sp.edit().putString(name + "_data", data).putLong(name + "_time", lastFetchTime).apply();
            }
        }
    }

    private String fetch() throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(BackendHosts.map(url)).openConnection();
        try {
            connection.setRequestMethod(method.name());
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            if (headers != null) {
                for (Map.Entry<String, List<String>> entry : headers.entrySet()) {
                    // Null value lists are skipped. Each value of a list is added as a separate
                    // header line.
                    if (entry.getValue() == null) {
                        continue;
                    }
                    for (String value : entry.getValue()) {
                        connection.addRequestProperty(entry.getKey(), value);
                    }
                }
            }
            // Any status other than 200 is treated as a failed fetch.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            InputStream in = connection.getInputStream();
            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int len;
                while ((len = in.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                }
                // The whole body is held in memory and decoded as UTF-8.
                return out.toString("UTF-8");
            } finally {
                in.close();
            }
        } finally {
            connection.disconnect();
        }
    }
}
