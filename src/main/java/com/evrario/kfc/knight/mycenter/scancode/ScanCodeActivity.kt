/*
 * Runs a camera QR scanner and turns a scanned link into a change of the rider's work state.
 * ScannerView hands each decode to OnScannerCompletion. That method and onReturnScanResult accept
 * only the app's own scheme with host "native", and handleRiderQrCode then reads shop_id, time,
 * sign and work_status. Status "1" goes through an optional face check and an epidemic-prevention
 * check before beOnDuty. Statuses "2" and "3" submit ChangeRiderWorkStateTask at once. A rejected
 * code or failed request resumes scanning through restartPreviewAfterDelay, while a successful
 * change refreshes rider info and finishes the screen.
 */
package com.evrario.kfc.knight.mycenter.scancode

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import com.google.zxing.Result
import com.google.zxing.client.result.ParsedResult
import com.evrario.kfc.knight.KFCKnightApplication
import com.evrario.kfc.knight.R
import com.evrario.kfc.knight.auth.FaceIdentifyGuideActivity
import com.evrario.kfc.knight.auth.model.AuthParamsModel
import com.evrario.kfc.knight.auth.utils.FaceManager
import com.evrario.kfc.knight.base.BaseActivityDelegate
import com.evrario.kfc.knight.base.KnightBaseActivity
import com.evrario.kfc.knight.global.epdprv.EpidemicPreventionChecker
import com.evrario.kfc.knight.global.epdprv.EpidemicPreventionCheckerCallback
import com.evrario.kfc.knight.global.epdprv.EpidemicPreventionInfoViewModel
import com.evrario.kfc.knight.global.trafficpermit.UploadTrafficPermit
import com.evrario.kfc.knight.managers.RiderManager
import com.evrario.kfc.knight.mycenter.scancode.code.OnScannerCompletionListener
import com.evrario.kfc.knight.mycenter.scancode.code.ScannerOptions
import com.evrario.kfc.knight.mycenter.scancode.code.ScannerView
import com.evrario.kfc.knight.net.KnightOnSubscriberListener
import com.evrario.kfc.knight.net.MotherModel
import com.evrario.kfc.knight.net.task.ChangeRiderWorkStateTask
import com.pelverix.android.common.http.rx.TasksRepository
import com.pelverix.android.common.ui.dialog.CommonDialogUtil
import com.pelverix.android.common.ui.toast.ToastHelper
import com.pelverix.android.common.wrapper.kotlin.utils.StatusBarHelper
import com.pelverix.android.foundation.Screens
import com.pelverix.android.foundation.utils.SizeUtils

/**
 * Implementing OnScannerCompletionListener lets ScannerView call OnScannerCompletion once the
 * listener is registered in onCreate.
 */
class ScanCodeActivity : KnightBaseActivity<BaseActivityDelegate>(), OnScannerCompletionListener {
    /**
     * The delegate uses the same layout that onCreate also sets. Its mDelegate instance supplies
     * the loading dialogs that every task listener below shows and dismisses.
     */
    override fun createActivityDelegate(): BaseActivityDelegate = BaseActivityDelegate(this, R.layout.activity_scan_code_layout)

