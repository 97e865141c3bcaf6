/*
 * Builds OkHttp clients from a fluent configuration and sends GET, POST, PUT and DELETE requests
 * with form, raw byte or multipart bodies, either blocking or through a callback. Builder.build
 * either creates a new engine holding the base client or, when the builder was obtained from an
 * existing engine, installs a second client derived from that base client on the same engine.
 * Every request-building helper uses the derived client if one exists, otherwise the base client.
 * Asynchronous requests are tracked by caller-supplied tag in a shared set, so a tag already in
 * flight is not sent again and can be cancelled by tag.
 */
package com.pelverix.android.common.http;

import android.util.Log;

import com.pelverix.android.common.http.interceptor.LoggingInterceptor;
import com.pelverix.android.common.http.ssl.DefaultHostnameVerifier;
import com.pelverix.android.common.http.ssl.SSLContextFactory;
import com.pelverix.android.common.http.ssl.X509CertificateChain;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.X509TrustManager;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.CookieJar;
import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * HTTP API/请求创建
 * <p>
 */
public class HttpEngine {

    private final static String TAG = "HttpEngine";

    /**
     * Base client set only when build creates a new engine; later builders start from it through
     * newBuilder() and cancel scans its dispatcher.
     */
    private OkHttpClient mClient;
    /**
     * Client installed by a builder obtained from newBuilder; when non-null it takes precedence
     * over mClient for every new request.
     */
    private OkHttpClient mJustClient;
    /**
     * Builder that last built this engine; newBuilder copies its settings so a reconfiguration
     * starts from the current values.
     */
    private Builder mBuilder;
    /**
     * Tags of asynchronous requests that have been enqueued and not yet completed, failed or
     * cancelled; synchronous requests are never added here.
     */
    private Set<Object> mRequestIds = new HashSet<>();
    /**
     * Guards every read and write of mRequestIds, which is touched both from callers' threads and
     * from OkHttp's callback threads.
     */
    private final Object REQUEST_ID_LOCK = new Object();

    /**
     * Private, so instances come only from Builder.build.
     */
    private HttpEngine() {

    }

    /**
     * Same selection rule the request helpers use: derived client first, then the base client.
     */
    public OkHttpClient getClient() {
        return mJustClient == null ? mClient : mJustClient;
    }

    /**
     * If a builder is recorded, its timeouts, interceptor list, certificate chains, trust manager
     * and hostname flag are copied into a new builder bound to this engine; building it installs
     * mJustClient here instead of creating another engine.
     */
    public Builder newBuilder(String baseUrl) {
        if (mBuilder == null) {
            return new Builder(this, baseUrl);
        } else {
            return mBuilder.renew(this, baseUrl);
        }
    }

    /**
     * Produces a client builder with the SSL, hostname-verifier and interceptor changes flagged on
     * the builder, then clears those flags so a second build of the same builder does not apply
     * them again.
     */
    private static OkHttpClient.Builder createClientBuilder(Builder builder,
                                                            X509CertificateChain[] localChains, X509TrustManager trustManager,
                                                            boolean verifyHostname, List<Interceptor> interceptors) {
        OkHttpClient.Builder clientBuilder;
        // With no live engine the client starts empty, plus a logging interceptor when
        // Debugger.logEnabled is set at build time.
        if (builder.mHttpEngineRef == null || builder.mHttpEngineRef.get() == null) {
            clientBuilder = new OkHttpClient.Builder();
            if (Debugger.logEnabled) {
                clientBuilder.addInterceptor(new LoggingInterceptor());
            }
        } else {
            // Starting from the engine's base client inherits its interceptors, SSL setup, cookie
            // jar and timeouts; OkHttp's newBuilder also shares the dispatcher, so calls on the
            // derived client appear in mClient.dispatcher() for cancel.
            clientBuilder = builder.mHttpEngineRef.get().mClient.newBuilder();
        }

        // SSL is touched only when the chains or trust manager were set on this builder; otherwise
        // the starting builder's socket factory is kept.
        if (builder.localChainChanged || builder.trustManagerChanged) {
            SSLContext sslContext = generateSSLContext(localChains, trustManager);
            // generateSSLContext returns null unless both chains and trust manager are non-null,
            // in which case the whole SSL block is skipped, including the hostname verifier below.
            if (sslContext != null) {
                clientBuilder.sslSocketFactory(sslContext.getSocketFactory(), trustManager);
                // A hostname setting is applied only together with a new SSL context; calling
                // setVerifyHostname alone leaves the inherited verifier in place.
                if (builder.verifyHostNameChanged) {
                    if (verifyHostname) {
                        clientBuilder.hostnameVerifier(new DefaultHostnameVerifier());
                    } else {
                        // This verifier returns true for every host and session.
                        clientBuilder.hostnameVerifier(new HostnameVerifier() {
                            @Override
                            public boolean verify(String s, SSLSession sslSession) {
                                return true;
                            }
                        });
                    }
                }
            }
        }

        // The whole interceptor list is added on top of whatever interceptors the starting builder
        // already carries.
        if (builder.interceptorChanged) {
            for (Interceptor interceptor : interceptors) {
                clientBuilder.addInterceptor(interceptor);
            }
        }

        // Resetting here is what makes the flags mean changed since the last build.
        builder.localChainChanged = false;
        builder.trustManagerChanged = false;
        builder.verifyHostNameChanged = false;
        builder.interceptorChanged = false;
        return clientBuilder;
    }

