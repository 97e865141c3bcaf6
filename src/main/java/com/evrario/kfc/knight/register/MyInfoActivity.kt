/*
 * Shows the rider's own information by fetching the rider organisation info and turning the
 * response into a CompleteInfoModel. EnsureInfoFragment displays that model inside contentFl. A
 * loading dialog is opened before the request and closed from the success, failure and finish
 * callbacks. The companion startActivity opens the screen without any extras.
 */
package com.evrario.kfc.knight.register

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.evrario.kfc.knight.R
import com.evrario.kfc.knight.base.BaseTitleActivityDelegate
import com.evrario.kfc.knight.base.KnightBaseActivity
import com.evrario.kfc.knight.managers.RiderManager
import com.evrario.kfc.knight.model.RiderOrgInfo
import com.evrario.kfc.knight.net.KnightOnSubscriberListener
import com.evrario.kfc.knight.net.MotherModel
import com.evrario.kfc.knight.net.task.GetRiderOrgInfoTask
import com.evrario.kfc.knight.register.model.CompleteInfoModel
import com.evrario.kfc.knight.register.model.WorkType
import com.evrario.kfc.knight.track.Tracking
import com.pelverix.android.common.http.rx.TasksRepository

/**
 * 我的信息页面
 */
class MyInfoActivity : KnightBaseActivity<BaseTitleActivityDelegate>() {
    /**
     * The title bar is shown and is not transparent, and activity_my_info is the content layout
     * that must contain contentFl.
     */
    override fun createActivityDelegate(): BaseTitleActivityDelegate {
        return BaseTitleActivityDelegate(this, R.layout.activity_my_info).apply {
            setTransparentTitle(false)
            setShowTitleBar(true)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mDelegate.setTitle("我的信息")
        initView()
    }

    private fun initView() {
        requestRiderInfo()
    }

    /**
     * The request runs once per onCreate, so a recreated activity fetches again. The task object
     * is kept so the callbacks can remove it from TasksRepository.
     */
    private fun requestRiderInfo() {
        mDelegate.showLoadingDialog()
        val task = GetRiderOrgInfoTask()
        TasksRepository.getInstance().buildTask(task)
                .activateTask(object : KnightOnSubscriberListener<RiderOrgInfo>() {
                    override fun onStart() {
                    }

                    override fun onsuccess(data: MotherModel<RiderOrgInfo>?) {
                        mDelegate.dismissLoadingDialog()
                        Tracking.onUpdateRiderCompleteInfo(data?.data)
                        // A null response or a null payload gives null here, and the code below
                        // falls back to an empty CompleteInfoModel. Otherwise each nullable field
                        // gets a default: ids become 0 and text becomes an empty string. mainId
                        // comes from the rider held by RiderManager, or 0L when there is none.
                        val infoModel = if (data?.data == null) null else {
                            CompleteInfoModel(
                                    mainId = (RiderManager.getInstance().riderInfo?.main_id ?: 0L),
                                    stationId = (data.data.stationId ?: 0),
                                    cityId = (data.data.cityid ?: 0),
                                    supplierId = (data.data.supplierId ?: 0),
                                    workType = when (data.data.workType) {
                                        // A workType of 300 maps to OWN and 200 maps to PART_TIME;
                                        // any other value, null included, becomes FULL_TIME.
                                        300 -> WorkType.OWN
                                        200 -> WorkType.PART_TIME
                                        else -> WorkType.FULL_TIME
                                    },
                                    nativePlace = data.data.nativePlace ?: "",
                                    degree = data.data.degree ?: "",
                                    workingExperience = data.data.workingExperience ?: "",
                                    ePlate = data.data.ePlate ?: "",
                                    phone = data.data.phone ?: "",
                                    cityName = data.data.cityName ?: "",
                                    supplierName = data.data.supplierName ?: "",
                                    stationName = data.data.stationName ?: ""
                            )
                        }

                        // The fragment is shown even when the payload is missing, just with
                        // default values.
                        val fragment = EnsureInfoFragment.newInstance(infoModel ?: CompleteInfoModel())
                        // replace() rather than add(): each successful response swaps the fragment
                        // in contentFl, so a repeated request after recreation shows one fragment.
                        supportFragmentManager.beginTransaction().replace(R.id.contentFl, fragment).commitAllowingStateLoss()
                    }

                    // A failed request only closes the dialog and drops the task; no message is
                    // shown and contentFl stays empty.
                    override fun onfailure(throwable: Throwable?) {
                        mDelegate.dismissLoadingDialog()
                        TasksRepository.getInstance().deleteTask(task)
                    }

                    override fun onFinish() {
                        mDelegate.dismissLoadingDialog()
                        TasksRepository.getInstance().deleteTask(task)
                    }
                })
    }

    companion object {
        fun startActivity(activity: Activity) {
            activity.startActivity(Intent(activity, MyInfoActivity::class.java))
        }
    }
}