    private var titleLayout: RelativeLayout? = null
    private var backImg: ImageView? = null
    private var mScannerView: ScannerView? = null
    /**
     * Nothing in this class sets this to a value; resetStatusView only clears it. The back key
     * intercept in onKeyDown takes effect only while it is non-null.
     */
    private var mLastResult: Result? = null
    /**
     * Assigned in onCreate before build() is called, so it must not be read before onCreate has
     * run.
     */
    internal lateinit var mBuilder: ScannerOptions.Builder

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_scan_code_layout)
        titleLayout = findViewById(R.id.scan_title_layout)

        titleLayout!!.apply {
            var params = layoutParams as RelativeLayout.LayoutParams
            layoutParams = params
        }
        backImg = findViewById(R.id.scan_code_back_img)
        backImg!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                finish()
            }
        })
        // The listener is attached before the options are set, so results reach
        // OnScannerCompletion as soon as the view starts scanning.
        mScannerView = findViewById(R.id.scanner_view)
        mScannerView!!.setOnScannerCompletionListener(this)
        //setting laser_line style
        var frame = Math.round(Screens.getScreenWidth() * 1f / 75 * 54)
        // Base top margin for the frame. Each of the two API 19+ blocks below adds the status bar
        // height converted with px2dp, e.g. a 24 dp bar makes it 105 + 24 + 24 = 153.
        var topOffset = 105
        if (Build.VERSION.SDK_INT >= 19) {
            topOffset += SizeUtils.px2dp(StatusBarHelper.getStatusbarHeight(this))
        }
        if (Build.VERSION.SDK_INT >= 19) {
            topOffset += SizeUtils.px2dp(StatusBarHelper.getStatusbarHeight(this))
        }
        // Configures the tip text, the frame size and position, a resource-image laser line and
        // inside red corners. The result is applied once at the end of onCreate.
        mBuilder = ScannerOptions.Builder()
        mBuilder.setMediaResId(R.raw.beep)
                .setTipText("请对准餐厅的二维码")
                .setTipTextSize(14)
                .setTipTextToFrameMargin(25)
                .setTipTextToFrameTop(false)
                .setTipTextColor(resources.getColor(R.color.gray_bbbbbb))
                .setScanFullScreen(false)
                .setFrameHide(false)
                .setFrameTopMargin(topOffset)
                .setFrameSize(frame, frame)
                .setMediaResId(0)
                .setLaserLineHeight(2)
                .setLaserStyle(ScannerOptions.LaserStyle.RES_LINE, R.drawable.image_scan_line_xxhdpi)
                .setFrameCornerInside(true)
                .setFrameCornerColor(resources.getColor(R.color.color_E7091D))
        // The view receives only what build() returns here, so builder changes after this line do
        // not reach it unless the options are built and set again.
        mScannerView!!.setScannerOptions(mBuilder.build())
    }

    override fun onResume() {
        // The scanner view is resumed before super.onResume. resetStatusView then clears
        // mLastResult so that the back key falls through to the default handling.
        mScannerView!!.onResume()
        resetStatusView()
        super.onResume()
    }

    override fun onPause() {
        // The pause is forwarded to the scanner view before the base class pauses.
        mScannerView!!.onPause()
        super.onPause()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // While a result is held, back restarts the preview with no delay and consumes the key.
        // Otherwise the default handling runs, which normally closes the screen.
        if (keyCode == KeyEvent.KEYCODE_BACK && mLastResult != null) {
            restartPreviewAfterDelay(0L)
            return true
        }
        return super.onKeyDown(keyCode, event)
    }


    /**
     * 延迟后重新开始预览，并重置扫描状态
     */
    private fun restartPreviewAfterDelay(delayMS: Long) {
        // The back key path passes 0 ms; every rejection and error dialog in this class passes
        // 1000 ms. The status reset follows so that mLastResult is cleared with each restart.
        mScannerView!!.restartPreviewAfterDelay(delayMS)
        resetStatusView()
    }

    private fun resetStatusView() {
        mLastResult = null
    }

    override fun OnScannerCompletion(rawResult: Result?, parsedResult: ParsedResult?, barcode: Bitmap?) {
        // A null result or null text counts as "no code found". For example, an ordinary web link
        // fails the prefix check and gets the "wrong code" toast, and scanning resumes one second
        // later.
        if (rawResult != null && rawResult.text != null) {
            val raw = rawResult.text
            if (raw.startsWith("kfcknight://")) {
                onReturnScanResult(rawResult)
            } else {
                ToastHelper.getInstance().showToast("二维码不正确", Gravity.CENTER)
                restartPreviewAfterDelay(1000L)
            }
        } else {
            ToastHelper.getInstance().showToast("未发现二维码")
            restartPreviewAfterDelay(1000L)
        }
    }


    private fun onReturnScanResult(result: Result) {
        // A second, stricter check on the parsed form: the prefix may match while the host
        // differs. For example, a link with host "native" passes, but one with host "web" gets the
        // error toast and a restart.
        val uri: Uri? = Uri.parse(result.text)
        if (uri != null && "kfcknight" == uri.scheme && "native" == uri.host) {
            handleRiderQrCode(uri)
        } else {
            ToastHelper.getInstance().showToast("二维码错误！")
            restartPreviewAfterDelay(1000L)
        }
    }

    /**
     * （2：下班，3：小休，1：上班；）
     */
    private fun epidemicPreventionCheck(workStatus: String, shopId: String, effectTime: String, sign: String) {
        // Only onConform and onNoNeeded continue to beOnDuty. onCheckFailed resumes scanning,
        // onAutoClose closes the screen, and the other two callbacks take no action here, so the
        // scanner stays stopped.
        EpidemicPreventionChecker(this, RiderManager.getInstance().riderInfo, object : EpidemicPreventionCheckerCallback {
            override fun onInConform(epidemicPreventionChecker: EpidemicPreventionChecker, epdModel: EpidemicPreventionInfoViewModel?) {

            }

            override fun onNotReportYet(epidemicPreventionChecker: EpidemicPreventionChecker, epdModel: EpidemicPreventionInfoViewModel?) {

            }

            override fun onConform(epidemicPreventionChecker: EpidemicPreventionChecker, epdModel: EpidemicPreventionInfoViewModel?) {
                beOnDuty(workStatus, shopId, effectTime, sign)
            }

            override fun onCheckFailed(epidemicPreventionChecker: EpidemicPreventionChecker) {
                restartPreviewAfterDelay(1000L)
            }

            override fun onNoNeeded(epidemicPreventionChecker: EpidemicPreventionChecker) {
                beOnDuty(workStatus, shopId, effectTime, sign)
            }

            override fun onAutoClose(epidemicPreventionChecker: EpidemicPreventionChecker) {
                finish()
            }
        }).checkAsync()
    }

    private fun handleRiderQrCode(uri: Uri) {
        // Any query parameter may be null. Each one is replaced with "" before it reaches a task
        // or a check, and workStatus picks the branch. A null or unrecognized work_status matches
        // no branch, so nothing happens and scanning is not restarted here.
        val shopId = uri.getQueryParameter("shop_id")
        val effectTime = uri.getQueryParameter("time")
        val sign = uri.getQueryParameter("sign")
        val workStatus = uri.getQueryParameter("work_status")
        //（2：下班，3：小休，1：上班；）
        when (workStatus) {
            "1" -> {
                // Going on duty. An empty rider id is sent when no rider info is loaded. The
                // callback's boolean says whether a face check is required before continuing.
                val riderId = RiderManager.getInstance().riderInfo?.rider_id ?: ""
                FaceManager.requestNeedFaceCheck(riderId, this, true) {
                    if (it) {
                        // If face recognition failed to initialise, the flow stops with a toast.
                        // The activity stays open and the preview is not restarted in this branch.
                        if (!KFCKnightApplication.getInstance().initFaceSuccess) {
                            ToastHelper.getInstance().showToast("人脸识别初始化失败")
                            return@requestNeedFaceCheck
                        }
                        val riderID = RiderManager.getInstance().riderInfo?.rider_id ?: ""
                        // The guide activity reports success through the callback. Success runs
                        // the epidemic-prevention check, which may lead to beOnDuty; failure shows
                        // a toast and closes the screen.
                        FaceIdentifyGuideActivity.startActivity(this, AuthParamsModel(riderID)) {
                            if (it) {
                                epidemicPreventionCheck(workStatus, shopId ?: "", effectTime ?: "", sign ?: "")
                                ToastHelper.getInstance().showToast("抽检监测成功")
                            } else {
                                ToastHelper.getInstance().showToast("抽检监测失败")
                                finish()
                            }
                        }
                    } else {
                        // No face check is required, so the flow goes straight to the
                        // epidemic-prevention check with the same parameters.
                        epidemicPreventionCheck(workStatus, shopId ?: "", effectTime ?: "", sign ?: "")
                    }
                }
            }

            "2" -> {
                // Going off duty. A non-zero errno shows the server message and resumes scanning
                // when the dialog is dismissed. errno 0 refreshes rider info, shows a toast and
                // finishes.
                val task = ChangeRiderWorkStateTask(workStatus, shopId ?: "", effectTime ?: "", sign ?: "")
                val mOnOfflineListener = object : KnightOnSubscriberListener<String>() {
                    override fun onStart() {
                        mDelegate.showLoadingDialog()
                    }

                    override fun onsuccess(motherModel: MotherModel<String>?) {
                        mDelegate.dismissLoadingDialog()
                        // Assumes the listener never delivers a null model on success; a null here
                        // would throw.
                        val errno = motherModel!!.errno
                        if (errno != 0) {
                            CommonDialogUtil.createTipDialog(this@ScanCodeActivity, motherModel.errmsg, "我知道了", R.color.black, DialogInterface.OnClickListener { dialog, which ->
                                dialog.dismiss()
                                restartPreviewAfterDelay(1000L)
                            }).show()
                        } else {
                            RiderManager.getInstance().requestRiderInfo()
                            ToastHelper.getInstance().showToast("下班成功")
                            finish()
                        }
                    }

                    override fun onfailure(e: Throwable?) {
                        mDelegate.dismissLoadingDialog()
                        CommonDialogUtil.createTipDialog(this@ScanCodeActivity, "下班失败", "我知道了", R.color.black, DialogInterface.OnClickListener { dialog, which ->
                            dialog.dismiss()
                            restartPreviewAfterDelay(1000L)
                        }).show()
                        // The task is removed from the repository on failure and again in
                        // onFinish, so both completion paths clear it.
                        TasksRepository.getInstance().deleteTask(task)
                    }

                    override fun onFinish() {
                        mDelegate.dismissLoadingDialog()
                        TasksRepository.getInstance().deleteTask(task)
                    }
                }
                // This is set on the listener before activateTask starts the request.
                mOnOfflineListener.canShowErrmsg(false)
                TasksRepository.getInstance().buildTask(task).activateTask(mOnOfflineListener)
            }

            "3" -> {
                // A short break. It follows the same flow as the off-duty branch, with its own
                // success and failure texts.
                val task = ChangeRiderWorkStateTask(workStatus, shopId ?: "", effectTime ?: "", sign ?: "")
                val mOnRestListener = object : KnightOnSubscriberListener<String>() {
                    override fun onStart() {
                        mDelegate.showLoadingDialog()
                    }

                    override fun onsuccess(motherModel: MotherModel<String>?) {
                        mDelegate.dismissLoadingDialog()
                        val errno = motherModel!!.errno
                        if (errno != 0) {
                            CommonDialogUtil.createTipDialog(this@ScanCodeActivity, motherModel.errmsg, "我知道了", R.color.black, DialogInterface.OnClickListener { dialog, which ->
                                dialog.dismiss()
                                restartPreviewAfterDelay(1000L)
                            }).show()
                        } else {
                            RiderManager.getInstance().requestRiderInfo()
                            ToastHelper.getInstance().showToast("小休成功")
                            finish()
                        }
                    }

                    override fun onfailure(e: Throwable?) {
                        mDelegate.dismissLoadingDialog()
                        CommonDialogUtil.createTipDialog(this@ScanCodeActivity, "小休失败", "我知道了", R.color.black, DialogInterface.OnClickListener { dialog, which ->
                            dialog.dismiss()
                            restartPreviewAfterDelay(1000L)
                        }).show()
                        TasksRepository.getInstance().deleteTask(task)
                    }

                    override fun onFinish() {
                        mDelegate.dismissLoadingDialog()
                        TasksRepository.getInstance().deleteTask(task)
                    }
                }
                mOnRestListener.canShowErrmsg(false)
                TasksRepository.getInstance().buildTask(task).activateTask(mOnRestListener)
            }
        }
    }

    /**
     * Submits the on-duty request. It calls itself again after a successful permit upload,
     * building a fresh task with the same four values each time.
     */
    private fun beOnDuty(workStatus: String, shopId: String, effectTime: String, sign: String) {
        val task = ChangeRiderWorkStateTask(workStatus, shopId, effectTime, sign)
        val mOnDutyListener = object : KnightOnSubscriberListener<String>() {
            override fun onStart() {
                mDelegate.showLoadingDialog()
            }

            override fun onsuccess(motherModel: MotherModel<String>?) {
                mDelegate.dismissLoadingDialog()
                val errno = motherModel!!.errno
                // errno 0 refreshes rider info and finishes. RIDER_CAN_NOT_ON_DUTY shows the
                // server message, and dismissing it closes the screen. Any other code prefixes the
                // message and resumes scanning one second after dismissal.
                when (errno) {
                    0 -> {
                        RiderManager.getInstance().requestRiderInfo()
                        ToastHelper.getInstance().showToast("上岗成功")
                        finish()
                    }
                    MotherModel.RIDER_CAN_NOT_ON_DUTY -> {
                        CommonDialogUtil.createTipDialog(this@ScanCodeActivity, motherModel.errmsg, "我知道了", R.color.black, DialogInterface.OnClickListener { dialog, which ->
                            dialog.dismiss()
                            finish()
                        }).show()
                    }
                    else -> {
                        CommonDialogUtil.createTipDialog(this@ScanCodeActivity, "操作失败," + motherModel.errmsg, "我知道了", R.color.black, DialogInterface.OnClickListener { dialog, which ->
                            dialog.dismiss()
                            restartPreviewAfterDelay(1000L)
                        }).show()
                    }
                }
            }

            override fun onfailure(e: Throwable?) {
                mDelegate.dismissLoadingDialog()
                CommonDialogUtil.createTipDialog(this@ScanCodeActivity, "操作失败", "我知道了", R.color.black, DialogInterface.OnClickListener { dialog, which ->
                    dialog.dismiss()
                    restartPreviewAfterDelay(1000L)
                }).show()
                TasksRepository.getInstance().deleteTask(task)
            }

            override fun onFinish() {
                mDelegate.dismissLoadingDialog()
                // Dismissing here as well as in onsuccess and onfailure means the loading dialog
                // is closed whichever completion path runs.
                TasksRepository.getInstance().deleteTask(task)
            }
            override fun onUnusualError(data: MotherModel<String>?) {
                // Only the RIDER_NOT_IN_WHITE_LIST code is handled here; other unusual errors show
                // nothing from this override. Confirming opens the permit uploader. A successful
                // upload retries beOnDuty, and a failed one only shows a toast, so scanning stays
                // stopped.
                if (data?.errno == MotherModel.RIDER_NOT_IN_WHITE_LIST) {
                    CommonDialogUtil.createTipDialog(this@ScanCodeActivity, "\u9700\u8981\u4e0a\u5c97\u6821\u9a8c\u622a\u56fe\u51ed\u8bc1\uff0c\u8bf7\u5904\u7406\u540e\u4e0a\u5c97\uff01", "确认", R.color.black,
                        DialogInterface.OnClickListener { dialog, which ->
                            dialog.dismiss()
                            UploadTrafficPermit.getInstance().showUploader(this@ScanCodeActivity) { result ->
                                if (result) {
                                    beOnDuty(workStatus, shopId, effectTime, sign)
                                } else {
                                    ToastHelper.getInstance().showToast("请上传正确的上岗校验截图凭证")
                                }
                            }
                        }).show()
                }
            }

        }
        mOnDutyListener.canShowErrmsg(false)
        TasksRepository.getInstance().buildTask(task).activateTask(mOnDutyListener)
    }

    companion object {
        /**
         * These mode constants and extra keys are what the seven-argument startActivity writes
         * into its intent.
         */
        val EXTRA_LASER_LINE_MODE_0 = 0
        val EXTRA_LASER_LINE_MODE_1 = 1
        val EXTRA_LASER_LINE_MODE_2 = 2
        val EXTRA_SCAN_MODE_0 = 0
        val EXTRA_SCAN_MODE_1 = 1
        val EXTRA_SCAN_MODE_2 = 2
        val EXTRA_LASER_LINE_MODE = "extra_laser_line_mode"
        val EXTRA_SCAN_MODE = "extra_scan_mode"
        val EXTRA_SHOW_THUMBNAIL = "EXTRA_SHOW_THUMBNAIL"
        //扫描全屏设置
        val EXTRA_SCAN_FULL_SCREEN = "EXTRA_SCAN_FULL_SCREEN"
        //隐藏扫描框
        val EXTRA_HIDE_LASER_FRAME = "EXTRA_HIDE_LASER_FRAME"
        /**
         * Both launchers start the scanner for a result with this request code.
         */
        val REQUEST_CODE_SCANNER = 188
        val EXTRA_RETURN_SCANNER_RESULT = "return_scanner_result"
        val APPLY_READ_EXTERNAL_STORAGE = 0x111

        fun startActivity(activity: Activity, returnScannerResult: Boolean, laserLineMode: Int, scanMode: Int, showThumbnail: Boolean, scanFullScreen: Boolean, hideLaserFrame: Boolean) {
            // The intent is implicit: it starts whatever activity handles this action string, not
            // this class by name. All six options are added under the companion keys above.
            val intent = Intent("com.mylhyl.zxing.scanner.client.android.SCAN")
            activity.startActivityForResult(intent.putExtra(ScanCodeActivity.EXTRA_RETURN_SCANNER_RESULT, returnScannerResult)
                    .putExtra(ScanCodeActivity.EXTRA_LASER_LINE_MODE, laserLineMode)
                    .putExtra(ScanCodeActivity.EXTRA_SCAN_MODE, scanMode)
                    .putExtra(ScanCodeActivity.EXTRA_SHOW_THUMBNAIL, showThumbnail)
                    .putExtra(ScanCodeActivity.EXTRA_SCAN_FULL_SCREEN, scanFullScreen)
                    .putExtra(ScanCodeActivity.EXTRA_HIDE_LASER_FRAME, hideLaserFrame),
                    ScanCodeActivity.REQUEST_CODE_SCANNER)
        }


        fun startActivity(activity: Activity) {
            // Launches this class explicitly with no extras, so onCreate's fixed scanner
            // configuration applies.
            activity.startActivityForResult(Intent(activity, ScanCodeActivity::class.java), REQUEST_CODE_SCANNER)
        }
    }

}
