/*
 * Pairs a view that takes a message list result, with an error flag, and a presenter that fetches
 * a page from a cursor that defaults to 0.
 */
package com.evrario.kfc.knight.mycenter.message

import com.evrario.kfc.knight.model.MessageListModel

interface IMessageCenterContract {

    interface IViewContract {
        fun refreshView(isError: Boolean, model: MessageListModel?)
    }

    interface IPresenterContract {
        fun getData(last_id: Int = 0)
    }
}
