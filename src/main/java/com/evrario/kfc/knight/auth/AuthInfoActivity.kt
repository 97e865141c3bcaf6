/*
 * Shows the rider's stored real-name details: the screen first fills from the rider info
 * RiderManager already holds, then requests fresh info from the server and fills the fields again
 * when it arrives. Both passes go through refreshView, so a missing value shows an empty string.
 */
package com.evrario.kfc.knight.auth

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import com.evrario.kfc.knight.R
import com.evrario.kfc.knight.ResourceIds
import com.evrario.kfc.knight.base.BaseTitleActivityDelegate
import com.evrario.kfc.knight.base.KnightBaseActivity
import com.evrario.kfc.knight.managers.RiderManager
import com.evrario.kfc.knight.model.RiderInfo
import com.evrario.kfc.knight.net.KnightOnSubscriberListener
import com.evrario.kfc.knight.net.MotherModel
import com.evrario.kfc.knight.net.task.GetRiderInfoTask
import com.pelverix.android.common.http.rx.TasksRepository

class AuthInfoActivity : KnightBaseActivity<BaseTitleActivityDelegate>() {

    companion object {
        fun startActivity(activity: Activity) {
            val intent = Intent(activity, AuthInfoActivity::class.java)
            activity.startActivity(intent)
        }
    }

    override fun createActivityDelegate() = BaseTitleActivityDelegate(this, R.layout.activity_auth_info).apply {
        setTransparentTitle(false)
        setShowTitleBar(true)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mDelegate.setTitle("实名认证")
        initView()
    }

    private fun initView() {
        // Filling from local info first means the fields show something while the request is still
        // running.
        refreshView(RiderManager.getInstance().riderInfo)
        requestRiderInfo()
    }

    private fun refreshView(riderInfo: RiderInfo?) {
        findViewById<TextView>(ResourceIds.id.ageTv).text = riderInfo?.age?.toString() ?: ""
        // Only a sex value of 2 shows the female label; any other value, including a missing one,
        // shows the male label.
        findViewById<TextView>(ResourceIds.id.genderTv).text = if (riderInfo?.sex == 2) "女" else "男"
        findViewById<TextView>(ResourceIds.id.cardNumTv).text = riderInfo?.idcredit ?: ""
        findViewById<TextView>(ResourceIds.id.nameTv).text = riderInfo?.chinesename ?: ""
    }

    private fun requestRiderInfo() {
        val task = GetRiderInfoTask()
        mDelegate.showLoadingDialog()
        TasksRepository.getInstance().buildTask(task).activateTask(object : KnightOnSubscriberListener<RiderInfo>() {
            override fun onsuccess(model: MotherModel<RiderInfo>?) {
                mDelegate.dismissLoadingDialog()
                // A null response changes nothing, but a response whose data is null clears every
                // field through refreshView.
                model?.let { refreshView(model.data) }
            }

            override fun onfailure(e: Throwable?) {
                mDelegate.dismissLoadingDialog()
                TasksRepository.getInstance().deleteTask(task)
            }

            // Deletes the finished task and closes the loading dialog, matching the cleanup in
            // onfailure.
            override fun onFinish() {
                TasksRepository.getInstance().deleteTask(task)
                mDelegate.dismissLoadingDialog()
            }

            override fun onStart() {
            }
        })
    }
}
