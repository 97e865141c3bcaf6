/*
 * Sends a GET or POST through HttpURLConnection on an AsyncTask worker thread and hands the
 * outcome to a CallBack. doInBackground calls produce, which calls doHttp again while the result
 * stays empty. doHttp sends the request and reads the body. It stores the KFCUST and KFCPT cookies
 * in PassManager and reports each step to PassStatistics.httpTrackCallback when one is set. Once a
 * request starts, each failure becomes a JSON-like string from buildResponse, so onPostExecute
 * parses real replies and errors the same way through BaseModel.
 */
package com.pelverix.android.pass.restfull.core.network;

import com.pelverix.android.common.http.BackendHosts;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.pelverix.android.pass.restfull.core.Debugger;
import com.pelverix.android.pass.restfull.core.PassManager;
import com.pelverix.android.pass.restfull.core.PassStatistics;
import com.pelverix.android.pass.restfull.core.model.BaseModel;
import com.pelverix.android.pass.restfull.core.model.NetRequest;
import com.pelverix.android.pass.restfull.core.utils.JSONUtil;
import com.pelverix.android.pass.restfull.core.utils.Util;

import java.io.BufferedReader;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.net.UnknownHostException;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.SSLHandshakeException;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.HttpHostConnectException;

class TaskExecutor extends AsyncTask<Void, Void, String> {

    final static String METHOD_GET = "GET";
    final static String METHOD_POST = "POST";

    /**
     * Copied onto the connection as request properties; may be null, in which case no extra
     * headers are sent or logged.
     */
    private final HashMap<String, String> header;
    private final NetRequest request;
    /**
     * May be null, in which case the result is still parsed in onPostExecute but not delivered.
     */
    private final CallBack callback;

    private static final String TAG = "NetInterface";

    TaskExecutor(NetRequest request, HashMap<String, String> header, CallBack callback) {
        this.request = request;
        this.callback = callback;
        this.header = header;
    }

    @Override
    protected String doInBackground(Void... arg) {
        // A null request skips the network and yields an empty string, which onPostExecute reports
        // as a failure with code -1.
        if (request == null) return "";
        return produce(request, header);
    }

    @Override
    protected void onPostExecute(String json) {
        super.onPostExecute(json);
        // Runs on the main thread and parses server replies and buildResponse strings alike, so
        // error codes reach the callback in one shape.
        BaseModel baseModel = BaseModel.fromJson(json);
        if (callback != null) {
            if (baseModel != null && baseModel.isSuccessful()) {
                callback.onSuccess(extractData(json));
            } else if (baseModel != null) {
                callback.onFailure(baseModel.getErrorNo(), baseModel.getErrorMsg(), extractData(json));
            } else {
                // When fromJson returns null, the raw text becomes the message and its data part
                // the payload; an empty result gets the same fixed failure text for both.
                callback.onFailure(-1, TextUtils.isEmpty(json) ? "网络请求失败" : json, TextUtils.isEmpty(json) ? "网络请求失败" : extractData(json));
            }
        }
    }

    /**
     * For strings made by buildResponse this yields the empty data field.
     */
    public static String extractData(String json) {
        return JSONUtil.extractValue(json, "data");
    }

    private static String produce(NetRequest request, Map<String, String> header) {
        String result = "";
        int retries = 0;
        // Makes at most MAX_RETRIES()+1 calls, e.g. 3 when MAX_RETRIES() is 2. Because
        // buildResponse strings are never empty, connection errors and non-200 codes end the loop
        // after the first call.
        while (Util.isEmpty(result) && retries <= NetworkConfig.MAX_RETRIES()) {
            result = doHttp(request.getMethod(), request.getUrl(), request.getBody(), header);
            retries++;
        }
        return result;
    }

    /**
     * Sends no headers and runs synchronously, blocking the calling thread for the request and any
     * repeats.
     */
    public static String produce(NetRequest request) {
        return produce(request, null);
    }

