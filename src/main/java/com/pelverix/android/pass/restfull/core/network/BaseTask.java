/*
 * Base class for a single HTTP call. A constructor fills a NetRequest.Builder from a URL plus
 * either a raw body or form parameters, and subclasses then add parameters, cookies and headers.
 * An execute method fixes the HTTP method, builds the request and runs it on a shared cached
 * thread pool. Cookies are folded into one COOKIE header only when executeGet or executePost runs,
 * so any cookie added before then is sent. executeBitmap sends neither headers nor cookies.
 * Results come back through the CallBack or BitmapCallback passed in.
 */
package com.pelverix.android.pass.restfull.core.network;

import android.net.Uri;
import android.text.TextUtils;

import com.pelverix.android.pass.restfull.core.model.NetRequest;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class BaseTask {

    /**
     * Shared by every task. The cached pool creates threads as needed and reuses idle ones.
     */
    private static final Executor EXECUTOR = Executors.newCachedThreadPool();

    private NetRequest.Builder requestBuilder;
    private HashMap<String,String> cookies = new HashMap<>();
    private HashMap<String,String> header = new HashMap<>();


    /**
     * A null body or null queryParams is skipped. createRequestBuilder is called here, so a
     * subclass override runs before the subclass's own fields are initialised.
     */
    public BaseTask(String url, String body, HashMap<String,String> queryParams) {
        requestBuilder = createRequestBuilder(url);
        if(body != null)
            requestBuilder.body(body);
        if (queryParams != null) {
            requestBuilder.addQueryParamMap(queryParams);
        }
    }

    public BaseTask(String url, HashMap<String,String> bodyParams, HashMap<String,String> queryParams) {
        requestBuilder = createRequestBuilder(url);
        if (bodyParams != null) {
            requestBuilder.addBodyParamMap(bodyParams);
        }
        if (queryParams != null) {
            requestBuilder.addQueryParamMap(queryParams);
        }
    }

    protected NetRequest.Builder createRequestBuilder(String url) {

        Uri uri = Uri.parse(url);

        int port  = uri.getPort();

        // A URL without a port gets 80 for http or 443 for https; any other scheme keeps -1.
        if(port == -1){
            if(TextUtils.equals(uri.getScheme(),"http"))
                port = 80;
            else if(TextUtils.equals(uri.getScheme(),"https"))
                port = 443;
        }

        NetRequest.Builder builder = new NetRequest.Builder(uri.getHost(),uri.getPath()).protocol(uri.getScheme() ,port);
        Set<String> keys = uri.getQueryParameterNames();
        // getQueryParameter returns only the first value, so a repeated key keeps its first value.
        for (String key:keys) {
            builder.addQueryParameter(key,uri.getQueryParameter(key));
        }
        return builder;
    }

    protected void addBodyParameter(String key, String val) {
        requestBuilder.addBodyParameter(key, val);
    }

    protected void addQueryParameter(String key, String val) {
        requestBuilder.addQueryParameter(key, val);
    }

    protected void addCookie(String key, String val) {
        cookies.put(key,val);
    }

    public void addCookieMap(HashMap<String,String> params) {
        cookies.putAll(params);
    }

    protected void addHeader(String key, String val) {
        header.put(key,val);
    }

    protected void addHeaderMap(HashMap<String, String> params) {
        header.putAll(params);
    }

    public void executePost(CallBack callBack) {
        // The method is set on the shared builder, so it remains POST for any later build made
        // through getRequestBuilder.
        requestBuilder.method("POST");
        execute(callBack);
    }

    public void executeGet(CallBack callBack) {
        requestBuilder.method("GET");
        execute(callBack);
    }

    public void executeBitmap(BitmapCallback callBack) {
        requestBuilder.method("GET");
        // Only the built request and the callback reach BitmapTaskExecutor; the header and cookie
        // maps are not used on this path.
        BitmapTaskExecutor executor = new BitmapTaskExecutor(requestBuilder.build(), callBack);
        executor.executeOnExecutor(EXECUTOR);
    }

    private void execute(CallBack callBack) {

        // Cookies become the COOKIE header just before the build. Running execute again rebuilds
        // the header and replaces the earlier value.
        addHeaderMap(createCookie());
        TaskExecutor executor = new TaskExecutor(requestBuilder.build(), header, callBack);
        executor.executeOnExecutor(EXECUTOR);
    }

    /**
     * Joins non-empty cookie values as key=value; pairs. With two or more pairs the final
     * semicolon is removed (a=1;b=2), while a single pair keeps it (a=1;). With no pairs the
     * header value is an empty string.
     */
    private HashMap<String,String> createCookie(){
        if(cookies == null){
            return null;
        }
        StringBuilder builder = new StringBuilder();
        Set<Map.Entry<String,String>> entries = cookies.entrySet();
        HashMap<String, String> header = new HashMap<>();
        int count = 0;
        for (Map.Entry<String, String> entry : entries) {
            if(!TextUtils.isEmpty(entry.getValue())){
                builder.append(entry.getKey())
                        .append("=").append(entry.getValue())
                        .append(";");
                count ++;
            }

        }

        if (count > 1) {
            builder.deleteCharAt(builder.length() - 1);
        }
        header.put("COOKIE", builder.toString());

        return header;
    }

    /**
     * Returns the live builder, so any change made through it affects the next execute.
     */
    public NetRequest.Builder getRequestBuilder() {
        return requestBuilder;
    }

}
