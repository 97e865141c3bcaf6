/*
 * Callback that receives a response body as a string.
 */
package com.pelverix.android.common.http.rx;

/**
 * 响应体字符串回调接口
 *
 */

public interface ResponseBodyStringListener {
    void onStringCome(String s);
}
