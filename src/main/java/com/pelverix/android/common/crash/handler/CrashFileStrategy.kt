package com.pelverix.android.common.crash.handler

/**
 * 自定义错误内容获取策略类
 */
interface CrashFileStrategy {

    /**
     * 获取错误文件路径，即命名规则
     */
    fun getCrashFilePath(crashHandler: CrashHandler, thread: Thread, throwable: Throwable, oldFilePath: String): String

    /**
     * 获取自定义信息
     */
    fun customInformation(crashHandler: CrashHandler, thread: Thread, throwable: Throwable): ByteArray?

    /**
     * @param filePath : 系统默认存储路径
     */
    fun onSave(crashHandler: CrashHandler, thread: Thread, throwable: Throwable, filePath: String)
}
