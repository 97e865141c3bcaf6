/*
 * Declares the two sides of the today-order screen: a data request, answered through a view
 * refresh callback.
 */
package com.evrario.kfc.knight.mycenter.todayorder

import com.evrario.kfc.knight.model.TodayOrderItemModel

interface ITodayOrderContract {
    interface IViewContract {
        fun refreshView(errorBool: Boolean, result: List<TodayOrderItemModel>?)
    }

    interface IPresenterContract {
        fun getData()
    }
}
