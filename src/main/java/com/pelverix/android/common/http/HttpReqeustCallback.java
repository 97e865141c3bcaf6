/*
 * Request callback: subclasses must implement onResponse, while onStart, onFailure and onFinish do
 * nothing by default.
 */
package com.pelverix.android.common.http;

public abstract class HttpReqeustCallback<T> {

    public void onStart() {
    }

    public abstract void onResponse(T response);

    public void onFailure(int errorCode, String errorMsg) {
    }

    public void onFinish() {
    }
}
