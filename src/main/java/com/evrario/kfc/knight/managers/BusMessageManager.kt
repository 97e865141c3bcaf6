/*
 * Wraps the default EventBus so callers post BusMessage events built from a type plus an optional
 * message, payload and extra. It also keeps a per-type cache of unread payloads. notifyUnreadWhat
 * fills the cache and posts, rePushCacheMsg posts every cached entry again, and readMsg or
 * clearUnreadMsg removes entries. Subscribers must be registered through registerObserver before a
 * post, or they miss that event. A single instance is created lazily on the first getInstance
 * call.
 */
package com.evrario.kfc.knight.managers

import com.evrario.kfc.knight.model.BusMessage
import com.evrario.kfc.knight.model.BussMsgType
import org.greenrobot.eventbus.EventBus
import java.util.concurrent.ConcurrentHashMap

class BusMessageManager private constructor() {
    //接单弹窗异步消息map
    private val mUnreadedDialogMsg = ConcurrentHashMap<BussMsgType, Any>()

    //接单弹窗异步消息map
    fun unreadMsg(msgType: BussMsgType, obj: Any) {
        mUnreadedDialogMsg[msgType] = obj
    }

    //接单弹窗取消异步消息map
    fun readMsg(msgType: BussMsgType) {
        mUnreadedDialogMsg.remove(msgType)
    }

    //再次回调给需要异步接单消息的弹窗
    fun rePushCacheMsg() {
        if (mUnreadedDialogMsg.size > 0) {
            // Reposting goes through notifyUnreadWhat, which writes the same key back into the map
            // during iteration; ConcurrentHashMap allows this, and entries stay cached until
            // readMsg removes them.
            for (mutableEntry in mUnreadedDialogMsg) {
                mutableEntry?.let {
                    notifyUnreadWhat(it.key, it.value)
                }
            }
        }
    }

    //注册订阅
    fun registerObserver(subscriber: Any) {
        EventBus.getDefault().register(subscriber)
    }

    fun unRegisterObserver(subscriber: Any) {
        EventBus.getDefault().unregister(subscriber)
    }

    fun notify(type: BussMsgType) {
        // Posts with an empty message and null payload and extra; subscribers can tell these
        // events apart only by type.
        EventBus.getDefault().post(BusMessage(type, "", null, null))
    }

    fun notifyMsg(type: BussMsgType, msg: String) {
        EventBus.getDefault().post(BusMessage(type, msg, null, null))
    }

    fun notifyWhat(type: BussMsgType, what: Any) {
        EventBus.getDefault().post(BusMessage(type, "", what, null))
    }

    fun notifyWhat(type: BussMsgType, what: Any, extra: Any?){
        EventBus.getDefault().post(BusMessage(type, "", what, extra))
    }

    fun notifyUnreadWhat(type: BussMsgType, what: Any) {
        // The entry is cached before posting, so a subscriber that calls readMsg while handling
        // this event always finds an entry to remove.
        unreadMsg(type, what)
        EventBus.getDefault().post(BusMessage(type, "", what, null))
    }

    fun notifyWhatMsg(type: BussMsgType, msg: String, what: Any) {
        EventBus.getDefault().post(BusMessage(type, msg, what, null))
    }

    fun notifyWhatMsg(type: BussMsgType, msg: String, what: Any, extra: Any?) {
        EventBus.getDefault().post(BusMessage(
            mType = type,
            mMessage = msg,
            mWhat = what,
            mExt = extra
        ))
    }

    fun clearUnreadMsg() {
        mUnreadedDialogMsg.clear()
    }

    companion object {
        private var INSTANCE: BusMessageManager? = null

        fun getInstance(): BusMessageManager {
            if (INSTANCE == null) {
                INSTANCE = BusMessageManager()
            }
            return INSTANCE!!
        }
    }
}
