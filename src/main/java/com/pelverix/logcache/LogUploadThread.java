/*
 * Runs a background loop that sends packed log batches from the multi-process MMKV store
 * "LOG_UPLOADING" to a fixed URL by HTTP POST, one key per pass. run picks a key, uploadLog reads
 * its string value, postLog sends the bytes and returns the body of a 200 reply, and
 * isUploadSuccess accepts only the exact text "success". An accepted batch is removed from the
 * store, and when verbose logging is on its entry count moves from logCounts into uploadedCount.
 * Between passes the thread waits on lock: 15 s after a failure, 18 s when the store is empty, and
 * not at all after a success; wakeUp can end an idle wait early.
 */
package com.pelverix.logcache;

import android.text.TextUtils;
import android.util.Log;

import com.tencent.mmkv.MMKV;
import com.pelverix.android.log.LogUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

import org.json.JSONException;

/**
 * 工作线程，发送待发送日志
 */
class LogUploadThread extends Thread {
    private final Object lock = new Object();
    private volatile boolean running = true;

    /**
     * Set while run works on a pass and cleared just before each wait, so a set flag means no wait
     * is pending; wakeUp skips notify then, and a wake during a pass is dropped.
     */
    private boolean uploading;
    String url;
    /**
     * Timeouts in milliseconds, applied to each connection in postLog.
     */
    int readTimeout = 15000;
    int connectTimeout = 15000;
    /**
     * Running total of log entries in accepted batches, kept only when verbose logging is on; see
     * markUploaded.
     */
    public long uploadedCount = 0;
    /**
     * Entry count per batch key; markUploaded reads and removes the count of each accepted key.
     */
    private Map<String, Integer> logCounts;

