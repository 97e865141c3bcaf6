/*
 * Receives JPush broadcasts and branches on the intent action string. Every intent is first logged
 * together with its extras, formatted by printBundle. The registration, notification-received,
 * rich-push and connection actions are only logged. Custom messages are parsed as MessageModel
 * JSON in processCustomMessage and forwarded to NewMessageManager when ext.type matches a listed
 * push code. Opened notifications whose EXTRA JSON has type "4001" start MessageDetailActivity.
 * Exceptions anywhere in onReceive, including those from the !! assertions, reach an empty catch,
 * so handling stops with no further output.
 */
package com.evrario.kfc.knight.jpush

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import com.google.gson.Gson
import com.evrario.kfc.knight.managers.NewMessageManager
import com.evrario.kfc.knight.model.MessageModel
import com.evrario.kfc.knight.mycenter.message.MessageDetailActivity
import org.json.JSONException
import org.json.JSONObject

/**
 * 自定义接收器
 */
class JPushBroadcastReciever : BroadcastReceiver() {
    /**
     * Log tag used by every Logger call in this receiver.
     */
    private val TAG = "JIGUANG-Example"

    override fun onReceive(context: Context, intent: Intent) {
        try {
            val bundle = intent.extras
            // bundle!! throws for an intent without extras, so such an intent reaches the empty
            // catch before any branch runs.
            Logger.d(TAG, "[MyReceiver] onReceive - " + intent.action + ", extras: " + printBundle(bundle!!))
            if ("cn.jpush.android.intent.REGISTRATION" == intent.action) {
                //Registration  Id
                val id = bundle!!.getString("cn.jpush.android.REGISTRATION_ID")

                // id!! throws when the registration ID is absent, but only this log line is
                // skipped.
                Logger.d(TAG, "[MyReceiver] 接收Registration Id : ${id!!}")
            } else if ("cn.jpush.android.intent.MESSAGE_RECEIVED" == intent.action) {
                //自定义消息
                Logger.d(TAG, "[MyReceiver] 接收到推送下来的自定义消息: "+bundle!!.getString("cn.jpush.android.MESSAGE")!!)
                // Reached only when the MESSAGE string is present, because the log line above
                // asserts that it is non-null.
                processCustomMessage(context, bundle)
            } else if ("cn.jpush.android.intent.NOTIFICATION_RECEIVED" == intent.action) {
                Logger.d(TAG, "[MyReceiver] 接收到推送下来的通知")

                // getInt returns 0 when the notification ID key is absent.
                val notifactionId = bundle!!.getInt("cn.jpush.android.NOTIFICATION_ID")

                Logger.d(TAG, "[MyReceiver] 接收到推送下来的通知的ID: $notifactionId")
            } else if ("cn.jpush.android.intent.NOTIFICATION_OPENED" == intent.action) {
                Logger.d(TAG, "[MyReceiver] 用户点击打开了通知")
                // The EXTRA string must parse as a JSON object; a null or malformed value makes
                // JSONObject throw, and the outer catch ends handling.
                val mJson = JSONObject(bundle!!.getString("cn.jpush.android.EXTRA"))
                // getString and getInt throw when a key is missing, so a type "4001" payload must
                // carry both message_id and id as integers to open the detail screen.
                if("4001" == mJson.getString("type")){
                    val msgId = mJson.getInt("message_id")
                    val id = mJson.getInt("id")
                    // The arguments go in the order id, then message_id.
                    MessageDetailActivity.startActivity(context, id, msgId)
                }
            } else if ("cn.jpush.android.intent.ACTION_RICHPUSH_CALLBACK" == intent.action) {
                Logger.d(TAG, "[MyReceiver] 用户收到到RICH PUSH CALLBACK: " + bundle!!.getString("cn.jpush.android.EXTRA")!!)

            } else if ("cn.jpush.android.intent.CONNECTION" == intent.action) {
                // Defaults to false when the connection extra is absent.
                val connected = intent.getBooleanExtra("cn.jpush.android.CONNECTION_CHANGE", false)
                Logger.w(TAG, "[MyReceiver]" + intent.action + " connected state change to " + connected)
            } else {
                Logger.d(TAG, "[MyReceiver] Unhandled intent - " + intent.action!!)
            }
        } catch (e: Exception) {

        }

    }

    // 打印所有的 intent extra 数据
    private fun printBundle(bundle: Bundle): String {
        val sb = StringBuilder()
        // Each key is formatted by its known type: NOTIFICATION_ID as an int, CONNECTION_CHANGE as
        // a boolean, EXTRA expanded per JSON field, and all other keys read as strings.
        for (key in bundle.keySet()) {
            if (key == "cn.jpush.android.NOTIFICATION_ID") {
                sb.append("\nkey:" + key + ", value:" + bundle.getInt(key))
            } else if (key == "cn.jpush.android.CONNECTION_CHANGE") {
                sb.append("\nkey:" + key + ", value:" + bundle.getBoolean(key))
            } else if (key == "cn.jpush.android.EXTRA") {
                // An absent or empty EXTRA is logged and skipped, so it adds no line to the
                // output.
                if (TextUtils.isEmpty(bundle.getString("cn.jpush.android.EXTRA"))) {
                    Logger.i(TAG, "This message has no Extra data")
                    continue
                }

                try {
                    val json = JSONObject(bundle.getString("cn.jpush.android.EXTRA"))
                    val it = json.keys()

                    while (it.hasNext()) {
                        val myKey = it.next()
                        // Example: EXTRA {"type":"4001","id":7} adds two lines,
                        // "key:cn.jpush.android.EXTRA, value: [type - 4001]" and the same line
                        // ending "[id - 7]"; optString renders numbers as text.
                        sb.append("\nkey:" + key + ", value: [" +
                                myKey + " - " + json.optString(myKey) + "]")
                    }
                } catch (e: JSONException) {
                    // A parse failure only logs, and any lines already appended stay in the
                    // result.
                    Logger.e(TAG, "Get message extra JSON error!")
                }

            } else {
                sb.append("\nkey:" + key + ", value:" + bundle.getString(key))
            }
        }
        return sb.toString()
    }

    // 将已知类型的自定义消息交给 NewMessageManager 处理
    private fun processCustomMessage(context: Context, bundle: Bundle) {
        val msg = bundle.getString("cn.jpush.android.MESSAGE")
        // Gson returns null for null input, which is why the result is checked before use.
        val model = Gson().fromJson(msg, MessageModel::class.java)
        if (null != model) {
            if (null != model.ext) {
                val pushMsgType = model.ext!!.type
                when (pushMsgType) {
                    // Only these nine type codes are forwarded; any other type is ignored without
                    // logging.
                    NewMessageManager.PushMsgType.NEW_ORDER.code, NewMessageManager.PushMsgType.CANCEL_ORDER.code, NewMessageManager.PushMsgType.RECALL_ORDER.code, NewMessageManager.PushMsgType.SHOP_DELAY.code, NewMessageManager.PushMsgType.SHOP_STOP.code, NewMessageManager.PushMsgType.FORCE_ONDUTY.code, NewMessageManager.PushMsgType.FORCE_LITTER.code, NewMessageManager.PushMsgType.FORCE_OFFDUTY.code, NewMessageManager.PushMsgType.SEND_QUICKLY.code -> NewMessageManager.getInstance().handlePushMsg(model)
                }
            }
        }
    }
}