    /**
     * Both inputs are required; with either missing no context is built and null is returned.
     */
    private static SSLContext generateSSLContext(X509CertificateChain[] localChains, X509TrustManager trustManager) {
        SSLContext sslContext = null;
        if (localChains != null && trustManager != null) {
            sslContext = SSLContextFactory.generateSSLContext(localChains, new X509TrustManager[]{trustManager});
        }
        return sslContext;
    }

    /**
     * Returns false for a null tag or null or empty URL, true without sending anything when the
     * tag is already in flight, otherwise the result of adding the tag after the call is enqueued.
     */
    public boolean httpGet(Object tag, String url, Map<String, List<String>> headers, Map<String, String> params, final Callback callback) {
        final Call call;

        if (tag == null || url == null || url.length() == 0) {
            return false;
        }

        // A tag still in mRequestIds means an earlier asynchronous request with it has not
        // finished, so this one is skipped but reported as accepted.
        synchronized (REQUEST_ID_LOCK) {
            if (mRequestIds.contains(tag)) {
                return true;
            }
        }

        call = createGetCall(tag, url, headers, params);

        // The tag is recorded only after enqueue succeeds; enqueue's callbacks remove it again
        // when the request ends.
        if (enqueue(tag, call, callback)) {
            synchronized (REQUEST_ID_LOCK) {
                return mRequestIds.add(tag);
            }
        }

        return false;
    }

    /**
     * Blocking variant: no tag tracking and no duplicate check, so cancel reports true for its tag
     * without stopping it; null means invalid arguments or an I/O failure logged by syncRequest.
     */
    public Response httpGet(Object tag, String url, Map<String, List<String>> headers, Map<String, String> params) {
        final Call call;

        if (tag == null || url == null || url.length() == 0) {
            return null;
        }

        call = createGetCall(tag, url, headers, params);

        return syncRequest(call);
    }

    /**
     * Query parameters go into the URL, never a body, and the tag is attached to the request so
     * cancel can match it later.
     */
    private Call createGetCall(Object tag, String url, Map<String, List<String>> headers, Map<String, String> params) {
        Call call;

        final Request.Builder builder = new Request.Builder();
        final Request request;

        builder.tag(tag);
        // A null params map leaves the URL unchanged.
        url = urlByAppendArguments(url, params);
        request = builder.url(url).headers(createHeaders(headers)).get().build();

        OkHttpClient client = mJustClient == null ? mClient : mJustClient;
        call = client.newCall(request);
        return call;
    }

    /**
     * Same tag rules as the asynchronous GET; params become an application/x-www-form-urlencoded
     * body.
     */
    public boolean httpFormPost(Object tag, String url, Map<String, List<String>> headers, Map<String, String> params, final Callback callback) {
        final Call call;

        if (tag == null || url == null || url.length() == 0) {
            return false;
        }

        synchronized (REQUEST_ID_LOCK) {
            if (mRequestIds.contains(tag)) {
                return true;
            }
        }

        call = createFormPostCall(tag, url, headers, params);

        if (enqueue(tag, call, callback)) {
            synchronized (REQUEST_ID_LOCK) {
                return mRequestIds.add(tag);
            }
        }

        return false;
    }