    protected LogUploadThread(String url, Map<String, Integer> logCounts) {
        super();
        try {
            this.url = url;
            this.logCounts = logCounts;
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Opened lazily by getLogStore and reused on every pass.
     */
    private MMKV logStore;

    /**
     * Failed passes so far; shifts which key is tried so one stuck batch does not block the rest.
     */
    private int failedPasses;

    void wakeUp() {
        try {
            if (uploading) return;
            synchronized (lock) {
                lock.notify();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public void run() {
        super.run();
        // Each pass holds lock for its whole duration; lock.wait releases it while idle.
        while (running) {
            synchronized (lock) {
                uploading = true;
                try {
                    MMKV store = getLogStore();
                    String[] ids = store.allKeys();
                    LogUtils.e("------SendThread,run," + (ids == null ? "0" : ids.length));
                    if (ids != null && ids.length > 0) {
                        // Starts from the last key of allKeys and moves back one key per failed
                        // pass; MMKV gives no promised key order, so this is not oldest-first. On
                        // failure it waits 15 s before retrying, so a failing server is not hammered.
                        if (!uploadLog(store, ids[ids.length - 1 - failedPasses % ids.length])) {
                            // On success failedPasses is left unchanged and the next pass starts
                            // right away with no wait.
                            failedPasses++;
                            uploading = false;
                            lock.wait(15 * 1000);
                            uploading = true;
                        }
                    } else {
                        uploading = false;
                        lock.wait(18 * 1000);
                        uploading = true;
                    }
                } catch (Throwable e) {
                    // Any error, including a null store from getLogStore, ends the pass with a 15
                    // s wait.
                    e.printStackTrace();
                    uploading = false;
                    try {
                        lock.wait(15 * 1000);
                    } catch (InterruptedException ie) {
                        ie.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Returns true only when the batch was accepted and removed; an empty or missing value returns
     * false, so that key stays and is retried on a later pass.
     */
    private boolean uploadLog(MMKV store, String key) {
        boolean rs = false;
        try {
            LogUtils.d("------actionUploadLog");
            String content = store.decodeString(key);
            if (TextUtils.isEmpty(content)) return rs;
            // The stored string is sent as its bytes in the platform default charset; postLog
            // closes this stream.
            InputStream in = new ByteArrayInputStream(content.getBytes());
            byte[] body = postLog(url, in, buildHeaders());
            boolean success = isUploadSuccess(body);
            if (success) {
                // Removal happens only after the server replied "success"; a batch that fails any
                // step stays in the store for a later pass.
                store.removeValueForKey(key);
                LogUtils.d("------logger 上传成功");
                Thread.sleep(1);
                rs = success;
                markUploaded(key);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return rs;
    }


    /**
     * Streams in to the connection in 2 KB chunks and returns the full reply body only for HTTP
     * 200; any other code or any exception returns null. In every case the finally block closes
     * the output stream, the reply stream and in, then disconnects.
     */
    private byte[] postLog(String url, InputStream in, Map<String, String> headers) {
        byte[] responseBytes = null;
        HttpURLConnection connection = null;
        OutputStream os = null;
        InputStream is = null;
        try {
            byte[] buffer = new byte[2 * 1024];
            int count = -1;
            URL urlobj = new URL(url);

            connection = (HttpURLConnection) urlobj.openConnection();
            // For HTTPS, each host name check is delegated to the platform's default verifier.
            if (connection instanceof HttpsURLConnection) {
                // 使用系统默认的主机名校验
                HostnameVerifier hv = new HostnameVerifier() {
                    public boolean verify(String urlHostName, SSLSession session) {
                        return HttpsURLConnection.getDefaultHostnameVerifier().verify(urlHostName, session);
                    }
                };
                ((HttpsURLConnection) connection).setHostnameVerifier(hv);
            }
            for (Map.Entry<String, String> header : headers.entrySet()) {
                connection.addRequestProperty(header.getKey(), header.getValue());
            }
            connection.setReadTimeout(readTimeout);
            connection.setConnectTimeout(connectTimeout);

            connection.setDoInput(true);
            // Output must be enabled before getOutputStream, which opens the request for the POST
            // body.
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            os = connection.getOutputStream();

            while ((count = in.read(buffer)) != -1) {
                os.write(buffer, 0, count);
            }
            os.flush();

            // getResponseCode completes the request; the body of a non-200 reply is never read.
            int responseCode = connection.getResponseCode();
            if (responseCode == HttpURLConnection.HTTP_OK) {
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                is = connection.getInputStream();
                while ((count = is.read(buffer)) != -1) {
                    baos.write(buffer, 0, count);
                }
                responseBytes = baos.toByteArray();
            }
        } catch (ProtocolException e) {
            e.printStackTrace();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            if (os != null) {
                try {
                    os.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (null != connection) {
                connection.disconnect();
            }
        }
        return responseBytes;
    }

    private HashMap<String, String> buildHeaders() {
        HashMap<String, String> headers = new HashMap<>();
        // Every upload sends these two headers; the body is the stored batch string as bytes.
        headers.put("Content-Type", "binary/octet-stream");
        headers.put("client", "android");
        return headers;
    }

    /**
     * Decodes the reply in the default charset and compares it exactly, so "success" with a
     * trailing newline or in other case counts as a failure; null or empty input returns false.
     */
    private boolean isUploadSuccess(byte[] result) throws JSONException {
        boolean rs = false;
        if (result == null) return rs;
        try {
            String body = new String(result);
            LogUtils.d("------handleSendLogBackData," + body);
            if (TextUtils.isEmpty(body)) return rs;
            rs = TextUtils.equals("success", body);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return rs;
    }

    /**
     * Opens ID "LOG_UPLOADING" in multi-process mode, the same ID LogWriteThread saves packed
     * batches under; returns null if opening fails.
     */
    private MMKV getLogStore() {
        try {
            if (logStore == null) {
                logStore = MMKV.mmkvWithID("LOG_UPLOADING", MMKV.MULTI_PROCESS_MODE);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return logStore;
    }

    /**
     * Runs only when verbose logging is on; the count is removed after adding, so each key adds to
     * uploadedCount at most once.
     */
    private void markUploaded(String key) {
        try {
            if (!LogUtils.isLoggable(Log.VERBOSE)) return;
            uploadedCount = uploadedCount + logCounts.get(key);
            logCounts.remove(key);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
}
