/*
 * Fetches today's orders by building a TodayOrderTask, running it through the shared
 * TasksRepository and passing the outcome to the view contract. The listener object captures the
 * task, so each end path can remove that same task from the repository.
 */
package com.evrario.kfc.knight.mycenter.todayorder.presenter

import com.evrario.kfc.knight.model.TodayOrderItemModel
import com.evrario.kfc.knight.mycenter.todayorder.ITodayOrderContract
import com.evrario.kfc.knight.net.KnightOnSubscriberListener
import com.evrario.kfc.knight.net.MotherModel
import com.evrario.kfc.knight.net.task.TodayOrderTask
import com.pelverix.android.common.http.rx.TasksRepository

/**
 * Presenter for today's orders; a result is pushed to the view with false as the first argument,
 * a failure with true.
 */
class TodayOrderPresenter(var mViewContract: ITodayOrderContract.IViewContract) : ITodayOrderContract.IPresenterContract {

    override fun getData() {
        // Each call builds a fresh task, so repeated calls run separate requests, each cleaned up
        // by its own listener.
        val task = TodayOrderTask()
        val subscriberListener = object : KnightOnSubscriberListener<Any>() {
            override fun onFinish() {
                TasksRepository.getInstance().deleteTask(task)
            }

            override fun onsuccess(model: MotherModel<Any>) {
                if (model.data != null) {
                    // The payload is cast without a check to a list of TodayOrderItemModel. A null
                    // payload still counts as success and reaches the view as null.
                    mViewContract.refreshView(false, model.data as List<TodayOrderItemModel>)
                } else {
                    mViewContract.refreshView(false, null)
                }
            }

            override fun onfailure(e: Throwable?) {
                mViewContract.refreshView(true, null)
                // The failure path removes the task itself as well as reporting to the view.
                TasksRepository.getInstance().deleteTask(task)
            }

            override fun onStart() {}
        }
        TasksRepository.getInstance().buildTask(task).activateTask(subscriberListener)
    }
}
