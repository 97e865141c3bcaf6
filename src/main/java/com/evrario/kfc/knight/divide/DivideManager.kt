/*
 * Keeps the rider's divide info current by polling under one fixed id. startPolling restarts a
 * timer that calls requestDivideInfo. Each successful response replaces divideInfo. If the
 * response carries a frequency, it goes to changePollingInterval, which restarts polling at that
 * many seconds.
 */
package com.evrario.kfc.knight.divide

import com.evrario.kfc.knight.managers.RiderManager
import com.evrario.kfc.knight.model.DivideInfoModel
import com.evrario.kfc.knight.net.KnightOnSubscriberListener
import com.evrario.kfc.knight.net.MotherModel
import com.evrario.kfc.knight.net.task.GetDivideInfoTask
import com.pelverix.android.common.http.rx.TasksRepository
import com.pelverix.android.common.polling.OnPollingListener
import com.pelverix.android.common.polling.PollingHelper

object DivideManager {
    /**
     * The same id is used to start and stop, so a restart cancels the earlier timer.
     */
    private val POLLING_ID = 19920923
    // polling interval in seconds
    private var pollingInterval = 60L
    const val ROUTER_DIVERSION_KEY = "router_diversion_key"
    const val ROUTER_DIVERSION_VALUE = "router_diversion_value"

    var divideInfo: DivideInfoModel? = null
        get() = field

    fun startPolling() {
        stopPolling()
        // A delay of 0 requests at once; the period is in milliseconds, e.g. 60 seconds gives
        // 60000.
        PollingHelper.getInstance().startPolling(POLLING_ID, "", object : OnPollingListener {
            override fun onPolling(pollingId: Int, message: String?) {
                requestDivideInfo()
            }
        }, 0, 1000 * pollingInterval)
    }

    fun stopPolling() {
        PollingHelper.getInstance().stopPolling(POLLING_ID)
    }

    internal fun requestDivideInfo() {
        val riderId = RiderManager.getInstance().riderInfo?.rider_id
        // With no rider id no request is sent and divideInfo keeps its last value.
        if (riderId.isNullOrEmpty()) {
            return
        }
        val task = GetDivideInfoTask(riderId!!)
        TasksRepository.getInstance().buildTask(task).activateTask(object : KnightOnSubscriberListener<DivideInfoModel>() {
            override fun onsuccess(model: MotherModel<DivideInfoModel>?) {
                // A response without data sets divideInfo to null.
                divideInfo = model?.data
                divideInfo?.frequency?.let { changePollingInterval(it.toLong()) }
            }

            override fun onfailure(e: Throwable?) {

            }
        })
    }

    internal fun changePollingInterval(newInterval: Long) {
        // An unchanged or non-positive frequency is ignored, so an equal value doesn't reset the
        // timer on every poll.
        if (newInterval == pollingInterval || newInterval <= 0) {
            return
        }
        pollingInterval = newInterval
        startPolling()
    }

}
