package com.evrario.kfc.knight.managers

/**
 * The order differs from the work_type codes (1 NON_WORK, 2 ZHUDIAN, 3 SHANGQUAN), so map by code,
 * never by ordinal.
 */
enum class RiderType{
    ZHUDIAN,            //主店
    SHANGQUAN,          //商圈
    NON_WORK              //无单
}
