/*
 * Drives identity-card verification: the rider photographs the front and back of an ID card, each
 * photo is sent for recognition, and the recognized fields fill an AuthParamsModel that is then
 * checked and passed to the face-identification step. Control flows from a click on a card area to
 * idCardCamera, then to the camera screen, onActivityResult, recIDCard and refreshContent. The two
 * flags isFrontSuccess and isBackSuccess share one job: each setter recomputes whether the next
 * button is enabled, so the button is enabled only once both sides have been recognized as normal.
 * Pressing next copies the editable name and number fields into the model before
 * requestCheckCredit runs, so the rider's manual edits override the recognized values.
 */
package com.evrario.kfc.knight.auth

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.support.constraint.ConstraintLayout
import android.text.TextUtils
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.baidu.ocr.sdk.utils.ImageUtil
import com.baidu.ocr.ui.camera.CameraActivity
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.signature.ObjectKey
import com.evrario.kfc.knight.R
import com.evrario.kfc.knight.ResourceIds
import com.evrario.kfc.knight.auth.model.AuthParamsModel
import com.evrario.kfc.knight.auth.model.IDCardModel
import com.evrario.kfc.knight.auth.task.CheckCreditTask
import com.evrario.kfc.knight.auth.task.IdCardRecognitionTask
import com.evrario.kfc.knight.base.BaseTitleActivityDelegate
import com.evrario.kfc.knight.base.KnightBaseActivity
import com.evrario.kfc.knight.managers.RiderManager
import com.evrario.kfc.knight.net.KnightOnSubscriberListener
import com.evrario.kfc.knight.net.MotherModel
import com.pelverix.android.common.http.rx.TasksRepository
import com.pelverix.android.common.image.upload.dp2px
import com.pelverix.android.common.ui.toast.ToastHelper
import com.pelverix.android.common.wrapper.kotlin.utils.SharedPreferencesUtils
import com.pelverix.android.log.LogUtils
import java.io.File

class ActivityIdCard : KnightBaseActivity<BaseTitleActivityDelegate>() {
    companion object {
        private const val REQUEST_CODE_CAMERA = 102
        /**
         * Blocks re-entry for 3 minutes (1000 * 60 * 3 = 180000 ms) after the time stored under
         * "authTime_" plus the rider id, and reports through the callback whether the screen was
         * opened. For example, a stored time 60 s ago gives time = 60000, so the callback receives
         * false and the toast counts 180 - 60 = 120 seconds. A stored value of 0, the default when
         * nothing is saved, always opens the screen. With no rider info the key ends in an empty
         * id.
         */
        fun startActivity(activity: Activity, callback: (result: Boolean) -> Unit = {}) {
            val intent = Intent(activity, ActivityIdCard::class.java)
            val riderId = RiderManager.getInstance().riderInfo?.rider_id ?: ""
            val lastAuthTime = SharedPreferencesUtils(activity, "KFC_KNIGHT").getLong("authTime_$riderId", 0)
            val time = System.currentTimeMillis() - lastAuthTime
            if (lastAuthTime != 0L && time < (1000 * 60 * 3)) {
                callback.invoke(false)
                ToastHelper.getInstance().showToast("请${180 - (time / 1000)}秒后重新提交认证")
            } else {
                activity.startActivity(intent)
                callback.invoke(true)
            }
        }
    }

    override fun createActivityDelegate() = BaseTitleActivityDelegate(this, R.layout.activity_auth_idcard).apply {
        setTransparentTitle(false)
        setShowTitleBar(true)
    }

    /**
     * Created with the current rider id, or an empty id when no rider info is loaded; later steps
     * fill in the name, number, issuing authority and validity period.
     */
    private var authParamsModel = AuthParamsModel(RiderManager.getInstance().riderInfo?.rider_id ?: "")

    private var isTokenSuccess: Boolean = false

    /**
     * The setter writes only on a real change, and it enables the next button only when the back
     * side has also succeeded.
     */
    private var isFrontSuccess: Boolean = false
        set(isSuccess) {
            if (isSuccess != field) {
                field = isSuccess
                findViewById<TextView>(ResourceIds.id.nextTv).isEnabled = isSuccess && isBackSuccess
            }
        }

    /**
     * Mirrors isFrontSuccess: the next button is enabled only when this flag and isFrontSuccess
     * are both true.
     */
    private var isBackSuccess: Boolean = false
        set(isSuccess) {
            if (isSuccess != field) {
                field = isSuccess
                findViewById<TextView>(ResourceIds.id.nextTv).isEnabled = isSuccess && isFrontSuccess
            }
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mDelegate.setTitle("实名认证")
        initView()
    }

