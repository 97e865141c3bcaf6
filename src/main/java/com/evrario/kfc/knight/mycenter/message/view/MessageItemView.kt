/*
 * Shows one message row with a title, a read-state color and a relative time, inside a SwipeLayout
 * whose revealed button deletes the message. setData must run before any tap works, since it binds
 * both click listeners to the given model. Tapping the row marks the model read and opens
 * MessageDetailActivity. The delete button sends a MessageDeleteTask and, on success, broadcasts
 * the id through BusMessageManager so the list can drop it.
 */
package com.evrario.kfc.knight.mycenter.message.view

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.daimajia.swipe.SwipeLayout
import com.evrario.kfc.knight.R
import com.evrario.kfc.knight.managers.BusMessageManager
import com.evrario.kfc.knight.model.BussMsgType
import com.evrario.kfc.knight.model.MessageItemModel
import com.evrario.kfc.knight.mycenter.message.MessageDetailActivity
import com.evrario.kfc.knight.net.KnightOnSubscriberListener
import com.evrario.kfc.knight.net.MotherModel
import com.evrario.kfc.knight.net.task.MessageDeleteTask
import com.pelverix.android.common.http.rx.TasksRepository
import java.text.SimpleDateFormat
import java.util.Date

/**
 * 消息列表中可侧滑删除的单条消息
 */
class MessageItemView : LinearLayout {
    private lateinit var mTvTitle: TextView
    private lateinit var mTvTime: TextView
    private lateinit var bottom_delete: Button
    private lateinit var swipeLayout: SwipeLayout
    private lateinit var message_item: RelativeLayout

    constructor(context: Context) :this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init()
    }


    /**
     * Inflates the layout into this view and caches its children. The lateinit fields are only
     * usable after this runs, which both constructors ensure. The swipe listener only logs.
     */
    private fun init() {
        View.inflate(context, R.layout.view_message_item, this)
        mTvTitle = findViewById(R.id.tvMessageTitle)
        mTvTime = findViewById(R.id.tvMessageTime)
        bottom_delete = findViewById(R.id.bottom_delete)
        swipeLayout = findViewById(R.id.swiper_layout)
        message_item = findViewById(R.id.message_item)

        swipeLayout.addSwipeListener(object : SwipeLayout.SwipeListener {
            override fun onClose(layout: SwipeLayout) {
                Log.d("devuser", "onClose: ")
            }

            override fun onUpdate(layout: SwipeLayout, leftOffset: Int, topOffset: Int) {
                Log.d("devuser", "onUpdate: ")
            }

            override fun onStartOpen(layout: SwipeLayout) {
                Log.d("devuser", "onStartOpen: ")
            }

            override fun onOpen(layout: SwipeLayout) {
                Log.d("devuser", "onOpen: $layout")

            }

            override fun onStartClose(layout: SwipeLayout) {
                Log.d("devuser", "onStartClose: ")

            }

            override fun onHandRelease(layout: SwipeLayout, xVelocity: Float, yVelocity: Float) {
                Log.d("devuser", "onHandRelease: ")

            }
        })
    }

    fun setData(data: MessageItemModel) {
        // An id of -1 hides the swipe row and returns before any text or listener is bound.
        if (data.id == -1) {
            swipeLayout.setVisibility(View.GONE)
            return
        }

        // A null read_status, or any value other than "0", counts as read and gets the grey title.
        if ("0".equals(data.read_status)) {
            mTvTitle.setTextColor(resources.getColor(R.color.black_000000))
        } else {
            mTvTitle.setTextColor(resources.getColor(R.color.gray_cccccc))
        }
        mTvTitle.setText(data.message_title)
        // A null push_time leaves the time text empty.
        mTvTime.setText(data.push_time?.let { getTimeString(it.toLong()) })
        message_item.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val id = data.id
                val messageId = data.message_id
                // The model is flagged read before navigating, but the title keeps its color until
                // setData runs again.
                if (id != null && messageId != null) {
                    data.read_status = "1"
                    MessageDetailActivity.startActivity(context, id, messageId)
                }
            }

        })
        bottom_delete.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
               deleteMsg(data)
            }
        })

    }

   private fun deleteMsg(data: MessageItemModel){
        // Without an id no request is sent.
        data.id ?: return
        val task = MessageDeleteTask(data.id.toString())
        TasksRepository.getInstance()
                .buildTask(task)
                .activateTask(object : KnightOnSubscriberListener<Boolean>() {
                    override fun onStart() {

                    }

                    override fun onFinish() {
                        TasksRepository.getInstance().deleteTask(task)
                    }

                    // The delete notice goes out on any success callback, whatever the Boolean
                    // payload holds.
                    override fun onsuccess(o: MotherModel<Boolean>?) {

                        Log.d("TAG", "onsuccess: $o")
                        //通知列表移除已删除的消息
                        BusMessageManager.getInstance().notifyMsg(BussMsgType.DELETE_MESSAGE, data.id.toString())

                        TasksRepository.getInstance().deleteTask(task);

                    }

                    // On failure nothing tells the user or the list, and the row stays.
                    override fun onfailure(e: Throwable?) {
                        TasksRepository.getInstance().deleteTask(task)
                    }

                })
    }

    /**
     * time is in seconds. Both stamps are cut to local midnight by formatting and reparsing
     * yyyy-MM-dd, so day counts calendar days. A message at 23:50 yesterday, read at 00:10, gives
     * 86 400 000 / 86 400 000 = 1 and the 昨日 label. One from earlier today gives 0 and HH:mm, and
     * older ones give the date. A future stamp yields a negative day and is also shown as HH:mm.
     */
    @SuppressLint("SimpleDateFormat")
    private fun getTimeString(time: Long): String {
        val sdf = SimpleDateFormat("HH:mm")
        val sdf2 = SimpleDateFormat("yyyy-MM-dd")
        val sdf3 = SimpleDateFormat("yyyy-MM-dd")
        var timeStr: String? = null
        val date = sdf3.parse(sdf3.format(Date(time * 1000)))
        val ldate = date.time

        val date2 = sdf3.parse(sdf3.format(Date(System.currentTimeMillis())))
        val ldate2 = date2.time

        val day = ((ldate2 - ldate) / (1000 * 60 * 60 * 24)).toInt()

        if (day < 1) {
            timeStr = sdf.format(Date(time * 1000))
        } else if (day == 1) {
            timeStr = "昨日"
        } else {
            timeStr = sdf2.format(Date(time * 1000))
        }
        return timeStr.toString()
    }
}