    public static String doHttp(String method, String urlStr, String body, Map<String, String> header) {
        // Methods other than GET or POST (any case) and a null URL return an empty string without
        // touching the network or the tracker.
        if (!isSupportMethod(method)) {
            return "";
        }
        if (urlStr == null) return "";

        if (Debugger.logEnabled) {
            Log.d(TAG, "------start-------");
            Log.d(TAG, "url:" + urlStr + ", method:" + method);
            if (header != null) {
                for (Map.Entry entry : header.entrySet()) {
                    Log.d(TAG, (String) entry.getKey() + ":" + (String) entry.getValue());
                }
            }
            Log.d(TAG, "body:" + body);
        }

        long start = System.currentTimeMillis();
        // One id per call links onRequest to the matching onResponse or onConnectFailed; without a
        // tracker it stays empty and unused.
        String callId = PassStatistics.httpTrackCallback != null ? PassStatistics.httpTrackCallback.getTrackId() : "";
        if (PassStatistics.httpTrackCallback != null) {
            PassStatistics.httpTrackCallback.onRequest(callId, urlStr, method, propertiesToHeaderMap(header), body);
        }

        BufferedReader reader = null;
        PrintWriter writer = null;
        HttpURLConnection conn = null;
        try {
            // Only this connection uses the BackendHosts.map result; the log and the tracker see
            // urlStr as given.
            URL url = new URL(BackendHosts.map(urlStr));
            conn = (HttpURLConnection) url.openConnection();
            conn.setReadTimeout(NetworkConfig.TIMEOUT_READ());
            conn.setConnectTimeout(NetworkConfig.TIMEOUT_CONNECT());

            // HttpURLConnection accepts request properties only before it connects, and
            // getOutputStream connects, so headers must be set first.
            if (header != null) {
                for (Map.Entry<String, String> entry : header.entrySet()) {
                    if (entry != null) {
                        conn.setRequestProperty(entry.getKey(), entry.getValue());
                    }
                }
            }
            conn.setRequestMethod(method);

            if (METHOD_POST.equalsIgnoreCase(method)) {
                conn.setDoInput(true);
                conn.setDoOutput(true);
                // An empty POST body is not written at all. Writing a non-empty one through
                // getOutputStream already opens the connection, so the later connect() has no
                // further effect.
                if (!TextUtils.isEmpty(body)) {
                    conn.setUseCaches(false);
                    writer = new PrintWriter(conn.getOutputStream());
                    writer.write(body);
                    writer.flush();
                }
            } else {
                conn.setDoInput(true);
                conn.setDoOutput(false);
            }

            conn.connect();
            int code = conn.getResponseCode();
            // Any code but exactly 200, other 2xx included, becomes a failure whose errno is that
            // code, e.g. 404 gives errno "404" with the code in brackets in errmsg. The body is
            // not read and no cookies are saved.
            if (code != 200) {
                if (PassStatistics.httpTrackCallback != null) {
                    PassStatistics.httpTrackCallback.onResponse(callId, urlStr, method, propertiesToHeaderMap(header), body, code, null, null, System.currentTimeMillis() - start);
                }
                return buildResponse(code, "网络请求失败，请稍后再试[" + code + "]");
            }

            reader = new BufferedReader(new InputStreamReader(new DoneHandlerInputStream(conn.getInputStream())));
            StringBuilder sb = new StringBuilder();
            // Each line gets the platform separator appended, so a non-empty body ends with one
            // extra separator while an empty body stays "", which makes produce call again.
            String lineStr = System.getProperty("line.separator");
            String v;
            while ((v = reader.readLine()) != null) {
                sb.append(v).append(lineStr);
            }
            // Save KFCUST and KFCPT cookies
            Map<String, List<String>> cokies = conn.getHeaderFields();
            // Cookies are stored only from 200 responses, before the tracker is told and the body
            // is returned.
            saveCokies(cokies);

            if (Debugger.logEnabled) {
                Log.d(TAG, "response:" + sb.toString());
                Log.d(TAG, "------end-------");
            }
            if (PassStatistics.httpTrackCallback != null) {
                PassStatistics.httpTrackCallback.onResponse(callId, urlStr, method, propertiesToHeaderMap(header), body, code, cokies, sb.toString(), System.currentTimeMillis() - start);
            }
            return sb.toString();
        } catch (UnknownHostException e) {
            if (PassStatistics.httpTrackCallback != null) {
                PassStatistics.httpTrackCallback.onConnectFailed(callId, urlStr, method, propertiesToHeaderMap(header), body, false, e, System.currentTimeMillis() - start);
            }
            e.printStackTrace();
            return buildResponse(-1, "网络连接失败，请稍后再试");
        } catch (ConnectTimeoutException e) {
            if (PassStatistics.httpTrackCallback != null) {
                PassStatistics.httpTrackCallback.onConnectFailed(callId, urlStr, method, propertiesToHeaderMap(header), body, true, e, System.currentTimeMillis() - start);
            }
            e.printStackTrace();
            return buildResponse(-1, "网络连接超时，请稍后再试");
        } catch (HttpHostConnectException e) {
            if (PassStatistics.httpTrackCallback != null) {
                PassStatistics.httpTrackCallback.onConnectFailed(callId, urlStr, method, propertiesToHeaderMap(header), body, false, e, System.currentTimeMillis() - start);
            }
            e.printStackTrace();
            return buildResponse(-1, "主机连接失败，请稍后再试");
        } catch (SSLHandshakeException e) {
            if (PassStatistics.httpTrackCallback != null) {
                PassStatistics.httpTrackCallback.onConnectFailed(callId, urlStr, method, propertiesToHeaderMap(header), body, false, e, System.currentTimeMillis() - start);
            }
            e.printStackTrace();
            // A missing message or the literal "null" gets generic text. Otherwise two known
            // substrings pick specific hints, and any other message is appended in brackets.
            if (TextUtils.isEmpty(e.getMessage()) || "null".equals(e.getMessage())) {
                return buildResponse(-1, "网络连接受限，请稍后再试");
            } else {
                if (e.getMessage().contains("Trust anchor for certification path not found")) {
                    return buildResponse(-1, "网络连接受限，请切换至可信的网络环境");
                }
                if (e.getMessage().contains("Could not validate certificate")) {
                    return buildResponse(-1, "网络连接受限，请检查您手机的时间是否设置正常");
                }
                return buildResponse(-1, "网络连接受限，请稍后再试[" + e.getMessage() + "]");
            }
        } catch (ClientProtocolException e) {
            if (PassStatistics.httpTrackCallback != null) {
                PassStatistics.httpTrackCallback.onConnectFailed(callId, urlStr, method, propertiesToHeaderMap(header), body, false, e, System.currentTimeMillis() - start);
            }
            e.printStackTrace();
            return buildResponse(-1, "网络请求重定向，请稍后再试");
        } catch (Exception e) {
            if (PassStatistics.httpTrackCallback != null) {
                PassStatistics.httpTrackCallback.onConnectFailed(callId, urlStr, method, propertiesToHeaderMap(header), body, false, e, System.currentTimeMillis() - start);
            }
            e.printStackTrace();
            if (TextUtils.isEmpty(e.getMessage()) || "null".equals(e.getMessage())) {
                return buildResponse(-1, "网络请求异常，请稍后再试");
            } else {
                return buildResponse(-1, "网络请求异常，请稍后再试[" + e.getMessage() + "]");
            }
        } finally {
            // Runs after the return value is built on every path, so the tracker has already been
            // told before the reader and writer close and the connection drops.
            try {
                if (reader != null) {
                    reader.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (writer != null) writer.close();
            if (conn != null) conn.disconnect();
        }
    }

    /**
     * Wraps each value in a one-element list so request headers match the shape of getHeaderFields
     * for the tracker; a null header gives an empty map.
     */
    private static Map<String, List<String>> propertiesToHeaderMap(Map<String, String> header) {
        Map<String, List<String>> map = new HashMap<String, List<String>>();
        if (header != null) {
            for (Map.Entry<String, String> entry : header.entrySet()) {
                map.put(entry.getKey(), Collections.singletonList(entry.getValue()));
            }
        }
        return map;
    }

    private static String buildResponse(int errno, String errmsg) {
        return buildResponse(errno, errmsg, "");
    }

    private static String buildResponse(int errno, String errmsg, String data) {
        // Keys are unquoted and errno is quoted as a string, e.g. buildResponse(-1, "x") gives
        // {errno:"-1",errmsg:"x",data:""}.
        return "{errno:\"" + errno + "\",errmsg:\"" + errmsg + "\",data:\"" + data + "\"}";
    }

    private static void saveCokies(Map<String, List<String>> cokies) {
        if (cokies != null) {
            // Only the exact key "Set-Cookie" is read, and each matching entry overwrites any
            // value stored earlier in the same loop.
            List<String> list = cokies.get("Set-Cookie");
            if (list != null && list.size() > 0) {
                for (String s : list) {
                    if (!TextUtils.isEmpty(s) && s.startsWith("KFCUST=")) {
                        // The value runs from after the prefix to the first semicolon, or to the
                        // end, and is URL-decoded, e.g. "KFCPT=a%20b; Path=/" stores "a b".
                        PassManager.getInstance().setKFCUST(URLDecoder.decode(String.valueOf(s.subSequence("KFCUST=".length(), s.contains(";") ? s.indexOf(";") : s.length()))));
                    } else if (!TextUtils.isEmpty(s) && s.startsWith("KFCPT=")) {
                        PassManager.getInstance().setPToken(URLDecoder.decode(String.valueOf(s.subSequence("KFCPT=".length(), s.contains(";") ? s.indexOf(";") : s.length()))));
                    }
                }
            }
        }
    }

    private static boolean isSupportMethod(String method) {
        return METHOD_GET.equalsIgnoreCase(method) || METHOD_POST.equalsIgnoreCase(method);
    }

    /**
     * Once the wrapped stream has reported end of data, further reads return -1 without calling it
     * again.
     */
    private static final class DoneHandlerInputStream extends FilterInputStream {
        public DoneHandlerInputStream(InputStream in) {
            super(in);
        }

        private boolean done;

        @Override
        public int read(final byte[] b, final int off, final int len) throws IOException {
            // Only this array form of read is guarded; the done flag is set the first time the
            // wrapped stream returns -1.
            if (done) {
                return -1;
            }
            final int result = super.read(b, off, len);
            if (result == -1) {
                done = true;
            }
            return result;
        }
    }
}
