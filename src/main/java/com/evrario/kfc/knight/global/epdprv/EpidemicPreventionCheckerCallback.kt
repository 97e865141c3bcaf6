/*
 * Receives the outcomes of EpidemicPreventionChecker; each method gets the finished checker, and
 * three carry an optional view model defaulting to null.
 */
package com.evrario.kfc.knight.global.epdprv

interface EpidemicPreventionCheckerCallback {
    /**
     * Called after the failure has already been shown as a toast.
     */
    fun onCheckFailed(checker: EpidemicPreventionChecker)

    // 不需要上报
    fun onNoNeeded(checker: EpidemicPreventionChecker)

    // 上报合规了
    fun onConform(checker: EpidemicPreventionChecker, info: EpidemicPreventionInfoViewModel? = null)

    // 上报不合规
    fun onInConform(checker: EpidemicPreventionChecker, info: EpidemicPreventionInfoViewModel? = null)

    // 尚未上报
    fun onNotReportYet(checker: EpidemicPreventionChecker, info: EpidemicPreventionInfoViewModel? = null)

    // 不合规提示框点击“知道了”后关闭
    fun onAutoClose(checker: EpidemicPreventionChecker)
}