    /**
     * Blocking form POST; returns null on invalid arguments or on an IOException.
     */
    public Response httpFormPost(Object tag, String url, Map<String, List<String>> headers, Map<String, String> params) {
        Call call;

        if (tag == null || url == null || url.length() == 0) {
            return null;
        }

        call = createFormPostCall(tag, url, headers, params);

        return syncRequest(call);
    }

    /**
     * A null params map gives an empty form body, and entries with null values are dropped.
     */
    private Call createFormPostCall(Object tag, String url, Map<String, List<String>> headers, Map<String, String> params) {
        Call call;

        Request.Builder builder = new Request.Builder();
        Request request;

        builder.tag(tag);
        request = builder.url(url).headers(createHeaders(headers))
                .post(createFormBody(params)).build();
        OkHttpClient client = mJustClient == null ? mClient : mJustClient;
        call = client.newCall(request);
        return call;
    }

    /**
     * Unlike text DELETE and PUT, content must be non-null here because POST always gets the body
     * built by createTextRequestBody.
     */
    public boolean httpTextPost(Object tag, String url, Map<String, List<String>> headers, byte[] content, ContentType contentType, final Callback callback) {
        Call call;

        if (tag == null || url == null || url.length() == 0 || content == null || contentType == null) {
            return false;
        }

        synchronized (REQUEST_ID_LOCK) {
            if (mRequestIds.contains(tag)) {
                return true;
            }
        }

        call = createTextPost(tag, url, headers, content, contentType);

        if (enqueue(tag, call, callback)) {
            synchronized (REQUEST_ID_LOCK) {
                return mRequestIds.add(tag);
            }
        }

        return false;
    }

    /**
     * Blocking raw-body POST; same argument checks as the callback version.
     */
    public Response httpTextPost(Object tag, String url, Map<String, List<String>> headers, byte[] content, ContentType contentType) {
        Call call;

        if (tag == null || url == null || url.length() == 0 || content == null || contentType == null) {
            return null;
        }

        call = createTextPost(tag, url, headers, content, contentType);

        return syncRequest(call);
    }

    private Call createTextPost(Object tag, String url, Map<String, List<String>> headers, byte[] content, ContentType contentType) {
        Call call;

        Request.Builder builder = new Request.Builder();
        Request request;

        builder.tag(tag);
        request = builder.url(url).headers(createHeaders(headers)).post(createTextRequestBody(content, contentType)).build();
        OkHttpClient client = mJustClient == null ? mClient : mJustClient;
        call = client.newCall(request);

        return call;
    }

    /**
     * The file must exist and be a regular file when this is called; otherwise false is returned
     * before any tag check.
     */
    public boolean httpFilePost(Object tag, String url, Map<String, List<String>> headers, Map<String, String> params, File file, ContentType contentType, final Callback callback) {
        final Call call;

        if (tag == null || url == null || url.length() == 0
                || file == null || !file.exists() || !file.isFile()
                || contentType == null) {
            return false;
        }

        synchronized (REQUEST_ID_LOCK) {
            if (mRequestIds.contains(tag)) {
                return true;
            }
        }

        call = createFilePostCall(tag, url, headers, params, file, contentType);

        if (enqueue(tag, call, callback)) {
            synchronized (REQUEST_ID_LOCK) {
                return mRequestIds.add(tag);
            }
        }

        return false;
    }

    /**
     * Blocking multipart file upload; returns null for a missing file or other invalid argument.
     */
    public Response httpFilePost(Object tag, String url, Map<String, List<String>> headers, Map<String, String> params, File file, ContentType contentType) {
        final Call call;

        if (tag == null || url == null || url.length() == 0
                || file == null || !file.exists() || !file.isFile()
                || contentType == null) {
            return null;
        }

        call = createFilePostCall(tag, url, headers, params, file, contentType);

        return syncRequest(call);
    }

    /**
     * Multipart form whose first part is named file, carries the file's own name and the given
     * media type; the file is read by OkHttp when the body is written, not here.
     */
    private Call createFilePostCall(Object tag, String url, Map<String, List<String>> headers, Map<String, String> params, File file, ContentType contentType) {
        Call call;

        RequestBody fileBody = RequestBody.create(MediaType.parse(contentType.getType()), file);
        MultipartBody.Builder multipartBuilder = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("file", file.getName(), fileBody);

        // Each non-null parameter becomes its own form-data part typed with
        // ContentType.TEXT_UTF_8; the key is inserted into the disposition header as given,
        // without escaping.
        if (params != null) {
            for (Map.Entry<String, String> param : params.entrySet()) {
                if (param.getValue() != null) {
                    multipartBuilder.addPart(Headers.of("Content-Disposition", "form-data; name=\"" + param.getKey() + "\""),
                            RequestBody.create(MediaType.parse(ContentType.TEXT_UTF_8.getType()), param.getValue()));
                }
            }
        }

        Request.Builder builder = new Request.Builder();
        Request request;
        RequestBody requestBody;

        requestBody = multipartBuilder.build();

        builder.tag(tag);
        request = builder.url(url).headers(createHeaders(headers))
                .post(requestBody).build();
        OkHttpClient client = mJustClient == null ? mClient : mJustClient;
        call = client.newCall(request);

        return call;
    }

