/*
 * Builds the settings screen. The title delegate from createActivityDelegate inflates the layout,
 * and onCreate then runs init, which binds every view before initView wires the handlers. The
 * lateinit fields must therefore be assigned before any listener or text setter touches them. Rows
 * open password change, run an upgrade check behind a loading dialog, or confirm and then log out
 * through LoginManager. Debug builds also show a rollback row, and a hidden tap counter on the
 * icon opens DeveloperActivity.
 */
package com.evrario.kfc.knight.mycenter.setting

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.evrario.kfc.knight.DeviceInfo2
import com.evrario.kfc.knight.KFCKnightApplication
import com.evrario.kfc.knight.R
import com.evrario.kfc.knight.base.BaseTitleActivityDelegate
import com.evrario.kfc.knight.base.KnightBaseActivity
import com.evrario.kfc.knight.env.Env
import com.evrario.kfc.knight.managers.LoginManager
import com.evrario.kfc.knight.net.NetworkAPIs
import com.evrario.kfc.knight.personal.ModifyPwdActivity
import com.evrario.kfc.knight.upgrade.UpgradeChecker
import com.pelverix.android.common.ui.dialog.CommonDialogUtil
import com.pelverix.android.common.ui.toast.ToastHelper
import com.pelverix.android.common.upgrade.AppUpgrader
import java.util.Locale

class SettingActivity : KnightBaseActivity<BaseTitleActivityDelegate>() {
    /**
     * Counts taps on the icon since the developer page was last opened from here, and goes back to
     * 0 when it opens.
     */
    private var iconClickCount = 0 //点击设置页面图标的次数
    private lateinit var mIconView: ImageView
    private lateinit var mTvVersion: TextView
    private lateinit var mTvAppName: TextView
    private lateinit var mViewModifyPwd: RelativeLayout
    private lateinit var mViewCheckUpgrade: RelativeLayout
    private lateinit var mViewLogout: RelativeLayout
    private lateinit var mViewRollback: RelativeLayout

    override fun createActivityDelegate(): BaseTitleActivityDelegate {
        return BaseTitleActivityDelegate(this, R.layout.activity_setting).apply {
            setTransparentTitle(false)
            setShowTitleBar(true)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        init()
    }

    private fun init() {
        mDelegate.setTitle("设置")
        mIconView = findViewById(R.id.image_icon)
        mTvVersion = findViewById(R.id.tvVersionName)
        mTvAppName = findViewById(R.id.tvAppName)
        mViewModifyPwd = findViewById(R.id.viewModifyPwd)
        mViewCheckUpgrade = findViewById(R.id.viewCheckUpgrade)
        mViewLogout = findViewById(R.id.viewLogout)
        mViewRollback = findViewById(R.id.viewRollback)
        initView()
    }

    private fun initView() {
        mIconView.setOnClickListener {
            // The post-increment compares the old value, so the 11th tap opens the page. Taps 1 to
            // 10 compare 0 to 9, tap 11 compares 10, and then the count starts over.
            if (iconClickCount++ == 10) {
                iconClickCount = 0
                DeveloperActivity.start(this)
            }
        }
        // The version text is red when debug is enabled and grey otherwise.
        mTvVersion.setTextColor(if (KFCKnightApplication.isDebugEnable()) Color.rgb(210,0,0) else Color.rgb(171,171,171))
        mTvVersion.text = "版本 V" + DeviceInfo2.getVersionName()
        mTvAppName.text = DeviceInfo2.getAppName()
        /*
        修改密码
         */
        mViewModifyPwd.setOnClickListener {
            ModifyPwdActivity.startModifyActivity(this@SettingActivity)
        }
        /*
        检查版本
         */
        mViewCheckUpgrade.setOnClickListener {
            mDelegate.showLoadingDialog()
            // Only the fifth callback argument, forceUpgrade, is read, and the loading dialog is
            // dismissed whatever the result.
            UpgradeChecker.checkUpgrade(this,true) { _, _, _, _, forceUpgrade, _ ->
                mDelegate.dismissLoadingDialog()
                // Null and false both take this branch, so the toast shows unless a forced upgrade
                // was reported.
                if (forceUpgrade != true) {
                    // The toast is posted to the UI thread rather than shown directly from the
                    // callback.
                    runOnUiThread {
                        ToastHelper.getInstance().showToast("已是最新版本")
                    }
                }
            }
        }
        /*
        退出登录
         */
        mViewLogout.setOnClickListener {
            // Logout runs only from the confirm button, and cancel just closes the dialog.
            CommonDialogUtil.createConfirmDialog(this, "确认退出？", "退出", R.color.red_d62f35, "取消",
                    DialogInterface.OnClickListener { dialog, _ ->
                        dialog.dismiss()
                        LoginManager.getInstance(KFCKnightApplication.getInstance()).logout()
                    },
                    DialogInterface.OnClickListener { dialog, _ ->
                        dialog.dismiss()
                        //取消
                    }).show()
        }
        // Outside debug mode the row is hidden rather than removed, so the listener set below
        // stays attached but cannot be tapped.
        mViewRollback.visibility = if (KFCKnightApplication.isDebugEnable()) View.VISIBLE else View.GONE
        mViewRollback.setOnClickListener {
            CommonDialogUtil.createConfirmDialog(this, "确认恢复？", "恢复", R.color.red_d62f35, "取消",
                    DialogInterface.OnClickListener { dialog, _ ->
                        dialog.dismiss()
                        // The query is empty when Env.isReleaseMode() is true and "env=uat"
                        // otherwise, giving for example BASE_H5_SERVER + "/d3/#/download?env=uat".
                        AppUpgrader.rollback(NetworkAPIs.BASE_H5_SERVER + "/d3/#/download?" + if (Env.isReleaseMode() || "prd".toLowerCase(Locale.CHINA) == "pre") "" else "env=uat")
                    },
                    DialogInterface.OnClickListener { dialog, _ ->
                        dialog.dismiss()
                    }).show()
        }
    }

    companion object {
        fun startActivity(activity: Activity) {
            val intent = Intent(activity, SettingActivity::class.java)
            // Assigning flags replaces any flags the new intent held with FLAG_ACTIVITY_NEW_TASK
            // alone.
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            activity.startActivity(intent)
        }
    }
}
