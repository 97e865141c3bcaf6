/*
 * Shows a dialog-style screen asking the rider to go on duty at a shop, and can be opened from
 * anywhere through the companion's show. Content and shopId travel as intent extras and are read
 * back when a button is pressed. Reject sends ConfirmOnDutyTask with "2" and closes the screen.
 * Accept asks FaceManager whether a face check is needed, runs FaceIdentifyGuideActivity if so,
 * then runs the epidemic-prevention check, whose callbacks either call beOnDuty, which sends "1",
 * or close the screen. The companion flag is shared by show, onCreate and onDestroy, so a show
 * call is dropped while an instance is alive.
 */
package com.evrario.kfc.knight.global

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.View
import android.widget.TextView
import com.evrario.kfc.knight.KFCKnightApplication
import com.evrario.kfc.knight.R
import com.evrario.kfc.knight.auth.FaceIdentifyGuideActivity
import com.evrario.kfc.knight.auth.model.AuthParamsModel
import com.evrario.kfc.knight.auth.utils.FaceManager
import com.evrario.kfc.knight.global.epdprv.EpidemicPreventionChecker
import com.evrario.kfc.knight.global.epdprv.EpidemicPreventionCheckerCallback
import com.evrario.kfc.knight.global.epdprv.EpidemicPreventionInfoViewModel
import com.evrario.kfc.knight.global.trafficpermit.UploadTrafficPermit
import com.evrario.kfc.knight.managers.RiderManager
import com.evrario.kfc.knight.net.KnightOnSubscriberListener
import com.evrario.kfc.knight.net.MotherModel
import com.evrario.kfc.knight.net.task.ConfirmOnDutyTask
import com.pelverix.android.common.http.rx.TasksRepository
import com.pelverix.android.common.ui.dialog.CommonDialogUtil
import com.pelverix.android.common.ui.toast.ToastHelper

/**
 * 强制上岗通知
 */
class ForceOnDutyActivity : AppCompatActivity() {

    private lateinit var mTvTitle: TextView
    private lateinit var mTvContent: TextView
    private lateinit var mViewSeparateVertical: View
    private lateinit var mBtnCancel: TextView
    private lateinit var mBtnOk: TextView

