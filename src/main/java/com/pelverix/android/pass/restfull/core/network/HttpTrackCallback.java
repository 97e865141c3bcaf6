package com.pelverix.android.pass.restfull.core.network;

import java.util.List;
import java.util.Map;

/**
 * Hooks for tracing each HTTP call. The id argument comes from getTrackId and ties the calls
 * together.
 */
public interface HttpTrackCallback {
    /**
     * 跟踪 id
     */
    String getTrackId();

    /**
     * 连接错误回调
     * @param method
     * @param url
     * @param requestHeaders
     * @param requestBody
     */
    public void onConnectFailed(String id,String method, String url, Map<String, List<String>> requestHeaders,
                       String requestBody, boolean fromCache, Exception exception, long elapsedTimeMs);

    /**
     * 请求回调
     * @param method
     * @param url
     * @param requestHeaders
     * @param requsetBody
     */
    public void onRequest(String id,String method, String url, Map<String, List<String>> requestHeaders,
                                                  String requsetBody);

    /**
     * 响应回调
     * @param method
     * @param url
     * @param requestHeaders 请求头
     * @param requestBody 请求体
     * @param responseCode
     * @param headers 返回头信息
     * @param responseBody
     * @param elapsedTimeMs
     */
    public void onResponse(String id,String method, String url,
                                    Map<String, List<String>> requestHeaders,String requestBody,
                                    int responseCode, Map<String, List<String>> headers,
                                    String responseBody, long elapsedTimeMs);


}
