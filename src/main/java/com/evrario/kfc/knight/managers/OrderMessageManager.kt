/*
 * Keeps one shared record of the latest order messages, turns it into a summary text, plays alert
 * sounds and notifies registered listeners. updateMessageList stores the lists and builds
 * messageText, then plays sounds, then notifies. Because of that order, listeners read messageText
 * already updated.
 */
package com.evrario.kfc.knight.managers

import android.util.Log
import com.evrario.kfc.knight.model.OrderMessageListModel

class OrderMessageManager private constructor() {

    /**
     * Listeners stay registered until removeListener is called.
     */
    private val listeners = ArrayList<OnMessageChangeListener>()
    var messageList : OrderMessageListModel? = null
    var messageText : String? = null

    interface OnMessageChangeListener {
        fun onMessageChanged(messageList: OrderMessageListModel?)
    }

    init {
        init()
    }

    /**
     * Null input is accepted: all three checks fail, count stays 0, messageText becomes empty, no
     * sound plays, and listeners are still notified with null.
     */
    fun updateMessageList(messageList: OrderMessageListModel?) {
        this.messageList = messageList

        val builder = StringBuilder()

        var count = 0
        var messageSound = false;
        var cancelSound = false
        var recallSound = false

        // Each non-empty list adds its size and turns on its sound; for example, 2 cancels and 1
        // modify give a count of 3 and play the cancel and edit sounds.
        if (this.messageList?.cancel_order_message_list != null && this.messageList?.cancel_order_message_list?.isNotEmpty()!!) {
            count += this.messageList?.cancel_order_message_list?.size!!
            cancelSound = true
        }
        if (this.messageList?.recall_order_message_list != null && this.messageList?.recall_order_message_list?.isNotEmpty()!!) {
            count += this.messageList?.recall_order_message_list?.size!!
            recallSound = true
        }
        if (this.messageList?.modify_order_message_list != null && this.messageList?.modify_order_message_list?.isNotEmpty()!!) {
            count += this.messageList?.modify_order_message_list?.size!!
            messageSound = true
        }

        // The label is appended only when the count is positive.
        if (count > 0) {
            builder.append("订单提醒 $count")
        }

        messageText = builder.toString()
        playSound(cancelSound, recallSound, messageSound)
        notifyMessageChanged()
    }

    /**
     * The flags are independent, so one update can start up to three sounds, in the order cancel,
     * recall, edit.
     */
    private fun playSound(cancelOrder:Boolean, recallOrder: Boolean, editOrder:Boolean) {
        if (cancelOrder){
            SoundManager.getInstance().playCancelOrderSound()
        }
        if (recallOrder){
            SoundManager.getInstance().playRecallOrderSound()
        }
        if (editOrder){
            SoundManager.getInstance().playEditOrderSound()

        }
    }

    private fun notifyMessageChanged() {
        Log.e("orderMessageManager", "${listeners.size}")
        listeners.forEach {
            it.onMessageChanged(messageList)
        }
    }

    /**
     * There is no duplicate check, so a listener added twice is called twice.
     */
    fun addListener(listener: OnMessageChangeListener) {
        listeners.add(listener)
    }

    fun removeListener(listener: OnMessageChangeListener) {
        if (listeners.contains(listener)){
            listeners.remove(listener)
        }
    }

    private fun init(){

    }

    companion object {
        private var INSTANCE: OrderMessageManager? = null

        /**
         * Double-checked creation: the first caller creates the instance and later calls return
         * it.
         */
        fun getInstance(): OrderMessageManager {
            if (INSTANCE == null) {
                synchronized(OrderMessageManager::class) {
                    if (INSTANCE == null) {
                        INSTANCE = OrderMessageManager()
                    }
                }
            }
            return INSTANCE!!
        }
    }
}
