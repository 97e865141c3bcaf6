/*
 * bindPush sends the device's JPush registration ID to the server through BindRegistrationIdTask.
 * It then sets the JPush alias "knight" through TagAliasOperatorHelper. If no registration ID is
 * available yet, it returns early and does neither step. The task is removed from TasksRepository
 * in both onFinish and onfailure.
 */
package com.evrario.kfc.knight.jpush

import android.util.Log
import cn.jpush.android.api.JPushInterface
import com.evrario.kfc.knight.KFCKnightApplication
import com.evrario.kfc.knight.net.KnightOnSubscriberListener
import com.evrario.kfc.knight.net.MotherModel
import com.evrario.kfc.knight.net.task.BindRegistrationIdTask
import com.pelverix.android.common.http.rx.TasksRepository

/**
 * 绑定骑士的registrationId
 */
fun bindPush() {
    val registrationId = JPushInterface.getRegistrationID(KFCKnightApplication.getInstance().mApplication)
    if (registrationId.isNullOrEmpty()) {
        return
    }
    val task = BindRegistrationIdTask(registrationId)
    // The task runs asynchronously, so the alias step below does not wait for the bind result.
    TasksRepository.getInstance().buildTask(task)
        .activateTask(object : KnightOnSubscriberListener<Boolean>() {
            override fun onFinish() {
                TasksRepository.getInstance().deleteTask(task)
            }

            override fun onsuccess(model: MotherModel<Boolean>) {
                Log.i("JPushUtils", "bind success")
            }

            override fun onfailure(e: Throwable) {
                Log.w("JPushUtils", "bind fail")
                TasksRepository.getInstance().deleteTask(task)
            }

            override fun onStart() {

            }
        })

    val tagBean = TagAliasOperatorHelper.TagAliasBean()
    tagBean.action = 2

    // Incrementing the shared sequence before the call gives this alias request a new number,
    // which is passed to handleAction as its sequence argument.
    TagAliasOperatorHelper.sequence++
    tagBean.alias = "knight"
    tagBean.isAliasAction = true
    TagAliasOperatorHelper.getInstance().handleAction(KFCKnightApplication.getInstance().mApplication, TagAliasOperatorHelper.sequence, tagBean)

}