    /**
     * Same as httpFilePost but with bytes already in memory; fileName must be non-empty because it
     * becomes the filename of the file part.
     */
    public boolean httpBinaryUploadPost(Object tag, String url, Map<String, List<String>> headers, Map<String, String> params, byte[] content, String fileName, ContentType contentType, final Callback callback) {
        final Call call;

        if (tag == null || url == null || url.length() == 0
                || content == null || fileName == null || fileName.length() == 0
                || contentType == null) {
            return false;
        }

        synchronized (REQUEST_ID_LOCK) {
            if (mRequestIds.contains(tag)) {
                return true;
            }
        }

        call = createBinaryUploadPostCall(tag, url, headers, params, content, fileName, contentType);

        if (enqueue(tag, call, callback)) {
            synchronized (REQUEST_ID_LOCK) {
                return mRequestIds.add(tag);
            }
        }

        return false;
    }

    /**
     * Blocking variant of the in-memory upload; null on invalid arguments or I/O failure.
     */
    public Response httpBinaryUploadPost(Object tag, String url, Map<String, List<String>> headers, Map<String, String> params, byte[] content, String fileName, ContentType contentType) {
        final Call call;

        if (tag == null || url == null || url.length() == 0
                || content == null || fileName == null || fileName.length() == 0
                || contentType == null) {
            return null;
        }

        call = createBinaryUploadPostCall(tag, url, headers, params, content, fileName, contentType);

        return syncRequest(call);
    }

    /**
     * Layout matches createFilePostCall: file part first, then one form-data part per non-null
     * parameter.
     */
    private Call createBinaryUploadPostCall(Object tag, String url, Map<String, List<String>> headers, Map<String, String> params, byte[] content, String fileName, ContentType contentType) {
        Call call;

        RequestBody fileBody = RequestBody.create(MediaType.parse(contentType.getType()), content);
        MultipartBody.Builder multipartBuilder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        multipartBuilder.addFormDataPart("file", fileName, fileBody);

        if (params != null) {
            for (Map.Entry<String, String> param : params.entrySet()) {
                if (param.getValue() != null) {
                    // Parameter parts here get no media type, unlike the file upload, which labels
                    // them with ContentType.TEXT_UTF_8.
                    multipartBuilder.addPart(Headers.of("Content-Disposition", "form-data; name=\"" + param.getKey() + "\""),
                            RequestBody.create(null, param.getValue()));
                }
            }
        }

        Request.Builder builder = new Request.Builder();
        Request request;
        RequestBody requestBody;

        requestBody = multipartBuilder.build();

        builder.tag(tag);
        request = builder.url(url).headers(createHeaders(headers))
                .post(requestBody).build();
        OkHttpClient client = mJustClient == null ? mClient : mJustClient;
        call = client.newCall(request);

        return call;
    }


    /**
     * DELETE with a form body; tag handling matches the other asynchronous methods.
     */
    public boolean httpFormDelete(Object tag, String url, Map<String, List<String>> headers, Map<String, String> params, final Callback callback) {
        final Call call;

        if (tag == null || url == null || url.length() == 0) {
            return false;
        }

        synchronized (REQUEST_ID_LOCK) {
            if (mRequestIds.contains(tag)) {
                return true;
            }
        }

        call = createFormDeleteCall(tag, url, headers, params);

        if (enqueue(tag, call, callback)) {
            synchronized (REQUEST_ID_LOCK) {
                return mRequestIds.add(tag);
            }
        }

        return false;
    }

    /**
     * Blocking form DELETE; null on invalid arguments or I/O failure.
     */
    public Response httpFormDelete(Object tag, String url, Map<String, List<String>> headers, Map<String, String> params) {
        Call call;

        if (tag == null || url == null || url.length() == 0) {
            return null;
        }

        call = createFormDeleteCall(tag, url, headers, params);

        return syncRequest(call);
    }