    companion object {
        /**
         * Set to true in onCreate and back to false in onDestroy, so it only covers the span from
         * onCreate to onDestroy, not the time between show and onCreate.
         */
        var instanceStarted = false

        fun show(content: CharSequence, shopId: String) {
            if (instanceStarted) return
            val intent = Intent(KFCKnightApplication.getInstance().applicationContext, ForceOnDutyActivity::class.java)
            intent.putExtra("content", content)
            intent.putExtra("shopId", shopId)
            // The intent is started from the application context rather than an activity, and
            // Android requires FLAG_ACTIVITY_NEW_TASK for that.
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            KFCKnightApplication.getInstance().applicationContext.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Set before the layout is built, so any show call from this point on returns early.
        instanceStarted = true
        setContentView(R.layout.activity_global_dialog)
        // init must run before initView, because initView touches the lateinit views and reading
        // one before assignment throws UninitializedPropertyAccessException.
        init()
        initView()
    }

    private fun init() {
        mTvTitle = findViewById(R.id.title)
        mTvContent = findViewById(R.id.tvContent)
        mViewSeparateVertical = findViewById(R.id.viewSeparateVertical)
        mBtnCancel = findViewById(R.id.btnCancel)
        mBtnOk = findViewById(R.id.btnOk)
    }

    private fun initView() {
        // The shared dialog layout has a title, but this screen shows only the content text.
        mTvTitle.visibility = View.GONE
        mTvContent.text = intent.getCharSequenceExtra("content")
        mBtnCancel.text = "拒绝"
        mBtnCancel.setOnClickListener {
            val shopId = intent.getStringExtra("shopId")
            // The reject button sends "2" as the second argument, while beOnDuty sends "1" for the
            // same shopId.
            val task = ConfirmOnDutyTask(shopId, "2")
            TasksRepository.getInstance().buildTask(task).activateTask(object : KnightOnSubscriberListener<Boolean>() {
                // errno 0 shows the success toast and any other errno shows the server's errmsg. A
                // null model shows no toast, but rider info is refreshed in every success case.
                override fun onsuccess(model: MotherModel<Boolean>?) {
                    if (model != null) {
                        if (model.errno == 0) {
                            ToastHelper.getInstance().showIconToast(R.drawable.toast_icon_success_xxhdpi, "请求成功")
                        } else {
                            ToastHelper.getInstance().showIconToast(R.drawable.toast_icon_failed_xxhdpi, model.errmsg)
                        }
                    }
                    RiderManager.getInstance().requestRiderInfo()
                }

                override fun onfailure(e: Throwable?) {
                    ToastHelper.getInstance().showIconToast(R.drawable.toast_icon_failed_xxhdpi, "请求失败")
                    // The task is removed from the repository on failure, and onFinish removes it
                    // as well.
                    TasksRepository.getInstance().deleteTask(task)
                }

                override fun onStart() {
                }

                override fun onFinish() {
                    TasksRepository.getInstance().deleteTask(task)
                }
            })
            // finish is called right after the task is activated, so the screen closes without
            // waiting for the listener.
            finish()
        }
        mBtnOk.text = "同意"
        mBtnOk.setOnClickListener {
            // When there is no rider info or rider_id, the face-check request is made with an
            // empty id.
            FaceManager.requestNeedFaceCheck(RiderManager.getInstance().riderInfo?.rider_id
                    ?: "", this) { needCheck ->
                if (needCheck) {
                    // If face identification succeeds, the epidemic check starts and a success
                    // toast is shown. If it fails, only a failure toast appears and the screen
                    // stays open.
                    FaceIdentifyGuideActivity.startActivity(this as Activity,
                            AuthParamsModel(RiderManager.getInstance().riderInfo?.rider_id
                                    ?: "")) { success ->
                        if (success) {
                            checkEpidemicPrevention()
                            ToastHelper.getInstance().showToast("抽检监测成功")
                        } else {
                            //识别失败
                            ToastHelper.getInstance().showToast("抽检监测失败")
                        }
                    }
                } else {
                    // When no face check is required, the flow goes straight to the epidemic
                    // check.
                    checkEpidemicPrevention()
                }
            }
        }
    }

    /**
     * 确保上岗
     */
    private fun beOnDuty(shopId: String) {
        // "1" is the value this path sends. onNoNeeded and onConform both lead here, and so does a
        // successful permit upload.
        val task = ConfirmOnDutyTask(shopId, "1")
        TasksRepository.getInstance().buildTask(task).activateTask(object : KnightOnSubscriberListener<Boolean>() {
            override fun onsuccess(model: MotherModel<Boolean>?) {
                if (model != null) {
                    if (model.errno != 0) {
                        ToastHelper.getInstance().showIconToast(R.drawable.toast_icon_failed_xxhdpi, model.errmsg)
                    } else {
                        ToastHelper.getInstance().showIconToast(R.drawable.toast_icon_success_xxhdpi, "请求成功")
                    }
                }
                RiderManager.getInstance().requestRiderInfo()
            }

            // Only RIDER_NOT_IN_WHITE_LIST is handled here, and any other errno passed to this
            // callback is ignored. A tip dialog is shown on the current top activity, and
            // confirming it opens the traffic-permit uploader.
            override fun onUnusualError(model: MotherModel<Boolean>?) {
                if (model?.errno == MotherModel.RIDER_NOT_IN_WHITE_LIST) {//未上传交通证件
                    try {
                        CommonDialogUtil.createTipDialog(KFCKnightApplication.getInstance().topActivity,
                                "需要上岗校验截图凭证，请处理后上岗！",
                                "确认", R.color.black,
                                DialogInterface.OnClickListener { dialog, which ->
                                    dialog.dismiss()
                                    try {
                                        // If there is no top activity, the !! throws, the catch
                                        // swallows the exception, and no uploader appears. A
                                        // successful upload calls beOnDuty again with the same
                                        // shopId, which builds a new task.
                                        UploadTrafficPermit.getInstance().showUploader(KFCKnightApplication.getInstance().topActivity!!) { success ->
                                            if (success) {
                                                //上传成功后再次上岗
                                                beOnDuty(shopId)
                                            } else {
                                                // A failed upload only shows a toast, and nothing is
                                                // retried.
                                                ToastHelper.getInstance().showToast("请上传正确的上岗校验截图凭证")
                                            }
                                        }
                                    } catch (ignore: Exception) {
                                    }
                                }).show()
                    } catch (ignore: Exception) {
                    }
                }
            }

            override fun onfailure(e: Throwable?) {
                ToastHelper.getInstance().showIconToast(R.drawable.toast_icon_failed_xxhdpi, "请求失败")
                TasksRepository.getInstance().deleteTask(task)
            }

            override fun onStart() {
            }

            override fun onFinish() {
                TasksRepository.getInstance().deleteTask(task)
            }
        })
        // As on the reject path, the screen closes as soon as the request is sent. Results after
        // that arrive only through toasts, the top-activity dialog and the rider-info refresh.
        finish()
    }

    /**
     * 执行抽检监测校验
     */
    private fun checkEpidemicPrevention() {
        // shopId is read again from the launching intent, because the accept path passes no
        // arguments down.
        val shopId = intent.getStringExtra("shopId")
        // onNoNeeded and onConform go on to beOnDuty, and onAutoClose and onInConform close the
        // screen. onNotReportYet and onCheckFailed do nothing, so the dialog stays open and the
        // rider can press a button again.
        val callback = object : EpidemicPreventionCheckerCallback {
            override fun onAutoClose(epidemicPreventionChecker: EpidemicPreventionChecker) //"自动关闭抽检监测动作"
            {
                finish()
            }

            override fun onNoNeeded(epidemicPreventionChecker: EpidemicPreventionChecker) //"无需抽检监测"
            {
                beOnDuty(shopId)
            }

            override fun onNotReportYet(epidemicPreventionChecker: EpidemicPreventionChecker, info: EpidemicPreventionInfoViewModel?) //"没有上报体温"
            {
            }


            override fun onConform(epidemicPreventionChecker: EpidemicPreventionChecker, info: EpidemicPreventionInfoViewModel?) //"合格"
            {
                beOnDuty(shopId)
            }


            override fun onInConform(epidemicPreventionChecker: EpidemicPreventionChecker, info: EpidemicPreventionInfoViewModel?) //"不合格"
            {
                finish()
            }

            override fun onCheckFailed(epidemicPreventionChecker: EpidemicPreventionChecker) //"校验失败"
            {
            }
        }
        // The checker receives the current riderInfo, which may be null, and reports through the
        // callback above.
        EpidemicPreventionChecker(this@ForceOnDutyActivity, RiderManager.getInstance().riderInfo, callback).checkAsync()
    }


    override fun onDestroy() {
        super.onDestroy()
        // Clearing the flag here lets the next show call launch a new instance.
        instanceStarted = false
    }
}
