/*
 * Keeps the latest rider profile in one process-wide instance. On first access it restores the
 * profile from encrypted shared preferences, and it refreshes the profile from the server on
 * request. Each accepted profile passes through updateRiderInfo, which switches location uploading
 * when the work status changes. It then calls notifyRiderInfoChanged, which derives the work
 * state, rider type and audit status enums and calls every registered listener. The lateinit enums
 * are assigned only in notifyRiderInfoChanged, so reading them before any profile has loaded
 * throws.
 */
package com.evrario.kfc.knight.managers

import com.google.gson.Gson
import com.evrario.kfc.knight.KFCKnightApplication
import com.evrario.kfc.knight.global.ForceOtherActivity
import com.evrario.kfc.knight.model.RiderInfo
import com.evrario.kfc.knight.net.KnightOnSubscriberListener
import com.evrario.kfc.knight.net.MotherModel
import com.evrario.kfc.knight.net.task.GetRiderInfoTask
import com.evrario.kfc.knight.track.Tracking
import com.evrario.kfc.knight.util.AesCipher
import com.pelverix.android.common.http.rx.TasksRepository
import com.pelverix.android.common.wrapper.kotlin.utils.SharedPreferencesUtils

class RiderManager {
    var riderInfo: RiderInfo? = null                            //最近一次的骑士信息
    lateinit var riderType: RiderType                           //骑士类型
    lateinit var riderWorkState: RiderWorkState                 //骑士上下班状态
    lateinit var checkStatus: RiderCheckStatus                  //骑士认证状态
    lateinit var is_new: RiderCheckStatus //骑士新老状态

    /**
     * Starts at -1, so the first loaded profile counts as a status change unless its work_status
     * is also -1.
     */
    private var originalWorkState = -1                                 //上次记录的上下班状态

    /**
     * Called in insertion order; addListener does not reject duplicates, so one listener added
     * twice is called twice.
     */
    private val listeners = ArrayList<RiderInfoChangeListener>()


    private var isInShop: Boolean = false
    /**
     * Writes the flag into the cached profile and then refetches from the server. isInShop() reads
     * the profile's in_shop, not this private field.
     */
    fun setInShop(isInShop: Boolean) {
        this.isInShop = isInShop
        if (isInShop) {
            riderInfo?.in_shop = 1
        } else {
            riderInfo?.in_shop = 0
        }
        requestRiderInfo()
    }

    fun isInShop(): Boolean {
        // Returns false when no profile is loaded yet.
        return riderInfo?.in_shop == 1
    }

