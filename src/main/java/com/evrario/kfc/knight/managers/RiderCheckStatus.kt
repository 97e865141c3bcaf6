package com.evrario.kfc.knight.managers

/**
 * The rider's audit state, from check_status (1 NEED_COMPLETE, 2 WAITING_AUDIT, 3 AUDIT_FAILED,
 * 4 AUDIT_SUCCESS).
 */
enum class RiderCheckStatus {
    /**
     * Declared in check_status order, so the ordinal is the code minus one.
     */
    NEED_COMPLETE,      //待完善资料
    WAITING_AUDIT,      //审核中
    AUDIT_FAILED,       //审核失败
    AUDIT_SUCCESS       //审核通过
}
