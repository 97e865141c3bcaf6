/*
 * Maps numeric order status codes to constants. The codes rise along the delivery flow, so numeric
 * comparisons order them, and from turns a code string back into a constant.
 */
package com.evrario.kfc.knight.model

enum class OrderStatus(var value: Int) {
    Undistributed(6000),
    UnAcceptOrder(7010),  //已派单，待接单
    Accepted(7020),  //已接单
    ArrivedInShop(7030),  //骑士到店
    Fetched(8010),  //已取件
    ArrivedUser(8020),  //骑士到达
    Suspend(9010),  //挂起订单
    Done(9100),  //已完成
    Canceled(10000),  //已取消
    Redistribute(-1);  //回调时用到的状态，代表重新派单
    fun valueString(): String = value.toString()

    companion object {
        fun from(s: String?): OrderStatus? {
            s ?: return null
            val type = s.toIntOrNull()
            type ?: return null

            // A null, non-numeric or unknown code returns null; for example, "8010" gives Fetched.
            return values().find { it.value == type }
        }
    }
}
