/*
 * Defines the four states that an upgrade dialog can be switched between.
 */
package com.pelverix.android.common.upgrade.ui.dialog

interface IUpgradeDialogActions {
    fun showToDownload()
    fun showDownloading(progress: Int = 0)
    fun showDownloadError()

    /**
     * 下载完成，安装
     */
    fun showToInstall()
}
