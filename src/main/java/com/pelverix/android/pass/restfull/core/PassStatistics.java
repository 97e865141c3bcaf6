package com.pelverix.android.pass.restfull.core;

import com.pelverix.android.pass.restfull.core.network.HttpTrackCallback;

/**
 * 统计分析类，一些统计回调给接口
 * 对外提供，由集成方获取
 */
public class PassStatistics {

    /**
     * 网络回调
     */
    public static HttpTrackCallback httpTrackCallback;

}
