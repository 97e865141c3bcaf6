/*
 * File-level helpers for contacting a customer, plus small time, screen and app-state checks.
 * dialPhone and sendSms open the system dialer or SMS app, preferring a masked number when one is
 * given. callConcealPhone decides where that number comes from. It either uses a main number and
 * extension already on the order model or fetches one with GetConcealPhoneTask, whose result is
 * handed to dialPhone or sendSms. PhoneUtils re-exposes two of these functions as object members.
 */
package com.evrario.kfc.knight.util

import android.annotation.SuppressLint
import android.app.ActivityManager
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Build
import com.evrario.kfc.knight.KFCKnightApplication
import com.evrario.kfc.knight.R
import com.evrario.kfc.knight.model.ConcealPhoneModel
import com.evrario.kfc.knight.model.OrderConcealPhoneModel
import com.evrario.kfc.knight.net.KnightOnSubscriberListener
import com.evrario.kfc.knight.net.MotherModel
import com.evrario.kfc.knight.net.task.GetConcealPhoneTask
import com.pelverix.android.common.http.rx.TasksRepository
import com.pelverix.android.common.ui.dialog.CommonDialogUtil
import com.pelverix.android.common.ui.toast.ToastHelper
import java.text.SimpleDateFormat
import java.util.Date

/**
 * ACTION_DIAL only fills in the dialer; the user still places the call. A null or empty
 * concealPhone falls back to phone. NEW_TASK lets a non-activity context start it, and any failure
 * becomes a toast carrying the error message.
 */
fun dialPhone(context: Context, phone: String, concealPhone: String? = null) {
    var tel = phone
    if (concealPhone != null && concealPhone.isNotEmpty()) {
        tel = concealPhone
    }

    try {
        val intent = Intent(Intent.ACTION_DIAL, Uri.parse("tel:$tel"))
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        context.startActivity(intent)
    } catch (e: Throwable) {
        ToastHelper.getInstance().showToast("拨号失败：" + e.message)
    }
}

/**
 *#### 拨打带有分机号的电话
 *@param isCall true：拨打电话 false:发短信
 */
fun callConcealPhone(context: Context, ordermodel: OrderConcealPhoneModel, isCall: Boolean) {
    // On this path only calls are handled: when isCall is false nothing happens at all.
    if (ordermodel.useExteriorConcealPhone) {

        if (isCall){
            // With no extension the main number is dialed at once; otherwise the user first
            // confirms a dialog that shows the extension to key in after connecting.
            if (ordermodel.userConcealPhoneExtend.isNullOrEmpty()) {
                dialPhone(context, ordermodel.userConcealPhoneMain.toString())
            } else {
                CommonDialogUtil.createConfirmDialog(context, "接通后请输入分机号: ${ordermodel.userConcealPhoneExtend}", "拨打", R.color.red, "取消",
                        object : DialogInterface.OnClickListener {
                            override fun onClick(di: DialogInterface, i: Int) {
                                dialPhone(context, ordermodel.userConcealPhoneMain.toString())
                                di.dismiss()
                            }
                        }, DismissClickListener
                ).show()
            }
        }

    } else {

        // The task is removed from TasksRepository in both onfailure and onFinish.
        var task = GetConcealPhoneTask(ordermodel)
        TasksRepository.getInstance().buildTask(task)
                .activateTask(object : KnightOnSubscriberListener<ConcealPhoneModel>() {
                    override fun onfailure(e: Throwable?) {
                        ToastHelper.getInstance().showIconToast(R.drawable.toast_icon_failed_xxhdpi, "请求失败")
                        TasksRepository.getInstance().deleteTask(task)
                    }

                    override fun onFinish() {
                        TasksRepository.getInstance().deleteTask(task)
                    }

                    override fun onStart() {
                    }

                    override fun onsuccess(model: MotherModel<ConcealPhoneModel>?) {
                        // A missing model, data or user_conceal_phone does nothing. Otherwise the
                        // returned number replaces user_phone, unless it is empty.
                        model?.data?.user_conceal_phone?.apply {
                            if (isCall){
                                dialPhone(context,ordermodel.user_phone,this)
                            }else {
                                sendSms(context,ordermodel.user_phone,this)
                            }
                        }
                    }

                })
    }
}
fun sendSms(context: Context, phone: String, concealPhone: String?){
    var tel = phone
    if (concealPhone != null && concealPhone.isNotEmpty()) {
        tel = concealPhone
    }

    try {
        val intent = Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:$tel"))
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        context.startActivity(intent)
    } catch (e: Throwable) {
        ToastHelper.getInstance().showToast("发送短信失败：" + e.message)
    }
}

// 将秒数据转化为“HH:mm”类型的系统时间
@SuppressLint("SimpleDateFormat")
fun formatTimeStamp(secondTimeStampStr: String): String {
    val dateFormat = SimpleDateFormat.getDateInstance()
    var timeStamp: String
    val format: SimpleDateFormat = SimpleDateFormat("HH:mm")
    try {
        // Input is seconds since the epoch, scaled to milliseconds for Date, e.g. "3600" becomes
        // 3,600,000 ms, printed in the device's default time zone. A non-numeric string throws
        // inside the try and yields "".
        val data_ = java.lang.Long.valueOf(secondTimeStampStr)!! * 1000
        timeStamp = format.format(Date(data_))
    } catch (e: Exception) {
        timeStamp = ""
    }

    return timeStamp
}

fun dpToPx(context: Context, dp: Float): Int {
    val scale = context.resources.displayMetrics.density
    // Adding 0.5 before truncating rounds to the nearest pixel: 10dp at density 2.75 gives 27.5 +
    // 0.5 = 28.
    return (dp * scale + 0.5f).toInt()
}

/**
 * 判断当前网络是否可用, 包含3g和wifi
 *
 * @param context
 * @return true or false
 */
fun isNetworkConnected(context: Context): Boolean {
    val cm = context
            .getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    // A null activeNetworkInfo, meaning no active network, counts as disconnected.
    val ni = cm.activeNetworkInfo
    return ni != null && ni.isConnected
}

fun isAppInBackground(): Boolean {

    // Starts as background; only a match below clears it.
    var isInBackground = true

    val am = KFCKnightApplication.getInstance().mContext.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager

    // Above KITKAT_WATCH the app is foreground when any foreground-importance process lists this
    // package.
    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH) {
        val runningProcesses = am.runningAppProcesses
        // runningAppProcesses can be null on some devices; that is treated as background.
        for (processInfo in runningProcesses.orEmpty()) {
            if (processInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                for (activeProcess in processInfo.pkgList) {
                    if (activeProcess == KFCKnightApplication.getInstance().mContext.packageName) {
                        isInBackground = false
                    }
                }
            }
        }
    } else {
        // Older devices compare the package of the top activity in the most recent task.
        val taskInfo = am.getRunningTasks(1)
        val componentInfo = taskInfo[0].topActivity
        if (componentInfo?.packageName == KFCKnightApplication.getInstance().mContext.packageName) {
            isInBackground = false
        }
    }

    return isInBackground
}

/**
 * Kotlin callers that name PhoneUtils reach these file-level functions through this object.
 */
object PhoneUtils {
    fun dpToPx(context: Context, dp: Float): Int = com.evrario.kfc.knight.util.dpToPx(context, dp)

    fun isAppInBackground(): Boolean = com.evrario.kfc.knight.util.isAppInBackground()
}
