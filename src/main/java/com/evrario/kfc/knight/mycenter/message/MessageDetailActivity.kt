/*
 * Shows the detail of one message. onCreate reads the "id" and "message_id" string extras, binds
 * the views and sets up the error view, then calls requestMessageDetail, which runs
 * MessageDetailTask through TasksRepository. On success it broadcasts ALREAD_MESSAGE with the
 * message id and builds an HTML page in the WebView. On failure, or when the response has no data,
 * it hides the WebView and sets netState to 2. Tapping the error view posts REFRESH_MESSAGE_DETAIL
 * on the bus, and onEvent answers it by running the same request again, so the views must be bound
 * before any request runs.
 */
package com.evrario.kfc.knight.mycenter.message

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.FrameLayout

import com.evrario.kfc.knight.R
import com.evrario.kfc.knight.base.BaseTitleActivityDelegate
import com.evrario.kfc.knight.base.KnightBaseActivity
import com.evrario.kfc.knight.managers.BusMessageManager
import com.evrario.kfc.knight.model.BusMessage
import com.evrario.kfc.knight.model.BussMsgType
import com.evrario.kfc.knight.model.MessageDetailModel
import com.evrario.kfc.knight.net.KnightOnSubscriberListener
import com.evrario.kfc.knight.net.MotherModel
import com.evrario.kfc.knight.net.task.MessageDetailTask
import com.pelverix.android.common.http.rx.TasksRepository
import com.pelverix.android.common.ui.widget.netstateview.NetStateView

import org.greenrobot.eventbus.Subscribe

import java.text.SimpleDateFormat
import java.util.Date

/**
 * [MessageDetailActivity.kt] 消息详情页面
 * @input intent.getStringExtra("id", "消息id")
 * @input intent.getStringExtra("message_id", "消息message_id")
 */
class MessageDetailActivity : KnightBaseActivity<BaseTitleActivityDelegate>() {

    companion object {
        // 创建方法
        fun startActivity(context: Context, id: Int, messageId: Int) {
            // Both ids are stored as strings because onCreate reads them back with getStringExtra,
            // so the extra types must match. FLAG_ACTIVITY_NEW_TASK lets the caller pass a
            // non-Activity context.
            val intent = Intent(context, MessageDetailActivity::class.java)
            intent.putExtra("id", id.toString())
            intent.putExtra("message_id", messageId.toString())
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            context.startActivity(intent)
        }
    }

    override fun createActivityDelegate(): BaseTitleActivityDelegate {
        return BaseTitleActivityDelegate(this, R.layout.activity_message_detail).apply {
            setTransparentTitle(false)
            setShowTitleBar(true)
        }
    }

    /**
     * The error layout is set on netStateMsgView, and contentFl is set as its inner view in
     * onCreate.
     */
    private lateinit var netStateMsgView: NetStateView
    private lateinit var contentFl: FrameLayout

