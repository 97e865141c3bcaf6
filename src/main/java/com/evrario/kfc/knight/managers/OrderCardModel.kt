/*
 * Holds the display state of one order card: each show flag turns a section of the card on or off,
 * and the fields after it carry that section's text, icons or nested cards. Because it extends
 * BasicOrderCardModel, one card can list other cards, including others of this type, in cardList.
 * Two helpers read that state: one checks the type of the last nested card, and one picks which
 * order id string to report.
 */
package com.evrario.kfc.knight.managers

import com.evrario.kfc.knight.R

/**
 * As a data class, its equals, hashCode and copy cover only these constructor properties, and
 * every one is a mutable var.
 */
data class OrderCardModel(
        var isLastCard:Boolean = false,
        var orderIds:String = "",
        var lat:Double = 0.0,
        var lng:Double = 0.0,

        /**
         * 第一张要展示的文字
         */
        var showCurOrNextText:Boolean = false,
        /**
         * “当前订单”、“下一订单”标识
         */
        var curOrNextText:String = "",
        var curOrNextTextColor:Int = R.color.red_d62f35,
        /**
         * “当前订单”、“下一订单”标识有追跑事件的话，这里携带文案
         */
        var curOrNextTextFollow:String? = null,

        /**
         *  第二张要展示的文字
         */
        var showLeftTimeModel:Boolean = false,
        /**
         *  第三张要展示的文字
         */
        var showExpectTime:Boolean = false,
        var expectTime:String = "0",

        /**
         *  第四张要展示的button
         */
        var showTakeButton:Boolean = false,
        /**
         * 接单的时候是否展示 到达取货点 按钮
         */
        var isTakeButtonClicked:Boolean = false,
        /**
         * 展示确认到达的时候变灰
         */
        var isTakeButtonConfirmArrive:Boolean = false,

        /**
         * 第五张要展示的临时呼叫导航
         */
        var showNavigateModel:Boolean = false,
        var iconNavigateLeft:String = "",
        var navigateTextMain:String = "",
        var navigateTextDetail:String? = null,
        var iconNavigateRight:Int? = null,

        /**
         *  第六张要展示的文字
         */
        var showCardList:Boolean = false,
        var cardList:List<BasicOrderCardModel>? = null,

        /**
         *  第七张要展示的文字
         */
        var showUserInfoModel:Boolean = false,
        /**
         * 是否要展示联系收件人
         */
        var showPhoneIcon:Boolean = false,

        /**
         *  第八张要展示的内容 贴底
         */
        var showDestModel:Boolean = false,


        /**
         * 大按钮文案
         */
        var bigButtonText:String = "",
        /**
         * 底部确认按钮
         */
        var showConfirmButtons:Boolean = false,

        /**
         * 企业标识
         */
        var showQiyeIcon:Boolean = false,
        /**
         * 是否是二手转生标识
         */
        var showNewResaleIcon:Boolean = false,

        /**
         * 批量打开多个订单详情时的 订单信息 curr/total
         */
        var batchTakeStatus: BatchTakeModel? = null,

        /**
         * 推荐转单入口
         */
        var recommendEntrance: Int? = null,

        var buttonText: String? = null,
        var recommendText: String? = null
):BasicOrderCardModel(){

        /**
         * Only the last element of cardList decides. A null or empty list gives false, and a list
         * whose last card is of any other type also gives false.
         */
        fun isQiYeGroup():Boolean{

                val lastCard = cardList?.lastOrNull()

                lastCard?.let {
                        // The return inside let leaves the whole function, so the false below runs
                        // only when there is no last card.
                        return it is OrderEnterpriseThumbnailCardModel
                }
                return false
        }


        /**
         * A non-empty orderIds always wins, even if orderId is also set. For example, orderIds
         * "A,B" returns "A,B", and an empty orderIds returns orderId.
         */
        fun compoundOrderId():String{
                if(orderIds.isNotEmpty()){
                        return orderIds
                }
                return orderId
        }

}