    companion object {
        private const val ACTIVE_POLLING_ID: Int = 1948
        private const val ACTIVE_POLLING_ACTION: String = "active_action"
        private var INSTANCE: RiderManager? = null
        const val AESKEY = "12345678123456781234567812345678"

        /**
         * On the first call, the cached profile is decrypted and parsed. If decryption returns
         * null, the result is empty or parsing throws, riderInfo stays null and the derived enums
         * remain unset.
         */
        fun getInstance(): RiderManager {
            if (INSTANCE == null) {
                INSTANCE = RiderManager()
                //加载缓存
                val encryptInfo = SharedPreferencesUtils(KFCKnightApplication.getInstance().mContext, "KFC_KNIGHT").getString("rider_info","")
                AesCipher.decrypt(AESKEY, encryptInfo ?: "")?.apply {
                    if (this.isNotEmpty()) {
                        try {
                            INSTANCE!!.riderInfo = Gson().fromJson<RiderInfo>(this, RiderInfo::class.java)
                            // The instance has just been created, so no listener can be registered
                            // yet. This call only sets the derived enums and originalWorkState.
                            INSTANCE!!.notifyRiderInfoChanged()
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                }
            }
            return INSTANCE!!
        }


    }


    /**
     * Applies the profile in memory first, then persists it as encrypted JSON under the same key
     * getInstance reads. The result is whatever putStringAsync returns.
     */
    fun initRiderInfo(riderInfo: RiderInfo): Boolean {
        updateRiderInfo(riderInfo)
        val encryptInfo = AesCipher.encrypt(AESKEY, Gson().toJson(riderInfo))
        return SharedPreferencesUtils(KFCKnightApplication.getInstance().mContext, "KFC_KNIGHT").putStringAsync("rider_info", encryptInfo)
    }



    fun requestRiderInfo() {
        val task = GetRiderInfoTask()
        TasksRepository.getInstance().buildTask(task)
            .activateTask(object : KnightOnSubscriberListener<RiderInfo>() {

                override fun onStart() {
                }

                override fun onsuccess(mothermodel: MotherModel<RiderInfo>?) {
                    if (mothermodel != null) {
                        // The errno picks the path. 200001 opens the forced screen and reports
                        // failure without touching the profile. 200003 updates the profile without
                        // the health-card announcement. 200002 and every other code set the
                        // announcement and then update.
                        when (mothermodel!!.errno) {
                            200001 -> {
                                ForceOtherActivity.show("操作失败，请到您所属供应商服务的餐厅操作")
                                notifyRiderInfoFail()
                            }
                            200002 -> {
                                HealthAnnManager.getInstance().setAnn(mothermodel.data.healthcard_notice,mothermodel.data.healthcard_notice_date)
                                updateRiderInfo(mothermodel.data)
                            }
                            200003 -> {
                                updateRiderInfo(mothermodel.data)
                            }
                            else -> {
                                HealthAnnManager.getInstance().setAnn(mothermodel.data.healthcard_notice,mothermodel.data.healthcard_notice_date)
                                updateRiderInfo(mothermodel.data)
                            }
                        }
                    } else {
                        notifyRiderInfoFail()
                    }
                }

                override fun onfailure(e: Throwable?) {
                    notifyRiderInfoFail()
                    // The task is also deleted in onFinish; this call is repeated here on the
                    // failure path.
                    TasksRepository.getInstance().deleteTask(task)
                }

                override fun onFinish() {
                    TasksRepository.getInstance().deleteTask(task)
                }
            })
    }

    /**
     * work_type	骑士所属类型 1 无单 2 主店 3 商圈
     * check_status	骑士审核状态	1 待补充 2审核中 3 审核失败 4审核成功
     * work_status	骑士上下班状态	1 上班 2下班 3小休
     */
    private fun updateRiderInfo(riderInfo: RiderInfo) {
        Tracking.onUpdateRiderInfo(riderInfo)
        this.riderInfo = riderInfo

        // This check must run before notifyRiderInfoChanged, which overwrites originalWorkState
        // with the new status.
        if (riderInfo.work_status != this.originalWorkState) {
            changeUploadPositionState(riderInfo.work_status)
        }

        //根据riderInfo初始化派生变量
        notifyRiderInfoChanged()
    }

    private fun notifyRiderInfoChanged() {
        val work_status = riderInfo?.work_status

        // Null or unknown codes fall back to OFFLINE; for example, a work_status of 5 becomes
        // OFFLINE.
        riderWorkState = when (work_status) {
            1 -> {
                RiderWorkState.WORKING
            }
            2 -> {
                RiderWorkState.OFFLINE
            }
            3 -> {
                RiderWorkState.LITTER_REST
            }
            else -> {
                RiderWorkState.OFFLINE
            }
        }
        originalWorkState = riderInfo?.work_status ?: -1
        // Null or unknown codes fall back to SHANGQUAN; for example, a work_type of 1 becomes
        // NON_WORK and 4 becomes SHANGQUAN.
        riderType = when (riderInfo?.work_type) {
            1 -> {
                RiderType.NON_WORK
            }
            2 -> {
                RiderType.ZHUDIAN
            }
            3 -> {
                RiderType.SHANGQUAN
            }
            else -> {
                RiderType.SHANGQUAN
            }
        }
        // Any value other than 1–3, including null, is treated as AUDIT_SUCCESS.
        checkStatus = when (riderInfo?.check_status) {
            1 -> RiderCheckStatus.NEED_COMPLETE
            2 -> RiderCheckStatus.WAITING_AUDIT
            3 -> RiderCheckStatus.AUDIT_FAILED
            else -> RiderCheckStatus.AUDIT_SUCCESS
        }

        listeners.forEach { result ->
            result.onRiderinfoChange(riderInfo)
        }
    }

    private fun notifyRiderInfoFail() {
        listeners.forEach { result ->
            result.onRiderinfoFail()
        }
    }


    /**
     * Compares the raw server code with each RiderWorkState ordinal plus one. It therefore depends
     * on that enum's declaration order matching the codes 1, 2 and 3 used in
     * notifyRiderInfoChanged. A code matching none of the three leaves uploading unchanged.
     */
    private fun changeUploadPositionState(work_status: Int) {
        if (work_status == RiderWorkState.WORKING.ordinal + 1
            || work_status == RiderWorkState.LITTER_REST.ordinal + 1
        ) {
            LocationUploadManager.getInstance().registerUploadPosition()
        } else if (work_status == RiderWorkState.OFFLINE.ordinal + 1) {
            //下班时，仍有订单则保持上传位置
            val orderCount = OrderListManager.getInstance().orderTotalCount
            // Uploading continues after going off duty while OrderListManager still reports any
            // orders.
            if (orderCount > 0) {
                LocationUploadManager.getInstance().registerUploadPosition()
            } else {
                LocationUploadManager.getInstance().unRegisterUploadPosition()
            }
        }

    }

    /**
     * Throws if no profile has been applied yet, because riderType is lateinit.
     */
    fun isZhudianRider(): Boolean {
        return riderType == RiderType.ZHUDIAN
    }

    fun isShangQuanRider(): Boolean {
        return riderType == RiderType.SHANGQUAN
    }


    fun addListener(listener: RiderInfoChangeListener) {
        listeners.add(listener)
    }


    /**
     * Removes only the first occurrence, so a listener added twice stays registered once.
     */
    fun removeListener(listener: RiderInfoChangeListener) {
        if (listeners.contains(listener)) {
            listeners.remove(listener)
        }
    }

}
