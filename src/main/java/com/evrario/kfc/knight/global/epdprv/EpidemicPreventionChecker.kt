/*
 * Asks the server whether the rider must file today's health report and turns the answer into one
 * callback outcome. checkAsync runs EpidemicPreventionInfoQueryTask through TasksRepository. A
 * failed call, a null response or a nonzero errno ends in onCheckFailed, is_show other than 1 ends
 * in onNoNeeded, and a legal report already filed today ends in onConform. If nothing was filed,
 * the checker subscribes itself to the bus and opens the report screen, and the bus handler
 * delivers the outcome later.
 */
package com.evrario.kfc.knight.global.epdprv

import android.app.Activity
import android.content.DialogInterface
import android.widget.Toast

import com.evrario.kfc.knight.managers.BusMessageManager
import com.evrario.kfc.knight.managers.NewMessageManager
import com.evrario.kfc.knight.model.BusMessage
import com.evrario.kfc.knight.model.BussMsgType
import com.evrario.kfc.knight.model.RiderInfo
import com.evrario.kfc.knight.net.KnightOnSubscriberListener
import com.evrario.kfc.knight.net.MotherModel
import com.pelverix.android.common.http.rx.TasksRepository
import com.pelverix.android.common.ui.dialog.CommonConfirmDialog

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * activity hosts the toasts, dialog and navigation; riderInfo is passed unchanged to the report
 * screen; callback gets every outcome with this checker.
 */
class EpidemicPreventionChecker(
    var activity: Activity,
    var riderInfo: RiderInfo?,
    var callback: EpidemicPreventionCheckerCallback
) {
    fun checkAsync() {
        val task = EpidemicPreventionInfoQueryTask()

        TasksRepository.getInstance().buildTask(task).activateTask(object : KnightOnSubscriberListener<EpidemicPreventionQueryResult>() {
            override fun onStart() {}

            override fun onsuccess(model: MotherModel<EpidemicPreventionQueryResult>?) {
                if (model == null) {
                    Toast.makeText(activity, "无法检查防疫信息: 响应错误", Toast.LENGTH_LONG).show()
                    callback.onCheckFailed(this@EpidemicPreventionChecker)
                } else if (model.errno != 0) {
                    Toast.makeText(activity, "无法检查防疫信息: ${model.errno} -- ${model.errmsg}", Toast.LENGTH_LONG).show()
                    callback.onCheckFailed(this@EpidemicPreventionChecker)
                } else {
                    // Missing data also lands here, since null != 1; only is_show == 1 continues.
                    if (model.data?.is_show != 1) {
                        callback.onNoNeeded(this@EpidemicPreventionChecker)
                    } else {
                        NewMessageManager.getInstance().pullNewMessage()

                        // Both flags compare nullable values with 1, so missing data counts as
                        // false: is_today_exist null means not filed.
                        val isExist = model.data?.is_today_exist == 1
                        val isLegal = model.data?.is_today_legal == 1

                        if (!isExist) {
                            // 没上报信息，去上报
                            val viewModel = model.data?.info?.let { EpidemicPreventionModelConverter.toViewModel(it) }

                            // Registering before navigation lets the bus handler receive the
                            // report screen's result; viewModel is null when the response has no
                            // info.
                            BusMessageManager.getInstance().registerObserver(this@EpidemicPreventionChecker)

                            EpidemicPreventionInfoReportActivity.navigate(activity, riderInfo, viewModel)
                        } else if (!isLegal) {
                            // 信息填了，但是不合规
                            showInConformDialog(model.errmsg, model.data?.info)
                        } else {
                            callback.onConform(this@EpidemicPreventionChecker)
                        }
                    }
                }
            }

            override fun onfailure(e: Throwable?) {
                TasksRepository.getInstance().deleteTask(task)
                Toast.makeText(activity, "无法检查防疫信息: ${e?.message}", Toast.LENGTH_LONG).show()
                callback.onCheckFailed(this@EpidemicPreventionChecker)
            }

            override fun onFinish() {
                TasksRepository.getInstance().deleteTask(task)
            }
        })
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReceiveEpiDPrevInfoReportResult(msg: BusMessage) {
        // Messages of other types are ignored and leave the checker registered.
        if (msg.mType == BussMsgType.EPIDEMIC_PREVENTION_INFO_REPORT_RESULT) {
            // For this type mWhat must hold an Int result code; the cast throws otherwise.
            val result = msg.mWhat as Int

            // Unregisters on the first matching result, before dispatching, so one report flow
            // yields one callback; any other code gives no callback.
            BusMessageManager.getInstance().unRegisterObserver(this)

            // 1: 合规, 2: 不合规
            when (result) {
                EpidemicPreventionInfoReportActivity.RESULT_CODE_CONFORM -> callback.onConform(this)
                EpidemicPreventionInfoReportActivity.RESULT_CODE_INCONFORM -> callback.onInConform(this)
            }
        }
    }

    private fun showInConformDialog(errorMessage: String?, info: EpidemicPreventionInfo?) {
        val builder = CommonConfirmDialog.Builder(activity)
        builder.setTitle("提示")
        // A null or empty server message falls back to the built-in text.
        builder.setMessage(if (errorMessage.isNullOrEmpty()) "您的健康状况不符合上岗要求，请与管理组确认" else errorMessage)
        builder.setCancelText("知道了")
        builder.setOKText("重新录入")
        // Re-entry opens the report screen prefilled from the stored info and re-registers so the
        // new result arrives through the bus handler.
        builder.setOkClickListener(DialogInterface.OnClickListener { dialog, _ ->
            val viewModel = info?.let { EpidemicPreventionModelConverter.toViewModel(it) }

            BusMessageManager.getInstance().registerObserver(this)

            EpidemicPreventionInfoReportActivity.navigate(activity, riderInfo, viewModel)

            dialog.dismiss()
        })
        builder.setCancelClickListener(DialogInterface.OnClickListener { dialog, _ ->
            dialog?.dismiss()

            callback.onAutoClose(this)
        })

        val dialog = builder.create()

        dialog.show()
    }
}
