package com.pelverix.android.common.http;

/**
 * LiveData执行结果
 */
public enum Status {
    SUCCESS,//成功
    ERROR,//异常
    /**
     * Neither result is known yet; the spinner shows until SUCCESS or ERROR replaces it.
     */
    LOADING//加载中，转圈圈
}
