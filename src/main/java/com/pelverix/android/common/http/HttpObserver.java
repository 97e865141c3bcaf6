/*
 * Turns Observer updates into HttpReqeustCallback calls, picking the callback from the status the
 * subclass supplies rather than from the delivered value.
 */
package com.pelverix.android.common.http;

import android.arch.lifecycle.Observer;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

public abstract class HttpObserver<T> implements Observer<T> {

    private HttpReqeustCallback<T> mCallback;

    /**
     * This constructor leaves the callback unset, so setHttpRequestCallback must be called before
     * the first onChanged.
     */
    public HttpObserver() {}

    public void setHttpRequestCallback(HttpReqeustCallback<T> c) {
        this.mCallback = c;
    }

    public HttpObserver(HttpReqeustCallback<T> callback) {
        this.mCallback = callback;
    }

    @Override
    public void onChanged(@Nullable T t) {
        // LOADING only calls onStart. SUCCESS and ERROR each report their result and then
        // onFinish. Any other status calls nothing.
        if (getResponseStatus().getStatus() == Status.LOADING) {
            mCallback.onStart();
        } else if (getResponseStatus().getStatus() == Status.SUCCESS) {
            mCallback.onResponse(t);
            mCallback.onFinish();
        } else if (getResponseStatus().getStatus() == Status.ERROR) {
            mCallback.onFailure(getResponseStatus().getCode(), getResponseStatus().getErrorMessage());
            mCallback.onFinish();
        }
    }

    @NonNull
    public abstract HttpResponseStatus getResponseStatus();
}
