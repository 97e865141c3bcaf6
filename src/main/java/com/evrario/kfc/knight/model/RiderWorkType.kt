package com.evrario.kfc.knight.model

/**
 * 骑手类型, 对应骑手信息的rider_work_type: 100 全职, 200 兼职, 300 自有
 */
enum class RiderWorkType(val type: Int) {
    /**
     * The server code is type, not the ordinal: PART_TIME.type is 200.
     */
    FULL_TIME(100),  //全职骑手
    PART_TIME(200),  //兼职骑手
    PRIVATE(300)  //自有骑手
}
