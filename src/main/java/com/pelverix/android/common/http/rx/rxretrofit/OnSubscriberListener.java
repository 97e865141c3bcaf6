package com.pelverix.android.common.http.rx.rxretrofit;

/**
 * 请求回调
 */
public interface OnSubscriberListener<T> {

    void onStart();

    void onSuccess(T t);

    void onFailure(Throwable e);

    void onFinish();
}
