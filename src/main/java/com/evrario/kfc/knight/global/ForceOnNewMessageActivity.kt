/*
 * Shows a full-screen reminder about a new message that can be left only through its single button
 * or by a matching read event. show starts it from the application context with the two ids as
 * extras. onCreate reads them in init before initView wires the button, which closes the reminder
 * and opens the message detail for that pair of ids. While it is open, a bus event of type
 * ALREAD_MESSAGE whose text equals the stored id closes it without opening anything.
 */
package com.evrario.kfc.knight.global

import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.widget.TextView
import com.evrario.kfc.knight.KFCKnightApplication
import com.evrario.kfc.knight.R
import com.evrario.kfc.knight.base.BaseTitleActivityDelegate
import com.evrario.kfc.knight.base.KnightBaseActivity
import com.evrario.kfc.knight.model.BusMessage
import com.evrario.kfc.knight.model.BussMsgType
import com.evrario.kfc.knight.mycenter.message.MessageDetailActivity
import org.greenrobot.eventbus.Subscribe

class ForceOnNewMessageActivity : KnightBaseActivity<BaseTitleActivityDelegate>() {

    private lateinit var mTvTitle: TextView
    private lateinit var mTvContent: TextView
    private lateinit var mViewSeparateVertical: View
    private lateinit var mBtnCancel: TextView
    private lateinit var mBtnOk: TextView

    override fun createActivityDelegate(): BaseTitleActivityDelegate {
        // The layout is supplied through the delegate rather than setContentView, and the title
        // bar is turned off so only the dialog content shows.
        val activityDelegate = BaseTitleActivityDelegate(this, R.layout.activity_global_newmsg_dialog)

        activityDelegate.setTransparentTitle(false)
        activityDelegate.setShowTitleBar(false)

        return activityDelegate
    }

    private var id: Int? = null
    private var message_id: Int? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        init()
        initView()
    }

    private fun init() {
        // A missing extra yields 0 for either id, not null.
        id = intent.getIntExtra("id", 0)
        message_id = intent.getIntExtra("message_id", 0)
        mTvTitle = findViewById(R.id.title)
        mTvContent = findViewById(R.id.tvContent)
        mViewSeparateVertical = findViewById(R.id.viewSeparateVertical)
        mBtnCancel = findViewById(R.id.btnCancel)
        mBtnOk = findViewById(R.id.btnOk)
    }


    private fun initView() {
        // Only the cancel button is used, and it carries the confirm label; the separator and OK
        // button are hidden further down.
        mTvTitle.visibility = View.GONE
        mTvContent.text = "新消息提醒，点击确定查看"

            mBtnCancel.text = "确定"
            mBtnCancel.setOnClickListener {
                // The reminder is finished before the detail screen is started, so returning from
                // the detail does not come back to it.
                finish()

                if (id != null && message_id != null) {
                    MessageDetailActivity.startActivity(this@ForceOnNewMessageActivity, id!!, message_id!!)
                }
            }
            mViewSeparateVertical.visibility = View.GONE
            mBtnOk.visibility = View.GONE

    }

    @Subscribe
    override fun onEvent(event: BusMessage) {
        super.onEvent(event)
        when (event.mType) {
            BussMsgType.ALREAD_MESSAGE -> {
                // Matching compares text: an id of 42 closes the reminder only when the event
                // message is exactly "42".
                if (id.toString() == event.mMessage) {
                    finish()
                }
            }
            else -> {
            }
        }

    }

    // The back key is swallowed so the reminder cannot be dismissed without confirming
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true
        }

        return super.onKeyDown(keyCode, event)
    }
    companion object {
        /**
         * The start uses the application context, which has no task of its own, so the NEW_TASK
         * flag below is set; this lets callers without an Activity show the reminder.
         */
        fun show(content: CharSequence, id: Int, messageId: Int) {
            val intent = Intent(KFCKnightApplication.getInstance().applicationContext, ForceOnNewMessageActivity::class.java).apply {
                putExtra("content", content)
                putExtra("id", id)
                putExtra("message_id", messageId)
                flags = Intent.FLAG_ACTIVITY_NEW_TASK
            }
            KFCKnightApplication.getInstance().applicationContext.startActivity(intent)
        }
    }
}
