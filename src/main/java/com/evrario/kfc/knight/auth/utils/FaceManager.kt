/*
 * Wraps the face-recognition SDK in static helpers on a companion object, so no instance state is
 * kept. init reads two license values from the app's manifest metadata, writes the detection
 * settings through setFaceConfig, then initializes the SDK and reports the outcome through a
 * Boolean callback. initializeResId binds SDK status codes to sounds and tip strings.
 * requestNeedFaceCheck and requestFaceCheck share one pattern: show a loading dialog, build a task
 * in TasksRepository, start it with a KnightOnSubscriberListener, and remove the task again in
 * onFinish or onfailure. With isCheck set, error paths of the first request finish the calling
 * Activity.
 */
package com.evrario.kfc.knight.auth.utils

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.pm.PackageManager
import com.baidu.idl.face.platform.FaceSDKResSettings
import com.baidu.idl.face.platform.FaceSDKManager
import com.baidu.idl.face.platform.FaceStatusEnum
import com.baidu.idl.face.platform.LivenessTypeEnum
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

        /**
         * Throws NameNotFoundException when the package manager cannot resolve this app's own
         * package name. The callback gets true from initSuccess and false from initFailure;
         * errorCode and msg are not passed on to it.
         */
        @Throws(PackageManager.NameNotFoundException::class)
        fun init (context: Context, callback: (Boolean) -> Unit) {
            val ai = context.packageManager.getApplicationInfo(
                context.applicationContext.packageName,
                PackageManager.GET_META_DATA
            )
            // GET_META_DATA makes metaData hold the manifest meta-data entries. A missing key
            // makes getString return null, and that null reaches initialize unchanged.
            val metaData = ai.metaData
            val licenseID = metaData.getString("FACE_LICENCE_ID")
            val licenseFileName = metaData.getString("FACE_LICENCE_FILE")
            // Runs before initialize, so the singleton already holds the thresholds and liveness
            // list when initialization starts.
            setFaceConfig()

            FaceSDKManager.getInstance().initialize(context, licenseID, licenseFileName, object : com.baidu.idl.face.platform.listener.IInitCallback {
                override fun initSuccess() {
                    callback(true)
                }

                override fun initFailure(errorCode: Int, msg: String?) {
                    // The callback fires before the failure toast is shown.
                    callback(false)
                    ToastHelper.getInstance().showToast("人脸识别初始化失败")
                }
            })
        }

        /**
         * Binds each SDK remind or liveness code to a raw audio resource (setRawResId) and a string
         * resource (setTipsResId). A code left unbound here has no sound or text of its own.
         */
        fun initializeResId() {
            FaceSDKResSettings.setRawResId(FaceStatusEnum.DetectRemindCodeNoFaceDetected, R.raw.detect_face_in)
            FaceSDKResSettings.setRawResId(FaceStatusEnum.DetectRemindCodeBeyondPreviewFrame, R.raw.detect_face_in)
            FaceSDKResSettings.setRawResId(FaceStatusEnum.DetectRemindCodeNoFaceDetected, R.raw.detect_face_in)
            FaceSDKResSettings.setRawResId(FaceStatusEnum.FaceLivenessActionTypeLiveEye, R.raw.liveness_eye)
            FaceSDKResSettings.setRawResId(FaceStatusEnum.FaceLivenessActionTypeLiveMouth, R.raw.liveness_mouth)
            FaceSDKResSettings.setRawResId(FaceStatusEnum.FaceLivenessActionTypeLivePitchUp, R.raw.liveness_head_up)
            FaceSDKResSettings.setRawResId(FaceStatusEnum.FaceLivenessActionTypeLivePitchDown, R.raw.liveness_head_down)
            FaceSDKResSettings.setRawResId(FaceStatusEnum.FaceLivenessActionTypeLiveYawLeft, R.raw.liveness_head_left)
            FaceSDKResSettings.setRawResId(FaceStatusEnum.FaceLivenessActionTypeLiveYawRight, R.raw.liveness_head_right)
            FaceSDKResSettings.setRawResId(FaceStatusEnum.FaceLivenessActionComplete, R.raw.face_good)
            FaceSDKResSettings.setRawResId(FaceStatusEnum.OK, R.raw.face_good)

            // More remind codes get tip strings than get sounds: light, blur, occlusion, pose,
            // distance, closed-eye and timeout codes have text only.
            FaceSDKResSettings.setTipsResId(FaceStatusEnum.DetectRemindCodeNoFaceDetected, R.string.detect_face_in)
            FaceSDKResSettings.setTipsResId(FaceStatusEnum.DetectRemindCodeBeyondPreviewFrame, R.string.detect_face_in)
            FaceSDKResSettings.setTipsResId(FaceStatusEnum.DetectRemindCodePoorIllumination, R.string.detect_low_light)
            FaceSDKResSettings.setTipsResId(FaceStatusEnum.DetectRemindCodeImageBlured, R.string.detect_keep)
            FaceSDKResSettings.setTipsResId(FaceStatusEnum.DetectRemindCodeOcclusionLeftEye, R.string.detect_occ_left_eye)
            FaceSDKResSettings.setTipsResId(FaceStatusEnum.DetectRemindCodeOcclusionRightEye, R.string.detect_occ_right_eye)
            FaceSDKResSettings.setTipsResId(FaceStatusEnum.DetectRemindCodeOcclusionNose, R.string.detect_occ_nose)
            FaceSDKResSettings.setTipsResId(FaceStatusEnum.DetectRemindCodeOcclusionMouth, R.string.detect_occ_mouth)
            FaceSDKResSettings.setTipsResId(FaceStatusEnum.DetectRemindCodeOcclusionLeftContour, R.string.detect_occ_left_check)
            FaceSDKResSettings.setTipsResId(FaceStatusEnum.DetectRemindCodeOcclusionRightContour, R.string.detect_occ_right_check)
            FaceSDKResSettings.setTipsResId(FaceStatusEnum.DetectRemindCodeOcclusionChinContour, R.string.detect_occ_chin)
            // Each out-of-range pose code maps to the string for the opposite movement, e.g.
            // PitchOutofUpRange shows detect_head_down and YawOutofLeftRange shows
            // detect_head_right.
            FaceSDKResSettings.setTipsResId(FaceStatusEnum.DetectRemindCodePitchOutofUpRange, R.string.detect_head_down)
            FaceSDKResSettings.setTipsResId(FaceStatusEnum.DetectRemindCodePitchOutofDownRange, R.string.detect_head_up)
            FaceSDKResSettings.setTipsResId(FaceStatusEnum.DetectRemindCodeYawOutofLeftRange, R.string.detect_head_right)
            FaceSDKResSettings.setTipsResId(FaceStatusEnum.DetectRemindCodeYawOutofRightRange, R.string.detect_head_left)
            FaceSDKResSettings.setTipsResId(FaceStatusEnum.DetectRemindCodeTooFar, R.string.detect_zoom_in)
            FaceSDKResSettings.setTipsResId(FaceStatusEnum.DetectRemindCodeTooClose, R.string.detect_zoom_out)
            FaceSDKResSettings.setTipsResId(FaceStatusEnum.DetectRemindCodeLeftEyeClosed, R.string.detect_left_eye_close)
            FaceSDKResSettings.setTipsResId(FaceStatusEnum.DetectRemindCodeRightEyeClosed, R.string.detect_right_eye_close)
            FaceSDKResSettings.setTipsResId(FaceStatusEnum.FaceLivenessActionTypeLiveEye, R.string.liveness_eye)
            FaceSDKResSettings.setTipsResId(FaceStatusEnum.FaceLivenessActionTypeLiveMouth, R.string.liveness_mouth)
            FaceSDKResSettings.setTipsResId(FaceStatusEnum.FaceLivenessActionTypeLivePitchUp, R.string.liveness_head_up)
            FaceSDKResSettings.setTipsResId(FaceStatusEnum.FaceLivenessActionTypeLivePitchDown, R.string.liveness_head_down)
            FaceSDKResSettings.setTipsResId(FaceStatusEnum.FaceLivenessActionTypeLiveYawLeft, R.string.liveness_head_left)
            FaceSDKResSettings.setTipsResId(FaceStatusEnum.FaceLivenessActionTypeLiveYawRight, R.string.liveness_head_right)
            FaceSDKResSettings.setTipsResId(FaceStatusEnum.FaceLivenessActionComplete, R.string.liveness_good)
            FaceSDKResSettings.setTipsResId(FaceStatusEnum.OK, R.string.liveness_good)
            FaceSDKResSettings.setTipsResId(FaceStatusEnum.DetectRemindCodeTimeout, R.string.detect_timeout)
        }

        // 配置人脸检测参数
        private fun setFaceConfig() {
            // 活体动作列表
            val livenessList = ArrayList<LivenessTypeEnum>()
            // Only eye and mouth actions are listed. setLivenessRandom(true) below tells the SDK
            // to randomize the order of these actions.
            livenessList.add(LivenessTypeEnum.Eye)
            livenessList.add(LivenessTypeEnum.Mouth)

            // The singleton's current config object is changed in place and then handed back
            // through setFaceConfig at the end.
            val conf = FaceSDKManager.getInstance().faceConfig
            conf.setMinFaceSize(200)
            conf.setNotFaceValue(0.6f)
            conf.setBlurnessValue(0.7f)
            conf.setBrightnessValue(82f)
            conf.setOcclusionValue(0.5f)
            conf.setHeadPitchValue(8)
            conf.setHeadYawValue(8)
            conf.setEyeClosedValue(0.7f);
            conf.setCacheImageNum(3)
            conf.setLivenessTypeList(livenessList)
            conf.setLivenessRandom(true)
            conf.setSound(true)
            conf.setScale(1.0f);
            conf.setCropHeight(640)
            conf.setSecType(1)
            val faceSDKManager = FaceSDKManager.getInstance()
            faceSDKManager.setFaceConfig(conf)
        }

        // 查询当前用户是否需要人脸核验
        fun requestNeedFaceCheck(riderId: String, baseActivity: Activity, isCheck: Boolean = false, callback: (Boolean)-> Unit) {
            // A new dialog is created on every call. It is dismissed in onsuccess, onFinish and
            // onfailure.
            val loadingDialog = CommonDialogUtil.createLoadingDialog(baseActivity)
            loadingDialog.show()

            // The task is kept in a local so that onFinish and onfailure delete the same instance
            // from the repository.
            val task = NeedFaceCheckTask(riderId)
            val dataSource = TasksRepository.getInstance().buildTask(task)
            val listener = object : KnightOnSubscriberListener<NeedCheckModel>() {
                override fun onsuccess(model: MotherModel<NeedCheckModel>?) {
                    loadingDialog.dismiss()
                    // The callback runs only when errno is 0, and it receives getNeedCheck() from
                    // the payload. For any other errno, this branch calls nothing.
                    if (model != null && model.errno == 0) {
                        callback(model.data.getNeedCheck())
                    }
                }

                override fun onUnusualError(model: MotherModel<NeedCheckModel>?) {
                    // For errno 210001, a tip dialog shows the server errmsg, and the Activity is
                    // finished only after its button is pressed and only if isCheck is set. Any
                    // other code shows errmsg as a toast, or an empty one when model is null, and
                    // finishes at once when isCheck is set. Neither branch invokes the callback.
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
                        ToastHelper.getInstance().showToast( model?.errmsg ?: "")
                        if (isCheck) {
                            baseActivity.finish()
                        }
                    }
                }

                // Dismisses the dialog a second time and removes the task from the repository.
                override fun onFinish() {
                    loadingDialog.dismiss()
                    TasksRepository.getInstance().deleteTask(task)
                }

                // On a transport failure the callback is not invoked. The user sees a toast, and
                // the Activity closes only when isCheck is set.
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
            // Set before activateTask, so it applies from the first listener callback.
            listener.canShowErrmsg(false)
            dataSource.activateTask(listener)
        }

        // 请求上传人脸
        fun requestFaceCheck(authParamsModel: AuthParamsModel, baseActivity: Activity, callback: (Boolean)-> Unit) {
            val loadingDialog = CommonDialogUtil.createLoadingDialog(baseActivity)
            loadingDialog.show()

            // riderId and imgBase64 fall back to empty strings when null. The remaining fields are
            // passed through as they are, nullable values included.
            val task = CheckFeatureTask(
                riderId = (authParamsModel.riderId ?: ""), imgBase64 = (authParamsModel.imgBase64 ?: ""),
                chineseName = authParamsModel.chineseName, idCredit = authParamsModel.idCredit,
                ca = authParamsModel.ca, validity_date = authParamsModel.validityDate,
                idcredit_pic = authParamsModel.idCreditPic, idcredit_pic_back = authParamsModel.idCreditPicBack)
            val dataSource = TasksRepository.getInstance().buildTask(task)
            val listener = object : KnightOnSubscriberListener<Any>() {
                override fun onsuccess(model: MotherModel<Any>?) {
                    loadingDialog.dismiss()
                    // Unlike requestNeedFaceCheck, a non-zero errno here still answers the
                    // callback with false and toasts errmsg.
                    if (model != null && model.errno == 0) {
                        callback(true)
                    } else {
                        callback(false)
                        ToastHelper.getInstance().showToast( model?.errmsg)
                    }
                }

                override fun onUnusualError(model: MotherModel<Any>?) {
                    // For errno 210001, callback(false) is delayed until the dialog button is
                    // pressed. Every other code answers false immediately and toasts errmsg.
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
                        ToastHelper.getInstance().showToast( model?.errmsg)
                    }
                }

                override fun onFinish() {
                    loadingDialog.dismiss()
                    TasksRepository.getInstance().deleteTask(task)
                }

                // The callback gets false before the task is deleted and the toast appears.
                override fun onfailure(e: Throwable?) {
                    loadingDialog.dismiss()
                    callback(false)
                    TasksRepository.getInstance().deleteTask(task)
                    ToastHelper.getInstance().showToast("网络请求失败")
                }

                // Left empty because the loading dialog is already shown before activateTask is
                // called.
                override fun onStart() {
                }

            }

            listener.canShowErrmsg(false)
            dataSource.activateTask(listener)
        }
    }

}
