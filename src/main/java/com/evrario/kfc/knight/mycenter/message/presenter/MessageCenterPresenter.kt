/*
 * Fetches one page of the message list for a view contract. getData hands a MessageCenterTask to
 * the shared TasksRepository and forwards the result to refreshView, passing null when the request
 * fails or the response has no data.
 */
package com.evrario.kfc.knight.mycenter.message.presenter

import com.evrario.kfc.knight.model.MessageListModel
import com.evrario.kfc.knight.mycenter.message.IMessageCenterContract
import com.evrario.kfc.knight.net.KnightOnSubscriberListener
import com.evrario.kfc.knight.net.MotherModel
import com.evrario.kfc.knight.net.task.MessageCenterTask
import com.pelverix.android.common.http.rx.TasksRepository

class MessageCenterPresenter(var mViewContract: IMessageCenterContract.IViewContract) : IMessageCenterContract.IPresenterContract {
    /**
     * p goes straight into MessageCenterTask. Each call builds and starts its own task, so
     * overlapping calls each deliver their own refreshView.
     */
    override fun getData(p: Int) {
        val task = MessageCenterTask(p)
        TasksRepository.getInstance()
                .buildTask(task)
                .activateTask(object : KnightOnSubscriberListener<MessageListModel>() {
                    override fun onStart() {

                    }

                    override fun onFinish() {
                        TasksRepository.getInstance().deleteTask(task)

                    }

                    // The first refreshView argument is false on every path, so empty data and a
                    // failed request both reach the view as null.
                    override fun onsuccess(o: MotherModel<MessageListModel>?) {
                        if (o!!.data != null) {
                            mViewContract.refreshView(false, o.data)
                        } else {
                            mViewContract.refreshView(false, null)
                        }
                    }

                    override fun onfailure(e: Throwable?) {
                        mViewContract.refreshView(false, null)
                        TasksRepository.getInstance().deleteTask(task)
                    }
                })

    }
}
