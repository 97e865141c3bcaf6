package com.pelverix.android.common.http.rx;

import rx.Observable;
import rx.Subscription;

import com.pelverix.android.common.http.rx.rxretrofit.OnSubscriberListener;

/**
 * 请求接口
 *
 */

public interface IRequestData<T> {
    /**
     * 请求
     */
    Subscription doRequestData(OnSubscriberListener<T> listener);

    /**
     * 返回请求
     */
    Observable<T> doRequestObservable();
}