    private fun initView() {
        // The string passed here is sent to the camera as its content type; onActivityResult reads
        // it back to pick the side to recognize.
        findViewById<ConstraintLayout>(ResourceIds.id.frontCl).setOnClickListener {
            idCardCamera("IDCardFront")
        }
        findViewById<ConstraintLayout>(ResourceIds.id.backCl).setOnClickListener {
            idCardCamera("IDCardBack")
        }
        findViewById<TextView>(ResourceIds.id.nextTv).setOnClickListener {
            // Reads the text fields at click time, so any edits the rider made after recognition
            // replace the values refreshContent stored.
            authParamsModel.chineseName = findViewById<EditText>(ResourceIds.id.nameTv).text.toString()
            authParamsModel.idCredit = findViewById<EditText>(ResourceIds.id.numberTv).text.toString()
            requestCheckCredit()
        }
        // Runs on both gaining and losing focus: the hint is visible only while focused, but the
        // colors are set either way, turning this field black and the number field grey.
        findViewById<EditText>(ResourceIds.id.nameTv).onFocusChangeListener = View.OnFocusChangeListener { view, b ->
            findViewById<TextView>(ResourceIds.id.nameEditTint).visibility = if (b) View.VISIBLE else View.GONE
            findViewById<EditText>(ResourceIds.id.nameTv).setTextColor(Color.rgb(0, 0, 0))
            findViewById<EditText>(ResourceIds.id.numberTv).setTextColor(Color.rgb(153, 153, 153))
        }
        findViewById<EditText>(ResourceIds.id.numberTv).onFocusChangeListener = View.OnFocusChangeListener { view, b ->
            findViewById<TextView>(ResourceIds.id.numberEditTint).visibility = if (b) View.VISIBLE else View.GONE
            findViewById<EditText>(ResourceIds.id.numberTv).setTextColor(Color.rgb(0, 0, 0))
            findViewById<EditText>(ResourceIds.id.nameTv).setTextColor(Color.rgb(153, 153, 153))
        }
        // Sets the colors first and then requests focus, which also triggers the name field's
        // focus listener and shows its hint.
        findViewById<ImageView>(ResourceIds.id.nameEditIcon).setOnClickListener {
            findViewById<EditText>(ResourceIds.id.nameTv).setTextColor(Color.rgb(0, 0, 0))
            findViewById<EditText>(ResourceIds.id.numberTv).setTextColor(Color.rgb(153, 153, 153))
            findViewById<EditText>(ResourceIds.id.nameTv).requestFocus()
        }
        findViewById<ImageView>(ResourceIds.id.numberEditIcon).setOnClickListener {
            findViewById<EditText>(ResourceIds.id.numberTv).setTextColor(Color.rgb(0, 0, 0))
            findViewById<EditText>(ResourceIds.id.nameTv).setTextColor(Color.rgb(153, 153, 153))
            findViewById<EditText>(ResourceIds.id.numberTv).requestFocus()
        }
    }


    /**
     * 检查信用
     */
    private fun requestCheckCredit() {
        // The loading dialog is dismissed in every terminal callback so it closes whichever one
        // fires; a response with errno 0 opens face identification with the current model, and any
        // other response shows its errmsg.
        mDelegate.showLoadingDialog()
        val task = CheckCreditTask(authParamsModel.idCredit ?: "")
        TasksRepository.getInstance().buildTask(task).activateTask(object : KnightOnSubscriberListener<Any?>() {
            override fun onsuccess(model: MotherModel<Any?>?) {
                mDelegate.dismissLoadingDialog()
                if (model != null && model.errno == 0) {
                    FaceIdentifyGuideActivity.startActivity(this@ActivityIdCard, authParamsModel)
                } else {
                    ToastHelper.getInstance().showToast(model?.errmsg)
                }
            }

            // A failure closes the dialog and drops the task but shows no message to the rider.
            override fun onfailure(e: Throwable?) {
                mDelegate.dismissLoadingDialog()
                TasksRepository.getInstance().deleteTask(task)
            }

            override fun onFinish() {
                mDelegate.dismissLoadingDialog()
                TasksRepository.getInstance().deleteTask(task)
            }

            override fun onStart() {
            }
        })
    }

    /**
     * 调用身份证扫描
     */
    private fun idCardCamera(takeType: String) {
        val intent = Intent(this, CameraActivity::class.java)
        // The camera writes its photo to the fixed path from getSaveFile, which onActivityResult
        // reads again, so each capture overwrites the previous one.
        intent.putExtra(CameraActivity.KEY_OUTPUT_FILE_PATH, getSaveFile().absolutePath)
        //设置身份证正反
        intent.putExtra(CameraActivity.KEY_CONTENT_TYPE, takeType)
        startActivityForResult(intent, REQUEST_CODE_CAMERA)
    }

