/*
 * LiveData that pairs each posted value with a response status. postValue stores the status in a
 * field, and the shared HttpObserver exposes that field through getResponseStatus. A single
 * observer instance is reused, so each observe call replaces the previously set callback.
 */
package com.pelverix.android.common.http.livedata;

import android.arch.lifecycle.MutableLiveData;
import android.content.Context;
import android.support.v4.app.FragmentActivity;

import com.pelverix.android.common.http.HttpObserver;
import com.pelverix.android.common.http.HttpReqeustCallback;
import com.pelverix.android.common.http.HttpResponseStatus;

public class HttpLiveData<T> extends MutableLiveData<T> {
    private HttpResponseStatus mStatus;

    private HttpObserver<T> observer = new HttpObserver<T>() {
        @Override
        public HttpResponseStatus getResponseStatus() {
            return mStatus;
        }
    };

    public void observe(Context context, HttpReqeustCallback<T> callback) {
        observer.setHttpRequestCallback(callback);
        // An activity gets lifecycle-bound observation, while any other context falls back to
        // observing forever. That must be undone with removeHttpReqeustCallback.
        if (context instanceof FragmentActivity) {
            super.observe((FragmentActivity) context, observer);
        } else {
            observeForever(callback);
        }
    }

    public void observeForever(HttpReqeustCallback<T> callback) {
        observer.setHttpRequestCallback(callback);
        super.observeForever(observer);
    }

    public void postValue(T value, HttpResponseStatus status) {
        mStatus = status;
        super.postValue(value);
    }

    /**
     * 移除
     */
    public void removeHttpReqeustCallback() {
        super.removeObserver(observer);
    }
}
