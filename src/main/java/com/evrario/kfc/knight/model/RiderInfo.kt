/*
 * Holds one rider's profile, shift, exam and identity-check data, deriving two boolean flags from
 * integer codes.
 */
package com.evrario.kfc.knight.model

/**
 * Defaults apply only when a Kotlin caller omits those arguments.
 */
data class RiderInfo(
    val rider_name: String?,
    val rider_phone: String?,
    val rider_id: String?,
    val main_id: Long? = 0,
    val work_type: Int = 2,
    val work_status: Int,
    val rest_time: String?,
    val phone_list: List<ShopPhoneItem>?,
    var in_shop: Int = 0,
    var healthcard_notice: String? = "",
    var schedule_notice: String? = "",
    var aoi_name: String? = "",
    var healthcard_notice_date: String? = "",
    val rider_exam: RiderExam?,
    val is_upload_log: String?,
    var query_params: String,

    var rider_rank: RiderLevel? = RiderLevel.NEW,
    var rider_rank_name: String?,
    var rider_work_type: Int?,
    var check_status: Int?,
    var check_result: String?,
    var is_new: Int?,
    var authentication_status: Int?, // 实名认证状态 2 去认证
    var is_force_status: Int?,  // 是否强制实名认证
    var check_feature_url: String?,
    var age: Int?,
    var sex: Int?,
    var idcredit: String?,
    var chinesename: String?,
) {
    /**
     * True only for code 2; null or other codes give false.
     */
    val needAuth: Boolean get() = this.authentication_status == 2
    /**
     * Only 1 counts as new; null or 0 give false.
     */
    val isNew: Boolean get() = this.is_new == 1
}
