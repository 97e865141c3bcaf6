/*
 * Defines the home screen's view–presenter contract. The presenter receives order actions: take,
 * arrive at shop, start delivery, complete, report an error and close the box. The view shows the
 * matching reconfirmation, error and completion dialogs, the phone list, the loading state and the
 * box. Both sides declare the same two reconfirm methods.
 */
package com.evrario.kfc.knight.home

import com.evrario.kfc.knight.managers.BasicOrderCardModel
import com.evrario.kfc.knight.net.KnightOnSubscriberListener

interface HomeContract {

    interface ViewContract {

        fun showMessageDialog()

        /**
         * Title and message may be null, but orderId may not.
         */
        fun showReConfirmArriveShopDialog(title: String?, message: String?, orderId: String)

        fun showReConfirmCompleteOrderDialog(model: BasicOrderCardModel, orderId: String)

        fun showReConfirmStartDeliveryDialog(orderId: String)

        fun refreshView(keepBox: Boolean)

        fun showErrorDialog(title: String, message: String, orderId: String)

        fun showCompleteDialog(model: BasicOrderCardModel)

        fun showPhoneListDialog()

        fun showLoading()

        fun hideLoading()

        fun showBox()

        fun hideBox()
    }

    interface PresenterContract {

        fun onTakeOrderClick(orderId: String, shopId: String)

        fun onArriveShopClick(orderId: String?, shopId: String?, confirmed: Boolean)

        fun onStartDeliveryClick(validateStartStates: Boolean)

        fun onReConfirmArriveShopDialog(orderId: String?, shopId: String?, title: String)

        /**
         * One overload takes an id and code and reports a Boolean result through the listener. The
         * other takes a whole order card model.
         */
        fun onCompleteOrderClick(orderId: String, code: String, isReconfirm: Boolean, completeListener: KnightOnSubscriberListener<Boolean>)

        fun onCompleteOrderClick(orderModel: BasicOrderCardModel)

        fun onErrorOrderClick(orderId: String, shopId: String, target: String)

        fun onBoxCloseClick()

        fun showReConfirmStartDeliveryDialog(orderId: String)

        fun showReConfirmCompleteOrderDialog(model: BasicOrderCardModel, orderId: String)
    }
}