    /**
     * A null params map still yields an empty form body, so the DELETE always carries one.
     */
    private Call createFormDeleteCall(Object tag, String url, Map<String, List<String>> headers, Map<String, String> params) {
        Call call;

        Request.Builder builder = new Request.Builder();
        Request request;

        builder.tag(tag);
        request = builder.url(url).headers(createHeaders(headers))
                .delete(createFormBody(params)).build();
        OkHttpClient client = mJustClient == null ? mClient : mJustClient;
        call = client.newCall(request);

        return call;
    }

    /**
     * Content may be null here; the request is then sent as a DELETE without a body.
     */
    public boolean httpTextDelete(Object tag, String url, Map<String, List<String>> headers, byte[] content, ContentType contentType, final Callback callback) {
        Call call;

        if (tag == null || url == null || url.length() == 0 || contentType == null) {
            return false;
        }

        synchronized (REQUEST_ID_LOCK) {
            if (mRequestIds.contains(tag)) {
                return true;
            }
        }

        call = createTextDeleteCall(tag, url, headers, content, contentType);

        if (enqueue(tag, call, callback)) {
            synchronized (REQUEST_ID_LOCK) {
                return mRequestIds.add(tag);
            }
        }

        return false;
    }

    /**
     * Blocking raw-body DELETE; content is optional as in the callback version.
     */
    public Response httpTextDelete(Object tag, String url, Map<String, List<String>> headers, byte[] content, ContentType contentType) {
        Call call;

        if (tag == null || url == null || url.length() == 0 || contentType == null) {
            return null;
        }

        call = createTextDeleteCall(tag, url, headers, content, contentType);

        return syncRequest(call);
    }

    /**
     * createTextRequestBody returns null when content is null, and OkHttp accepts DELETE with a
     * null body.
     */
    private Call createTextDeleteCall(Object tag, String url, Map<String, List<String>> headers, byte[] content, ContentType contentType) {
        Call call;

        Request.Builder builder = new Request.Builder();
        Request request;

        builder.tag(tag);
        request = builder.url(url).headers(createHeaders(headers)).delete(createTextRequestBody(content, contentType)).build();
        OkHttpClient client = mJustClient == null ? mClient : mJustClient;
        call = client.newCall(request);

        return call;
    }

    /**
     * PUT with a form body; a null params map sends an empty form.
     */
    public boolean httpFormPut(Object tag, String url, Map<String, List<String>> headers, Map<String, String> params, final Callback callback) {
        final Call call;

        if (tag == null || url == null || url.length() == 0) {
            return false;
        }

        synchronized (REQUEST_ID_LOCK) {
            if (mRequestIds.contains(tag)) {
                return true;
            }
        }

        call = createFormPutCall(tag, url, headers, params);

        if (enqueue(tag, call, callback)) {
            synchronized (REQUEST_ID_LOCK) {
                return mRequestIds.add(tag);
            }
        }

        return false;
    }

    /**
     * Blocking form PUT; null on invalid arguments or I/O failure.
     */
    public Response httpFormPut(Object tag, String url, Map<String, List<String>> headers, Map<String, String> params) {
        Call call;

        if (tag == null || url == null || url.length() == 0) {
            return null;
        }

        call = createFormPutCall(tag, url, headers, params);

        return syncRequest(call);
    }

    private Call createFormPutCall(Object tag, String url, Map<String, List<String>> headers, Map<String, String> params) {
        Call call;

        Request.Builder builder = new Request.Builder();
        Request request;

        builder.tag(tag);
        request = builder.url(url).headers(createHeaders(headers))
                .put(createFormBody(params)).build();
        OkHttpClient client = mJustClient == null ? mClient : mJustClient;
        call = client.newCall(request);

        return call;
    }

    /**
     * Content may be null; createTextPutCall then substitutes an empty body.
     */
    public boolean httpTextPut(Object tag, String url, Map<String, List<String>> headers, byte[] content, ContentType contentType, final Callback callback) {
        Call call;

        if (tag == null || url == null || url.length() == 0 || contentType == null) {
            return false;
        }

        synchronized (REQUEST_ID_LOCK) {
            if (mRequestIds.contains(tag)) {
                return true;
            }
        }

        call = createTextPutCall(tag, url, headers, content, contentType);

        if (enqueue(tag, call, callback)) {
            synchronized (REQUEST_ID_LOCK) {
                return mRequestIds.add(tag);
            }
        }

        return false;
    }

