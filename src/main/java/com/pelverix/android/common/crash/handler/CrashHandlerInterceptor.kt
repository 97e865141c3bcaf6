package com.pelverix.android.common.crash.handler

/**
 * Implementations receive the live device-info map, so writes to it show up in the crash file.
 */
interface CrashHandlerInterceptor {

    /**
     * 拦截器方法(有些信息宿主需要收集,故提供该接口对外提交消息)
     * @param crashHandler 程序崩溃
     * @param thread 崩溃的当前线程
     * @param ex 崩溃内容
     * @param deviceInfoMap 采集到的所有信息
     * @return true 停止传递拦截器
     */
    fun onIntercept(crashHandler: CrashHandler, thread: Thread, ex: Throwable, deviceInfoMap: MutableMap<String, String>): Boolean

}
