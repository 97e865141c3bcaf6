package com.pelverix.android.common.http.rx;

import b.c_2;
import b.j;

import com.pelverix.android.common.http.rx.rxretrofit.OnSubscriberListener;

/**
 * 请求接口
 *
 */

public interface IRequestData<T> {
    /**
     * 请求
     */
    j doRequestData(OnSubscriberListener<T> listener);

    /**
     * 返回请求
     */
    c_2<T> doRequestObservable();
}