    private fun recIDCard(idCardSide: String, filePath: String) {
        mDelegate.showLoadingDialog()
        // The photo is resized into a new cache file named by the current time, so each
        // recognition keeps its own copy even after the next capture overwrites the shared photo
        // file; this copy is both uploaded and later shown in the image view.
        val temp = File(cacheDir, System.currentTimeMillis().toString())
        ImageUtil.resize(File(filePath).absolutePath, temp.absolutePath, 1280, 1280, 20)
        val task = IdCardRecognitionTask(idCardSide, temp)
        TasksRepository.getInstance().buildTask(task).activateTask(object : KnightOnSubscriberListener<IDCardModel>() {
            override fun onsuccess(result: MotherModel<IDCardModel>) {
                mDelegate.dismissLoadingDialog()
                // Only a "normal" status updates the screen; the other listed statuses show a
                // toast, while a missing status or any unlisted one only closes the dialog.
                result.data?.imageStatus?.let {
                    when (it) {
                        "normal" -> refreshContent(idCardSide, temp.path, result.data)
                        "reversed_side" -> ToastHelper.getInstance().showToast("身份证正反面颠倒");
                        "non_idcard" -> ToastHelper.getInstance().showToast("上传的图片中不包含身份证");
                        "blurred" -> ToastHelper.getInstance().showToast("身份证模糊");
                        "other_type_card" -> ToastHelper.getInstance().showToast("其他类型证照");
                        "over_exposure" -> ToastHelper.getInstance().showToast("身份证关键字段反光或过曝");
                        "over_dark" -> ToastHelper.getInstance().showToast("身份证欠曝（亮度过低)");
                        "unknown" -> ToastHelper.getInstance().showToast("未知状态");
                    }
                }
            }

            // Unlike the credit check, a recognition failure shows the exception message to the
            // rider.
            override fun onfailure(e: Throwable?) {
                mDelegate.dismissLoadingDialog()
                TasksRepository.getInstance().deleteTask(task)
                ToastHelper.getInstance().showToast(e?.message)
            }

            override fun onFinish() {
                mDelegate.dismissLoadingDialog()
                TasksRepository.getInstance().deleteTask(task)
            }

            override fun onStart() {
            }
        })
    }


    /**
     * 分别刷新界面内容
     * @param type ”正“还是“反”
     * @param fileName 照片路径
     * @param result 返回的结果
     */
    private fun refreshContent(type: String, fileName: String, result: IDCardModel) {
        LogUtils.i("result:$result")
        // Here type is "front" or "back", as chosen in onActivityResult; any value other than
        // "front" is handled as the back side.
        if (type == "front") { //选择了正面照片
            // A new time-based signature on each call stops Glide from reusing a cached bitmap,
            // and the image is center-cropped and rounded by 10 dp.
            Glide.with(this).asBitmap()
                    .apply(RequestOptions()
                            .signature(ObjectKey(System.currentTimeMillis()))
                            .transforms(CenterCrop(), RoundedCorners(dp2px(this, 10f))))
                    .load(File(fileName))
                    .into(findViewById<ImageView>(ResourceIds.id.frontIv))
            findViewById<TextView>(ResourceIds.id.frontTipsTv).visibility = View.VISIBLE
            findViewById<ConstraintLayout>(ResourceIds.id.contentCl).visibility = View.VISIBLE
            findViewById<EditText>(ResourceIds.id.nameTv).setText(result.name)
            findViewById<EditText>(ResourceIds.id.numberTv).setText(result.idNumber)
            // Setting the flag through its setter may enable the next button if the back side has
            // already been recognized.
            isFrontSuccess = true
            authParamsModel.chineseName = result.name
            authParamsModel.idCredit = result.idNumber
        } else {
            authParamsModel.ca = result.issueAuthority
            // Joins the two dates with a dash; for example "20150101" and "20250101" give
            // "20150101-20250101".
            authParamsModel.validityDate = result.signDate + "-" + result.expiryDate
            isBackSuccess = true
            findViewById<TextView>(ResourceIds.id.backTipsTv).visibility = View.VISIBLE
            Glide.with(this).asBitmap()
                    .apply(RequestOptions()
                            .signature(ObjectKey(System.currentTimeMillis()))
                            .transforms(CenterCrop(), RoundedCorners(dp2px(this, 10f))))
                    .load(File(fileName))
                    .into(findViewById<ImageView>(ResourceIds.id.backIv))
        }
    }

    private fun getSaveFile(): File {
        return File(filesDir, "pic.jpg")
    }

    /**
     * Acts only on a successful camera result that carries data; the photo path comes from
     * getSaveFile rather than from the returned intent, and an empty or unrecognized content type
     * does nothing.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 拍照结果回调，进行身份证识别
        if (REQUEST_CODE_CAMERA == requestCode && resultCode == RESULT_OK && data != null) {
            val contentType = data.getStringExtra(CameraActivity.KEY_CONTENT_TYPE)
            val filePath = getSaveFile().absolutePath
            if (!TextUtils.isEmpty(contentType)) {
                when {
                    CameraActivity.CONTENT_TYPE_ID_CARD_FRONT == contentType -> recIDCard("front", filePath)
                    CameraActivity.CONTENT_TYPE_ID_CARD_BACK == contentType -> recIDCard("back", filePath)
                }
            }
        }
    }
}