    /**
     * Blocking raw-body PUT with optional content.
     */
    public Response httpTextPut(Object tag, String url, Map<String, List<String>> headers, byte[] content, ContentType contentType) {
        Call call;

        if (tag == null || url == null || url.length() == 0 || contentType == null) {
            return null;
        }

        call = createTextPutCall(tag, url, headers, content, contentType);

        return syncRequest(call);
    }

    /**
     * Unlike the DELETE counterpart, a null body cannot be passed through here.
     */
    private Call createTextPutCall(Object tag, String url, Map<String, List<String>> headers, byte[] content, ContentType contentType) {
        Call call;

        Request.Builder builder = new Request.Builder();
        Request request;

        builder.tag(tag);
        // PUT requires a body, so a missing content is sent as an empty one
        RequestBody body = createTextRequestBody(content, contentType);
        request = builder.url(url).headers(createHeaders(headers))
                .put(body != null ? body : RequestBody.create(null, new byte[0])).build();
        OkHttpClient client = mJustClient == null ? mClient : mJustClient;
        call = client.newCall(request);

        return call;
    }

    // 取消对应tag的请求
    public boolean cancel(Object tag) {
        // Returns true when the tag is not tracked, meaning nothing to cancel; true after
        // cancelling the first queued or running call with that tag; false when the tag is tracked
        // but no matching call is found.
        if (tag == null) {
            return false;
        }

        synchronized (REQUEST_ID_LOCK) {
            if (!mRequestIds.contains(tag)) {
                return true;
            }
        }

        // Queued calls are checked first; cancelling one stops it before it reaches the network,
        // and the search ends at the first match.
        for (Call c : mClient.dispatcher().queuedCalls()) {
            if (tag.equals(c.request().tag())) {
                c.cancel();
                synchronized (REQUEST_ID_LOCK) {
                    mRequestIds.remove(tag);
                    return true;
                }
            }
        }

        // A running call is cancelled mid-flight; OkHttp then reports failure, and enqueue's
        // wrapper removes the tag again, which is harmless after the removal here.
        for (Call c : mClient.dispatcher().runningCalls()) {
            if (tag.equals(c.request().tag())) {
                c.cancel();
                synchronized (REQUEST_ID_LOCK) {
                    mRequestIds.remove(tag);
                    return true;
                }
            }
        }

        // Reached when the tag is tracked but its call has already left the dispatcher, for
        // example just before its callback clears the tag.
        return false;
    }

    /**
     * Appends URL-encoded key=value pairs in the map's iteration order; for example "list" with
     * {page: "2", q: "a b"} becomes "list?page=2&q=a+b", and "list?x=1" with {page: "2"} becomes
     * "list?x=1&page=2".
     */
    private String urlByAppendArguments(String url, Map<String, String> arguments) {
        if (arguments != null) {
            StringBuilder sb = new StringBuilder();
            for (Map.Entry<String, String> entry : arguments.entrySet()) {
                sb.append(encodeQueryComponent(entry.getKey())).append('=').append(encodeQueryComponent(entry.getValue())).append('&');
            }
            // Drops the trailing '&' added after the last pair; an empty map leaves sb empty, and
            // a lone '?' or '&' is still appended below.
            if (sb.length() > 0) {
                sb.deleteCharAt(sb.length() - 1);
            }
            // Checks for an existing '?' to choose between starting and extending a query string.
            url = url + (url.contains("?") ? "&" + sb.toString() : "?" + sb.toString());
        }
        return url;
    }

