/*
 * Fetches new push messages from the server, drops those already seen, and turns the rest into
 * sounds, forced screens and an order-list refresh. Messages are pulled either by the poll that
 * startPolling registers or by handlePushMsg when a push names a message not yet cached; both
 * paths call pullNewMessage. Seen messages are keyed by type and mid in a deque trimmed to the 100
 * newest keys. The post_back value from each non-empty reply is sent with the next request.
 * handleMsg dispatches by PushMsgType code and then either updates or rechecks the order list.
 */
package com.evrario.kfc.knight.managers

import com.evrario.kfc.knight.global.ForceOnDutyActivity
import com.evrario.kfc.knight.global.ForceOnNewMessageActivity
import com.evrario.kfc.knight.global.ForceOtherActivity
import com.evrario.kfc.knight.model.MessageModel
import com.evrario.kfc.knight.model.PushDataModel
import com.evrario.kfc.knight.net.KnightOnSubscriberListener
import com.evrario.kfc.knight.net.MotherModel
import com.evrario.kfc.knight.net.task.PullNewMessageTask
import com.pelverix.android.common.http.rx.TasksRepository
import com.pelverix.android.common.polling.OnPollingListener
import com.pelverix.android.common.polling.PollingHelper
import org.json.JSONObject
import java.util.concurrent.LinkedBlockingDeque

/**
 * 推送消息
 */
class NewMessageManager private constructor() {

    /**
     * Cursor sent with each pull; it starts empty and changes only when a reply holds at least one
     * message.
     */
    private var postBack: String? = ""

    /**
     * Keys of seen messages in arrival order, so removeFirst drops the oldest.
     */
    private var mCache = LinkedBlockingDeque<String>()

    //查询新消息的轮询
    fun startPolling() {
        // Clears any poll under id 1002 before starting a new one with the same id.
        stopPolling()
        PollingHelper.getInstance().startPolling(1002, "", object : OnPollingListener {
            override fun onPolling(index: Int, s: String?) {
                pullNewMessage()
            }
        }, 0L, 30000L)
    }

    fun stopPolling() {
        PollingHelper.getInstance().stopPolling(1002)
    }

    /**
     * A push only triggers a fetch; its own content is not dispatched. A push whose key is already
     * cached causes no network call.
     */
    fun handlePushMsg(message: MessageModel) {
        val token: String = getMsgToken(message)
        if (mCache.contains(token)) {
            return
        }
        pullNewMessage()
    }

    fun pullNewMessage() {
        val task = PullNewMessageTask(postBack)
        TasksRepository.getInstance().buildTask(task)
                .activateTask(object : KnightOnSubscriberListener<PushDataModel>() {
                    override fun onsuccess(model: MotherModel<PushDataModel>?) {

                        // The block is skipped if any link in the chain is null. An empty list
                        // still reaches handleMsg, which then only runs checkLocalOrders.
                        model?.data?.message?.list?.let { list ->
                            if (list.isNotEmpty()) {
                                postBack = model.data?.message?.post_back
                                val original = arrayListOf<MessageModel>()
                                // Seen items are gathered for removal and new keys are appended. A
                                // message repeated within one reply is kept once, because its key
                                // is cached at its first occurrence.
                                list.forEach { item ->
                                    val msgToken = getMsgToken(item)
                                    if (mCache.contains(msgToken)) {
                                        original.add(item)
                                    } else {
                                        mCache.add(msgToken)
                                    }
                                }
                                // Trims to the newest MAX_SIZE keys. Example: 97 cached plus 5 new
                                // gives 102, so over is 2 and the two oldest keys are removed.
                                if (mCache.size > MAX_SIZE) {
                                    var over: Int = mCache.size - MAX_SIZE
                                    while (over-- > 0) {
                                        mCache.removeFirst()
                                    }
                                }
                                // Mutates the reply list in place so only new messages are
                                // dispatched.
                                list.removeAll(original)
                            }
                            handleMsg(list)
                        }
                    }

                    override fun onfailure(e: Throwable?) {
                        // The task is deleted on failure and again on finish.
                        TasksRepository.getInstance().deleteTask(task)
                    }

                    override fun onStart() {
                    }

                    override fun onFinish() {
                        TasksRepository.getInstance().deleteTask(task)
                    }
                }.apply { this.canShowErrmsg(false) })
    }

    private fun getMsgToken(item: MessageModel): String {
        // Joins type and mid with "@", for example type 2001 and mid 55 give "2001@55".
        return "${item.ext.type}@${item.ext.mid}"
    }

