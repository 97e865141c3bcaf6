package com.evrario.kfc.knight.auth.utils

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.pm.PackageManager
import com.baidu.idl.face.platform.b_2
import com.baidu.idl.face.platform.c_2
import com.baidu.idl.face.platform.d_2
import com.baidu.idl.face.platform.j
import com.evrario.kfc.knight.R
import com.evrario.kfc.knight.auth.model.AuthParamsModel
import com.evrario.kfc.knight.auth.model.NeedCheckModel
import com.evrario.kfc.knight.auth.task.CheckFeatureTask
import com.evrario.kfc.knight.auth.task.NeedFaceCheckTask
import com.evrario.kfc.knight.net.KnightOnSubscriberListener
import com.evrario.kfc.knight.net.MotherModel
import com.pelverix.android.common.http.rx.TasksRepository
import com.pelverix.android.common.ui.dialog.CommonDialogUtil
import com.pelverix.android.common.ui.toast.ToastHelper

class FaceManager {

    companion object {

        @Throws(PackageManager.NameNotFoundException::class)
        fun init (context: Context, callback: (Boolean) -> Unit) {
            val ai = context.packageManager.getApplicationInfo(
                context.applicationContext.packageName,
                PackageManager.GET_META_DATA
            )
            // Requires the app manifest to declare meta-data; without it this is null and the
            // following getString calls throw. A missing key passes null on to the SDK.
            val metaData = ai.metaData
            val licenseID = metaData.getString("FACE_LICENCE_ID")
            val licenseFileName = metaData.getString("FACE_LICENCE_FILE")
            // The detection config is applied before the SDK init call below, so it is already in
            // place when initialisation starts.
            setFaceConfig()

            c_2.a().a(context, licenseID, licenseFileName, object : com.baidu.idl.face.platform.c.a_2 {
                override fun initSuccess() {
                    callback(true)
                }

                // The caller gets false first, then the toast is shown; initSuccess and
                // initFailure are the only two outcomes reported back.
                override fun initFailure(errorCode: Int, msg: String?) {
                    callback(false)
                    ToastHelper.getInstance().showToast("人脸识别初始化失败")
                }
            })
        }

        /**
         * Binds each SDK remind or liveness code to a raw audio resource (a) and a string resource
         * (b). A code left unbound here has no sound or text of its own.
         */
        fun initializeResId() {
            b_2.a(d_2.DetectRemindCodeNoFaceDetected, R.raw.detect_face_in)
            b_2.a(d_2.DetectRemindCodeBeyondPreviewFrame, R.raw.detect_face_in)
            b_2.a(d_2.DetectRemindCodeNoFaceDetected, R.raw.detect_face_in)
            b_2.a(d_2.FaceLivenessActionTypeLiveEye, R.raw.liveness_eye)
            b_2.a(d_2.FaceLivenessActionTypeLiveMouth, R.raw.liveness_mouth)
            b_2.a(d_2.FaceLivenessActionTypeLivePitchUp, R.raw.liveness_head_up)
            b_2.a(d_2.FaceLivenessActionTypeLivePitchDown, R.raw.liveness_head_down)
            b_2.a(d_2.FaceLivenessActionTypeLiveYawLeft, R.raw.liveness_head_left)
            b_2.a(d_2.FaceLivenessActionTypeLiveYawRight, R.raw.liveness_head_right)
            b_2.a(d_2.FaceLivenessActionComplete, R.raw.face_good)
            b_2.a(d_2.OK, R.raw.face_good)

            b_2.b(d_2.DetectRemindCodeNoFaceDetected, R.string.detect_face_in)
            b_2.b(d_2.DetectRemindCodeBeyondPreviewFrame, R.string.detect_face_in)
            b_2.b(d_2.DetectRemindCodePoorIllumination, R.string.detect_low_light)
            b_2.b(d_2.DetectRemindCodeImageBlured, R.string.detect_keep)
            b_2.b(d_2.DetectRemindCodeOcclusionLeftEye, R.string.detect_occ_left_eye)
            b_2.b(d_2.DetectRemindCodeOcclusionRightEye, R.string.detect_occ_right_eye)
            b_2.b(d_2.DetectRemindCodeOcclusionNose, R.string.detect_occ_nose)
            b_2.b(d_2.DetectRemindCodeOcclusionMouth, R.string.detect_occ_mouth)
            b_2.b(d_2.DetectRemindCodeOcclusionLeftContour, R.string.detect_occ_left_check)
            b_2.b(d_2.DetectRemindCodeOcclusionRightContour, R.string.detect_occ_right_check)
            b_2.b(d_2.DetectRemindCodeOcclusionChinContour, R.string.detect_occ_chin)
            b_2.b(d_2.DetectRemindCodePitchOutofUpRange, R.string.detect_head_down)
            b_2.b(d_2.DetectRemindCodePitchOutofDownRange, R.string.detect_head_up)
            b_2.b(d_2.DetectRemindCodeYawOutofLeftRange, R.string.detect_head_right)
            b_2.b(d_2.DetectRemindCodeYawOutofRightRange, R.string.detect_head_left)
            b_2.b(d_2.DetectRemindCodeTooFar, R.string.detect_zoom_in)
            b_2.b(d_2.DetectRemindCodeTooClose, R.string.detect_zoom_out)
            b_2.b(d_2.DetectRemindCodeLeftEyeClosed, R.string.detect_left_eye_close)
            b_2.b(d_2.DetectRemindCodeRightEyeClosed, R.string.detect_right_eye_close)
            b_2.b(d_2.FaceLivenessActionTypeLiveEye, R.string.liveness_eye)
            b_2.b(d_2.FaceLivenessActionTypeLiveMouth, R.string.liveness_mouth)
            b_2.b(d_2.FaceLivenessActionTypeLivePitchUp, R.string.liveness_head_up)
            b_2.b(d_2.FaceLivenessActionTypeLivePitchDown, R.string.liveness_head_down)
            b_2.b(d_2.FaceLivenessActionTypeLiveYawLeft, R.string.liveness_head_left)
            b_2.b(d_2.FaceLivenessActionTypeLiveYawRight, R.string.liveness_head_right)
            b_2.b(d_2.FaceLivenessActionComplete, R.string.liveness_good)
            b_2.b(d_2.OK, R.string.liveness_good)
            b_2.b(d_2.DetectRemindCodeTimeout, R.string.detect_timeout)
        }

        // 配置人脸检测参数
        private fun setFaceConfig() {
            // 活体动作列表
            val livenessList = ArrayList<j>()
            // Only these two liveness actions are configured, Eye then Mouth, in list order.
            livenessList.add(j.Eye)
            livenessList.add(j.Mouth)

            val conf = c_2.a().b()
            conf.c(200)
            conf.d(0.6f)
            conf.b(0.7f)
            conf.a(82f)
            conf.c(0.5f)
            conf.a(8)
            conf.b(8)
            conf.e(0.7f);
            conf.d(3)
            conf.a(livenessList)
            conf.b(true)
            conf.a(true)
            conf.f(1.0f);
            conf.e(640)
            conf.f(1)
            val faceSDKManager = c_2.a()
            faceSDKManager.a(conf)
        }

        // 查询当前用户是否需要人脸核验
        fun requestNeedFaceCheck(riderId: String, baseActivity: Activity, isCheck: Boolean = false, callback: (Boolean)-> Unit) {
            val loadingDialog = CommonDialogUtil.createLoadingDialog(baseActivity)
            loadingDialog.show()

            val task = NeedFaceCheckTask(riderId)
            val dataSource = TasksRepository.getInstance().buildTask(task)
            val listener = object : KnightOnSubscriberListener<NeedCheckModel>() {
                override fun onsuccess(model: MotherModel<NeedCheckModel>?) {
                    loadingDialog.dismiss()
                    // A success callback with a null model or non-zero errno dismisses the dialog
                    // but never calls callback.
                    if (model != null && model.errno == 0) {
                        callback(model.data.needCheck)
                    }
                }

                override fun onUnusualError(model: MotherModel<NeedCheckModel>?) {
                    // Errno 210001 shows a blocking tip dialog with the server message. Finishing
                    // the activity waits for the tap, not for the error itself.
                    if (model != null && model.errno == 210001) {
                        CommonDialogUtil.createTipDialog( baseActivity, model.errmsg, "确定", R.color.kfc_red,
                            DialogInterface.OnClickListener { di, which ->
                                di.dismiss()
                                if (isCheck) {
                                    baseActivity.finish()
                                }
                            }
                        )
                            .show()
                    } else {
                        // A null model gives an empty toast.
                        ToastHelper.getInstance().showToast( model?.errmsg ?: "")
                        if (isCheck) {
                            baseActivity.finish()
                        }
                    }
                }

                // Both onFinish and onfailure dismiss the dialog and remove the task, so the task
                // leaves the repository whichever way the request ends.
                override fun onFinish() {
                    loadingDialog.dismiss()
                    TasksRepository.getInstance().deleteTask(task)
                }

                override fun onfailure(e: Throwable?) {
                    loadingDialog.dismiss()
                    TasksRepository.getInstance().deleteTask(task)
                    ToastHelper.getInstance().showToast("网络请求失败")
                    if (isCheck) {
                        baseActivity.finish()
                    }
                }

                override fun onStart() {
                }

            }
            // The listener's own errmsg display is off because the handlers above show errmsg
            // themselves.
            listener.canShowErrmsg(false)
            dataSource.activateTask(listener)
        }

        // 请求上传人脸
        fun requestFaceCheck(authParamsModel: AuthParamsModel, baseActivity: Activity, callback: (Boolean)-> Unit) {
            val loadingDialog = CommonDialogUtil.createLoadingDialog(baseActivity)
            loadingDialog.show()

            // Null riderId or image become empty strings. The other fields are passed through as
            // they are, null included.
            val task = CheckFeatureTask(
                riderId = (authParamsModel.riderId ?: ""), image = (authParamsModel.imgBase64 ?: ""),
                chineseName = authParamsModel.chineseName, idCrept = authParamsModel.idCredit,
                ca = authParamsModel.ca, validityDate = authParamsModel.validityDate,
                idCreptPhoto = authParamsModel.idCreditPic, idBack = authParamsModel.idCreditPicBack)
            val dataSource = TasksRepository.getInstance().buildTask(task)
            val listener = object : KnightOnSubscriberListener<Any>() {
                override fun onsuccess(model: MotherModel<Any>?) {
                    loadingDialog.dismiss()
                    // Every path through this listener calls callback exactly once with a result.
                    // Only errno 0 on success gives true.
                    if (model != null && model.errno == 0) {
                        callback(true)
                    } else {
                        callback(false)
                        ToastHelper.getInstance().showToast( model?.errmsg)
                    }
                }

                override fun onUnusualError(model: MotherModel<Any>?) {
                    // For 210001 the false result is delivered only when the dialog is tapped, so
                    // the caller waits until then.
                    if (model != null && model.errno == 210001) {
                        CommonDialogUtil.createTipDialog(baseActivity, model.errmsg, "确定", R.color.kfc_red,
                            DialogInterface.OnClickListener { di, which ->
                                di.dismiss()
                                callback(false)
                            }
                        )
                            .show()
                    } else {
                        callback(false)
                        // A null errmsg is passed to the toast as null, unlike
                        // requestNeedFaceCheck, which substitutes an empty string.
                        ToastHelper.getInstance().showToast( model?.errmsg)
                    }
                }

                override fun onFinish() {
                    loadingDialog.dismiss()
                    TasksRepository.getInstance().deleteTask(task)
                }

                override fun onfailure(e: Throwable?) {
                    loadingDialog.dismiss()
                    // Network failure reports false before the task is removed and the toast
                    // shown.
                    callback(false)
                    TasksRepository.getInstance().deleteTask(task)
                    ToastHelper.getInstance().showToast("网络请求失败")
                }

                override fun onStart() {
                }

            }

            listener.canShowErrmsg(false)
            dataSource.activateTask(listener)
        }
    }

}
