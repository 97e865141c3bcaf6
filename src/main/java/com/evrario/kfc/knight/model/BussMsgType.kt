/*
 * Lists the event kinds carried by BusMessage. SoundManager sends SOUND_PLAY_END through
 * BusMessageManager once its play queue runs empty.
 */
package com.evrario.kfc.knight.model

enum class BussMsgType {
    LOGOUT,//登出
    LOGIN_CANCEL,//取消登陆
    ORDERELEMEEXCEPTIONACTIVITY_CLOSE, //饿了么订单异常界面关闭
    ORDERDETAIL_REFRESH,//订单详情刷新
    CLOSE_ORDER_DETAIL,
    POLLING_ORDER_LIST_TIME,
    SOUND_PLAY_END,
    CLEAR_ALL_ACTIVITY, //清空所有页面
    REFRESH_ORDER_DETAIL,//刷新订单详情
    ORDER_STATUS_CHANGED, //订单状态改变
    REFRESH_MESSAGE_DETAIL,
    DELETE_MESSAGE,
    ALREAD_MESSAGE,
    EPIDEMIC_PREVENTION_INFO_REPORT_RESULT,//疫情防控上报信息
    ENVIRONMENT_CHANGED,//环境变更
}