    /**
     * Two passes. The first decides whether any new, cancelled or recalled order requires a full
     * update; the second runs each message's handler. The order list is touched once, after all
     * handlers.
     */
    private fun handleMsg(list: ArrayList<MessageModel>) {
        var needUpdateOrderList = false
        list.forEach {
            val type = it.ext.type
            if (type == PushMsgType.NEW_ORDER.code ||
                    type == PushMsgType.CANCEL_ORDER.code ||
                    type == PushMsgType.RECALL_ORDER.code) {
                needUpdateOrderList = true
            }
        }
        list.forEach {
            val type = it.ext.type
            if (type == PushMsgType.NEW_ORDER.code) {
                handleNewMsg(it)
            } else if (type == PushMsgType.CANCEL_ORDER.code) {
                handleCancelOrder(it)
            } else if (type == PushMsgType.RECALL_ORDER.code) {
                handleRecallOrder(it)
            } else if (type == PushMsgType.SHOP_DELAY.code) {
                handleShopDelay(it)
            } else if (type == PushMsgType.SHOP_STOP.code) {
                handleShopStop(it)
            } else if (type == PushMsgType.FORCE_ONDUTY.code) {
                handleForceOnDuty(it)
            } else if (type == PushMsgType.FORCE_LITTER.code) {
                handleForceLitter(it)
            } else if (type == PushMsgType.FORCE_OFFDUTY.code) {
                handleForceOffDuty(it)
            } else if (type == PushMsgType.SEND_QUICKLY.code) {
                handleSendQuickly(it)
            } else if (type == PushMsgType.LEAVE_SHOP.code) {
                handleLeaveShop(it)
            } else if (type == PushMsgType.NEW_MESSAGE.code) {
                handleForceNewMessage(it)
            }
        }
        if (needUpdateOrderList) {
            OrderListManager.getInstance().updateOrderList()
        } else {
            OrderListManager.getInstance().checkLocalOrders()
        }
    }

    private fun handleNewMsg(message: MessageModel) {
        SoundManager.getInstance().playNewOrderSound();
    }

    private fun handleCancelOrder(message: MessageModel) {
    }

    private fun handleRecallOrder(message: MessageModel) {
    }

    private fun handleShopDelay(message: MessageModel) {
        SoundManager.getInstance().playShopDelaySound();
    }

    private fun handleShopStop(message: MessageModel) {
        SoundManager.getInstance().playShopStopSound();
    }

    private fun handleForceOnDuty(message: MessageModel) {
        message.extra?.let {
            // org.json's getString throws when shop_id is absent, so the screen opens only when
            // extra is a JSON object with a shop_id.
            val shopId = JSONObject(it).getString("shop_id") ?: return
            it?.let {
                ForceOnDutyActivity.show(message.content, shopId)
            }
        }
    }

    private fun handleForceLitter(message: MessageModel) {
        // Shows a fixed text with the message title as the second argument; nothing is shown when
        // the title is null.
        message.title?.let { it ->
            ForceOtherActivity.show("您被小休", it, true)
        }
    }

    private fun handleForceOffDuty(message: MessageModel) {
        message.title?.let { it ->
            ForceOtherActivity.show("您被离岗", it, true)
        }
    }

    private fun handleSendQuickly(message: MessageModel) {
        message.title?.let { it ->
            ForceOtherActivity.show("您第一单取餐10分钟未开始配送，请尽快配送", it, true)
        }
    }

    /**
     * The sound depends on whether the rider is a ShangQuan rider; the screen appears only when
     * the content is non-empty.
     */
    private fun handleLeaveShop(message: MessageModel) {
        if (RiderManager.getInstance().isShangQuanRider()) {
            SoundManager.getInstance().playLeaveShopSoundSQ()
        } else {
            SoundManager.getInstance().playLeaveShopSound()
        }
        if (message.content.isNotEmpty()) {
            ForceOtherActivity.show(message.content, message.title, true)
        }
    }

    private fun handleForceNewMessage(message: MessageModel) {
        message.ext?.run {
            // Passes the ext id and message_id along with the content to the new-message screen.
            ForceOnNewMessageActivity.show(message.content, this.id, this.message_id)
        }
    }

    /**
     * Codes are matched against ext.type in handleMsg; a type not listed here is ignored there.
     */
    enum class PushMsgType(var code: Int) {
        NEW_ORDER(2001), //new order
        CANCEL_ORDER(2002), //cancel
        RECALL_ORDER(2003),
        SHOP_DELAY(2011),
        SHOP_STOP(2012),
        FORCE_ONDUTY(2013),
        FORCE_LITTER(2014),
        FORCE_OFFDUTY(2015),
        SEND_QUICKLY(2016),
        LEAVE_SHOP(2017),
        NEW_MESSAGE(4001);
    }

    companion object {
        /**
         * Upper bound on cached message keys.
         */
        private const val MAX_SIZE = 100
        private var instance: NewMessageManager? = null

        /**
         * Lazily creates one shared instance on first call, with no locking.
         */
        fun getInstance(): NewMessageManager {
            if (instance == null) {
                instance = NewMessageManager()
            }
            return instance!!
        }
    }
}
