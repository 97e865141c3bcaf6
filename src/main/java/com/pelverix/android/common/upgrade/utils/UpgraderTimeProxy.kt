/*
 * Supplies a clock offset from System.currentTimeMillis by delta, and holds serverTime, which
 * starts at -1.
 */
package com.pelverix.android.common.upgrade.utils

/**
 * 提供时间
 */
object UpgraderTimeProxy {

    /**
     * Stays 0 unless set, so currentTime then equals the system clock.
     */
    private var delta = 0L

    /**
     * 当前服务器时间
     * @return
     */
    internal var serverTime: Long = -1L

    /**
     * 当前客户端时间（防止用户调整系统时间，故不用System.currentTimeMills()）
     *
     * @return
     */
    internal var currentTime: Long = System.currentTimeMillis()
        get() = System.currentTimeMillis() + delta

}
