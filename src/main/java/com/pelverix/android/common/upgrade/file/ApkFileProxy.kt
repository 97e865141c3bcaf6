package com.pelverix.android.common.upgrade.file

import android.content.Context
import com.pelverix.android.common.upgrade.AppUpgrader
import com.pelverix.android.common.upgrade.network.model.Upgrade
import java.io.File

/**
 * Where upgrade packages are downloaded, and which of them finished downloading.
 */
object ApkFileProxy {
    private const val DIR_NAME = "upgrade_apk"
    private const val SP_NAME = "com_pelverix_android_common_upgrade_apk"

    val apkDownloadDirPath: String
        get() {
            val app = AppUpgrader.application
            // externalCacheDir is null when external storage is unavailable; the internal cache is
            // used then.
            val base = app.externalCacheDir ?: app.cacheDir
            return File(base, DIR_NAME).absolutePath
        }

    /**
     * Package name, underscore, version: version 2.1 gives <packageName>_2.1.apk. The same string
     * keys the recorded length.
     */
    private fun apkName(version: String) = "${AppUpgrader.application.packageName}_$version.apk"

    /**
     * Name of the file to download the package of this upgrade into, or null without a version.
     */
    fun getDownloadingApkName(upgrade: Upgrade): String? {
        val version = upgrade.r_version
        if (version.isNullOrEmpty()) return null
        return apkName(version)
    }

    /**
     * The downloaded package of this upgrade, or null when it has not finished downloading.
     */
    fun getApkFile(upgrade: Upgrade): File? {
        val name = getDownloadingApkName(upgrade) ?: return null
        val file = File(apkDownloadDirPath, name)
        val recorded = AppUpgrader.application.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).getLong(name, -1L)
        // The file counts as downloaded only when its length is non-zero and equals the length
        // recorded on success. The default -1 never matches, so a file without a record is
        // rejected.
        return if (file.isFile && file.length() > 0 && file.length() == recorded) file else null
    }

    /**
     * Marks the file as a whole package of this upgrade.
     */
    fun recordDownloaded(upgrade: Upgrade, file: File) {
        val name = getDownloadingApkName(upgrade) ?: return
        AppUpgrader.application.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE)
            .edit().putLong(name, file.length()).apply()
    }

    /**
     * Deletes the packages that are not newer than the installed version.
     */
    fun clearCache(curVersion: String) {
        val prefix = "${AppUpgrader.application.packageName}_"
        val sp = AppUpgrader.application.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE)
        // listFiles is null when the directory does not exist, and then nothing is deleted. A name
        // without the prefix is compared whole.
        File(apkDownloadDirPath).listFiles()?.forEach { file ->
            val version = file.name.removePrefix(prefix).removeSuffix(".apk")
            if (version == curVersion || AppUpgrader.isRightVersionHigher(version, curVersion)) {
                file.delete()
                sp.edit().remove(file.name).apply()
            }
        }
    }
}
