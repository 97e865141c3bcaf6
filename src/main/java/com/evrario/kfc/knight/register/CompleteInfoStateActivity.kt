/*
 * Shows a rider the review state of their submitted registration info. On create, the title bar is
 * set up with a settings icon and no back area, and the page is drawn from the rider info cached
 * in RiderManager. On every resume, fresh info is fetched and the page is drawn again. Drawing
 * maps the check status to a panel and a bottom button, and closes the page when the status needs
 * neither.
 */
package com.evrario.kfc.knight.register

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.constraint.ConstraintLayout
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import com.evrario.kfc.knight.R
import com.evrario.kfc.knight.ResourceIds
import com.evrario.kfc.knight.base.BaseTitleActivityDelegate
import com.evrario.kfc.knight.base.KnightBaseActivity
import com.evrario.kfc.knight.managers.RiderCheckStatus
import com.evrario.kfc.knight.managers.RiderManager
import com.evrario.kfc.knight.model.RiderInfo
import com.evrario.kfc.knight.mycenter.setting.SettingActivity
import com.evrario.kfc.knight.net.KnightOnSubscriberListener
import com.evrario.kfc.knight.net.MotherModel
import com.evrario.kfc.knight.net.task.GetRiderInfoTask
import com.pelverix.android.common.http.rx.TasksRepository

/**
 * 完善信息的状态页面
 */
class CompleteInfoStateActivity : KnightBaseActivity<BaseTitleActivityDelegate>() {
    override fun createActivityDelegate(): BaseTitleActivityDelegate {
        // Inflates view_info_state under an opaque, visible title bar, which initView then fills
        // with the title and the settings icon.
        return BaseTitleActivityDelegate(this, R.layout.view_info_state).apply {
            setTransparentTitle(false)
            setShowTitleBar(true)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initView()
        initAction()
    }

    private fun initView() {
        mDelegate.setTitle("完善信息")
        mDelegate.getTitleView().findViewById<TextView>(ResourceIds.ViewIds.rightText)
            .setBackgroundResource(R.drawable.icon_info_setting)
        // Hiding the left wrapper removes the title bar's back area; together with the empty
        // onBackPressed, this keeps the rider on this page.
        mDelegate.getTitleView().findViewById<RelativeLayout>(ResourceIds.ViewIds.leftWrapper).visibility = View.GONE

        // The cached info gives an immediate render, and onResume follows with a network refresh
        // that draws the page again from server data.
        refreshView(RiderManager.getInstance().riderInfo)
    }

    override fun onResume() {
        super.onResume()
        requestRiderInfo()
    }

    private fun refreshView(data: RiderInfo?) {
        // Only codes 1, 2 and 3 select a pending state; a null RiderInfo or any other code, such
        // as 4, falls to AUDIT_SUCCESS, which finishes the activity below.
        val status = when (data?.check_status) {
            1 -> RiderCheckStatus.NEED_COMPLETE
            2 -> RiderCheckStatus.WAITING_AUDIT
            3 -> RiderCheckStatus.AUDIT_FAILED
            else -> RiderCheckStatus.AUDIT_SUCCESS
        }

        // 等待审核
        when (status) {
            RiderCheckStatus.WAITING_AUDIT -> {
                findViewById<ConstraintLayout>(ResourceIds.ViewIds.auditingCl).visibility = View.VISIBLE
                findViewById<ConstraintLayout>(ResourceIds.ViewIds.auditFailCl).visibility = View.GONE
                findViewById<TextView>(ResourceIds.ViewIds.bottomBtn).text = "查看信息"
            }
            RiderCheckStatus.AUDIT_FAILED -> {
                findViewById<ConstraintLayout>(ResourceIds.ViewIds.auditingCl).visibility = View.GONE
                findViewById<ConstraintLayout>(ResourceIds.ViewIds.auditFailCl).visibility = View.VISIBLE
                findViewById<TextView>(ResourceIds.ViewIds.bottomBtn).text = "修改信息"
                // A missing failure reason shows as empty text.
                findViewById<TextView>(ResourceIds.ViewIds.auditFailReasonTv).text = data?.check_result ?: ""
            }
            else -> finish()
        }
        // The listener is replaced on every refresh and captures that refresh's status, so a click
        // acts on the latest state; in the success case it does nothing.
        findViewById<TextView>(ResourceIds.ViewIds.bottomBtn).setOnClickListener {
            when (status) {
                RiderCheckStatus.WAITING_AUDIT -> {
                    MyInfoActivity.startActivity(this)
                }
                RiderCheckStatus.AUDIT_FAILED -> {
                    CompleteInfoActivity.startActivity(this, true)
                }
                else -> {
                }
            }
        }
    }

    private fun requestRiderInfo() {
        val task = GetRiderInfoTask()
        // The loading dialog is dismissed in onsuccess, onfailure and onFinish, and the task is
        // removed from the repository in both onFinish and onfailure.
        mDelegate.showLoadingDialog()
        TasksRepository.getInstance()
            .buildTask(task)
            .activateTask(object : KnightOnSubscriberListener<RiderInfo>() {
                override fun onStart() {
                }

                override fun onFinish() {
                    TasksRepository.getInstance().deleteTask(task)
                    mDelegate.dismissLoadingDialog()
                }

                override fun onsuccess(t: MotherModel<RiderInfo>?) {
                    mDelegate.dismissLoadingDialog()
                    // A null response leaves the view unchanged, but a response with null data
                    // still goes through refreshView and so finishes the page.
                    t?.let {
                        refreshView(it.data)
                    }
                }

                override fun onfailure(e: Throwable?) {
                    mDelegate.dismissLoadingDialog()
                    TasksRepository.getInstance().deleteTask(task)
                }
            })
    }

    private fun initAction() {
        mDelegate.getTitleView().findViewById<TextView>(ResourceIds.ViewIds.rightText).setOnClickListener {
            SettingActivity.startActivity(this)
        }
    }

    /**
     * Because super is not called, pressing the back key does nothing.
     */
    override fun onBackPressed() {
    }

    companion object {
        fun startActivity(activity: Activity) {
            activity.startActivity(Intent(activity, CompleteInfoStateActivity::class.java))
        }
    }
}