    // 消息id
    private var id: String? = null
    // 消息message_id
    private var message_id: String? = null
    private lateinit var mWebView: WebView

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mDelegate.setTitle("消息详情")
        id = intent.getStringExtra("id")
        message_id = intent.getStringExtra("message_id")
        mWebView = findViewById(R.id.mWebView)
        // 网络状态
        netStateMsgView  = findViewById(R.id.netStateMsgView)
        contentFl = findViewById(R.id.contentFl)
        netStateMsgView.apply {
            setInnerView(contentFl)
            // The content stays hidden at first, and only the WebView is made visible again, once
            // data arrives.
            contentFl.visibility = View.INVISIBLE
            getmInnerView().visibility = View.GONE
            // 设置网络错误界面
            val errorView = View.inflate(this@MessageDetailActivity, R.layout.layout_kfn_common_error, null)
            // 点击错误界面刷新
            errorView.setOnClickListener {
                // The retry does not call requestMessageDetail directly; the bus message reaches
                // onEvent below, which does.
                BusMessageManager.getInstance().notify(BussMsgType.REFRESH_MESSAGE_DETAIL)
            }
            customizeErrorView(errorView)
        }
        requestMessageDetail()
    }

    override fun onResume() {
        super.onResume()
    }
    override fun onDestroy() {
        super.onDestroy()
    }
    /*
     * 总线消息
     * */
    @Subscribe
    override fun onEvent(event: BusMessage) {
        super.onEvent(event)
        when(event.mType) {
            BussMsgType.REFRESH_MESSAGE_DETAIL -> {
                requestMessageDetail()
            }
            else -> {}
        }
    }

    // 请求消息详情
    private fun requestMessageDetail() {
        // If either extra is missing, no request is sent and the screen stays as onCreate left it.
        val id = id ?: return
        val message_id = message_id ?: return
        val mTask :   MessageDetailTask = MessageDetailTask(id, message_id)
        TasksRepository.getInstance().buildTask(mTask)
                .activateTask(object : KnightOnSubscriberListener<MessageDetailModel>() {
                    override fun onStart() {
                    }

                    override fun onFinish() {
                        mDelegate.dismissLoadingDialog()
                        // The task is removed from the repository when it finishes; onfailure
                        // removes it as well.
                        TasksRepository.getInstance().deleteTask(mTask)
                    }

                    override fun onsuccess(bean: MotherModel<MessageDetailModel>?) {
                        mDelegate.dismissLoadingDialog()
                        // netState is set to 1 first and changed to 2 when the response holds no
                        // data, the same value that onfailure uses.
                        netStateMsgView.netState = 1
                        val messageModel = bean?.data
                        messageModel ?: let {
                            mWebView.visibility = View.GONE
                            netStateMsgView.netState = 2
                            return
                        }
                        // The id is sent as a string so that other screens can mark this message
                        // as read.
                        BusMessageManager.getInstance().notifyMsg(BussMsgType.ALREAD_MESSAGE, messageModel?.id.toString())
                        initWebView(messageModel!!)
                    }

                    override fun onfailure(e: Throwable?) {
                        mDelegate.dismissLoadingDialog()
                        mWebView.visibility = View.GONE
                        netStateMsgView.netState = 2
                        TasksRepository.getInstance().deleteTask(mTask)
                    }

                })
    }


    /**
     * The argument is in seconds, which is why it is multiplied by 1000. Both instants go through
     * a yyyy-MM-dd format/parse round trip, which cuts them to local midnight, so days counts
     * calendar days. For example, a message pushed today at 08:30 gives days 0 and shows "08:30",
     * yesterday gives "昨日", and three days ago gives a date such as 2020-01-05. A future timestamp
     * gives a negative value and also shows HH:mm.
     */
    private fun getTimeString(long: Long): String {
        val timeformat = SimpleDateFormat("HH:mm")
        val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd")
        val format = SimpleDateFormat("yyyy-MM-dd")
        val time1 = format.parse(format.format(Date(long * 1000))).time
        //当前时间
        val time2 = format.parse(format.format(Date(System.currentTimeMillis()))).time
        // 1000*3600*24 = 86,400,000 fits in an Int, and the Long difference is divided before the
        // result is converted to Int.
        val days = ((time2 - time1) / (1000 * 3600 * 24)).toInt()
        return if(days < 1) {
            timeformat.format(Date(long * 1000))
        } else if(days == 1) {
            "昨日"
        }else {
            simpleDateFormat.format(Date(long * 1000))
        }
    }

    /**
     * This is called only from onsuccess with non-null data, and it makes the WebView visible
     * again after an earlier failure hid it.
     */
    private fun initWebView(messageModel: MessageDetailModel) {
        mWebView.visibility = View.VISIBLE
        var webSettings: WebSettings? = null
        webSettings = mWebView.settings
        webSettings!!.setJavaScriptEnabled(true)
         webSettings.setAllowFileAccess(true);
         webSettings.setBuiltInZoomControls(false);
        webSettings.setSupportZoom(false);
        webSettings.setDisplayZoomControls(false);
        webSettings.setDomStorageEnabled(true);
        webSettings.setDatabaseEnabled(true);
        webSettings.setBlockNetworkImage(false);
        // 调整图片至适合webview的大小
        webSettings.setUseWideViewPort(true);
        // 缩放至屏幕的大小
        webSettings.setLoadWithOverviewMode(true);
        // mixedContentMode exists only from API 21 (LOLLIPOP), so the call is guarded.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSettings.mixedContentMode = WebSettings.MIXED_CONTENT_ALWAYS_ALLOW;
        }
        // 设置WebViewClient类
        mWebView.setWebViewClient(MyWebViewClient())
        // The title and publisher are escaped through htmlText, and the push time is formatted by
        // getTimeString. message_content is inserted as-is, so its HTML tags render. The img
        // max-width rule keeps images inside the screen width.
        val webdata ="\n" +
                "            <head>\n" +
                "                <meta name='viewport' content='width=device-width,minimum-scale=1,maximum-scale=1,user-scalable=no'>\n" +
                "                <meta charset='UTF-8'><title>Title</title>\n" +
                "             </head>\n" +
                "             <style>\n" +
                "                img {\n" +
                "                    max-width: 100%;\n" +
                "                }\n" +
                "             </style>\n" +
                "            <body style='padding: 15px; margin: 0;'>\n" +
                "                <div style='font-size: 24px; color:#000; font-weight: bold;'>${htmlText(messageModel.message_title)}</div>\n" +
                "                <div style='font-size: 16px; margin-top: 10px;'>\n" +
                "                    <span style='color: #000;'>${htmlText(messageModel.message_publishers)}</span>\n" +
                "                    <span style='color: #999;margin-left: 10px;'>${messageModel.push_time?.let { getTimeString(it.toLong()) }}</span>\n" +
                "                </div>\n" +
                "                <div>\n" +
                "                     ${messageModel.message_content}\n" +
                "                </div>\n" +
                "                </body>";
        // There is no base URL, so the page is decoded as UTF-8 HTML with no page origin of its
        // own.
        mWebView.loadDataWithBaseURL(null, webdata, "text/html", "UTF-8", null)
    }

    /**
     * TextUtils.htmlEncode escapes <, >, &, and quotes, so the title and publisher show as text
     * and are not parsed as markup.
     */
    private fun htmlText(value: Any?): String {
        return TextUtils.htmlEncode(value.toString())
    }

}