    /**
     * String.valueOf turns a null key or value into the text "null" before encoding; URLEncoder
     * writes spaces as '+'.
     */
    private static String encodeQueryComponent(String s) {
        try {
            return URLEncoder.encode(String.valueOf(s), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return String.valueOf(s);
        }
    }

    /**
     * A null map produces an empty Headers object, which replaces any headers on the request
     * builder.
     */
    private Headers createHeaders(Map<String, List<String>> headers) {
        final Headers.Builder builder = new Headers.Builder();

        addHeaders(builder, headers);

        return builder.build();
    }

    /**
     * Each value in a list becomes a separate header line with the same name, so {Accept: [a, b]}
     * sends two Accept lines; entries whose list is null are skipped.
     */
    private void addHeaders(Headers.Builder builder, Map<String, List<String>> headers) {
        if (headers != null) {
            for (Map.Entry<String, List<String>> header : headers.entrySet()) {
                if (header.getValue() != null) {
                    List<String> values = header.getValue();
                    for (String value : values) {
                        builder.add(header.getKey(), value);
                    }
                }
            }
        }
    }

    /**
     * Returns null when either argument is null; text POST rejects null content earlier, while
     * DELETE sends no body and PUT substitutes an empty one.
     */
    private RequestBody createTextRequestBody(byte[] content, ContentType contentType) {
        if (content != null && contentType != null) {
            return RequestBody.create(MediaType.parse(contentType.getType()), content);
        }
        return null;
    }

    /**
     * Entries with null values are dropped, so {a: "1", b: null} encodes as a=1.
     */
    private FormBody createFormBody(Map<String, String> params) {
        final FormBody.Builder builder = new FormBody.Builder();

        if (params != null) {
            for (Map.Entry<String, String> param : params.entrySet()) {
                if (param.getValue() != null) {
                    builder.add(param.getKey(), param.getValue());
                }
            }
        }

        return builder.build();
    }

    /**
     * The wrapper clears the tag before forwarding either outcome, so the caller's callback may
     * reissue a request with the same tag.
     */
    private boolean enqueue(final Object tag, final Call call, final Callback callback) {
        if (call == null) {
            return false;
        }
        // Both callbacks run on OkHttp's dispatcher threads, not the caller's thread; the Response
        // is forwarded unclosed and the caller's callback owns it.
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Failures include cancellation through cancel, so the tag is released on every
                // terminal path.
                synchronized (REQUEST_ID_LOCK) {
                    mRequestIds.remove(tag);
                }

                if (callback != null) {
                    callback.onFailure(call, e);
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // An HTTP error status still arrives here, not in onFailure, and also releases the
                // tag.
                synchronized (REQUEST_ID_LOCK) {
                    mRequestIds.remove(tag);
                }

                if (callback != null) {
                    callback.onResponse(call, response);
                }
            }
        });
        return true;
    }

    /**
     * Returns null on IOException after logging it; HTTP error statuses are returned as normal
     * Responses that the caller must close.
     */
    private Response syncRequest(Call call) {
        if (call == null) {
            return null;
        }
        try {
            return call.execute();
        } catch (IOException e) {
            Log.e(TAG, e.getMessage(), e);
            return null;
        }
    }

    /**
     * Collects client settings; tracks whether SSL, hostname and interceptor settings changed
     * since the last build so only those are applied on top of an existing client.
     */
    public static class Builder {
        /**
         * Timeouts default to 30 seconds and are applied on every build, overriding values
         * inherited from the base client.
         */
        private int connectTimeoutInSec = 30;
        private int readTimeoutInSec = 30;
        private int writeTimeoutInSec = 30;
        /**
         * Shared by reference with builders produced by renew, so adding to either affects both.
         */
        private List<Interceptor> interceptors = new LinkedList<>();
        private X509CertificateChain[] localChains;
        private X509TrustManager trustManager;
        private boolean verifyHostname = true;
        /**
         * These four flags are set by the matching setters and cleared by createClientBuilder
         * after each build.
         */
        private boolean localChainChanged;
        private boolean trustManagerChanged;
        private boolean verifyHostNameChanged;
        private boolean interceptorChanged;
        private String baseUrl;
        /**
         * Weak so a builder does not keep its engine alive; if the engine has been collected,
         * build creates a new engine instead.
         */
        private WeakReference<HttpEngine> mHttpEngineRef;
        private CookieJar cookieJar;

        /**
         * No engine reference, so build always creates a new engine; a base URL such as "api/v1"
         * is stored as "api/v1/".
         */
        public Builder(String baseUrl) {
            this.baseUrl = baseUrl;
            if (this.baseUrl != null && !this.baseUrl.endsWith("/")) {
                this.baseUrl += "/";
            }
        }

        /**
         * With a non-null engine, build installs its client as that engine's mJustClient; a null
         * engine behaves like the one-argument constructor.
         */
        public Builder(HttpEngine engine, String baseUrl) {
            if (engine != null) {
                mHttpEngineRef = new WeakReference<>(engine);
            }

            this.baseUrl = baseUrl;
            if (this.baseUrl != null && !this.baseUrl.endsWith("/")) {
                this.baseUrl += "/";
            }
        }

        /**
         * Takes effect only if a trust manager is also set by build time; otherwise no SSL context
         * is created.
         */
        public Builder setLocalChains(X509CertificateChain[] localChains) {
            this.localChains = localChains;
            this.localChainChanged = true;
            return this;
        }

        /**
         * Used both to build the SSL context and as the trust manager handed to the socket
         * factory.
         */
        public Builder setTrustManager(X509TrustManager trustManager) {
            this.trustManager = trustManager;
            this.trustManagerChanged = true;
            return this;
        }

        /**
         * Passing true installs DefaultHostnameVerifier and false installs a verifier accepting
         * every host, but only in a build that also applies new SSL settings.
         */
        public Builder setVerifyHostname(boolean verifyHostname) {
            this.verifyHostname = verifyHostname;
            this.verifyHostNameChanged = true;
            return this;
        }

        public Builder setConnectTimeoutInSec(int connectTimeoutInSec) {
            this.connectTimeoutInSec = connectTimeoutInSec;
            return this;
        }

        public Builder setReadTimeoutInSec(int readTimeoutInSec) {
            this.readTimeoutInSec = readTimeoutInSec;
            return this;
        }

        public Builder setWriteTimeoutInSec(int writeTimeoutInSec) {
            this.writeTimeoutInSec = writeTimeoutInSec;
            return this;
        }

        /**
         * Null interceptors are ignored and do not mark the list as changed.
         */
        public Builder addInterceptor(Interceptor interceptor) {
            if (interceptor != null) {
                this.interceptors.add(interceptor);
                this.interceptorChanged = true;
            }
            return this;
        }

        /**
         * Not copied by renew; a derived client keeps the base client's cookie jar unless one is
         * set here.
         */
        public Builder cookieJar(CookieJar cookieJar) {
            this.cookieJar = cookieJar;
            return this;
        }

        /**
         * Returns null for a null or empty base URL; otherwise the engine is created or updated,
         * and this builder becomes its recorded builder.
         */
        public HttpEngine build() {
            if (baseUrl == null || baseUrl.length() == 0) {
                Log.e(TAG, "URL can't be null or empty!");
                return null;
            }

            // createClientBuilder runs before the timeouts are set, so its flag checks see this
            // builder's current changes.
            OkHttpClient.Builder clientBuilder = createClientBuilder(this, localChains, trustManager, verifyHostname, interceptors)
                    .connectTimeout(connectTimeoutInSec, TimeUnit.SECONDS)
                    .readTimeout(readTimeoutInSec, TimeUnit.SECONDS)
                    .writeTimeout(writeTimeoutInSec, TimeUnit.SECONDS);
            // BackendHosts.INTERCEPTOR is added after the user interceptors, so it runs after them
            // in the application interceptor chain.
            clientBuilder.addInterceptor(BackendHosts.INTERCEPTOR);

            if (cookieJar != null) {
                clientBuilder.cookieJar(cookieJar);
            }

            // Building once here means the new client is fully configured before it becomes
            // visible to request methods.
            final OkHttpClient client = clientBuilder.build();

            HttpEngine engine;
            // The engine reference may be cleared by garbage collection between newBuilder and
            // build; in that case a fresh engine is made.
            if (mHttpEngineRef == null || mHttpEngineRef.get() == null) {
                engine = new HttpEngine();
                engine.mClient = client;
            } else {
                // The same engine instance is returned, so existing references to it start using
                // the new client for later requests while mClient stays unchanged.
                engine = mHttpEngineRef.get();
                engine.mJustClient = client;
            }

            // Recording the builder lets the next newBuilder start from these settings.
            engine.mBuilder = this;

            return engine;
        }

        /**
         * Copies the settings but not the change flags, so inherited SSL and interceptor values
         * are reapplied only if their setters are called again.
         */
        private Builder renew(HttpEngine engine, String baseUrl) {
            final Builder builder = new Builder(engine, baseUrl);

            builder.connectTimeoutInSec = connectTimeoutInSec;
            builder.readTimeoutInSec = readTimeoutInSec;
            builder.writeTimeoutInSec = writeTimeoutInSec;
            // The list object itself is shared, not duplicated.
            builder.interceptors = interceptors;
            builder.localChains = localChains;
            builder.trustManager = trustManager;
            builder.verifyHostname = verifyHostname;

            return builder;
        }

    }

}
