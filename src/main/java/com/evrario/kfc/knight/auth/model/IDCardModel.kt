package com.evrario.kfc.knight.auth.model

/**
 * Every field defaults to empty or zero, so a missing value reads as "" or 0 rather than null.
 */
data class IDCardModel(
    val address: String="",           // 地址
    val birthday: String="",          // 出生日期
    val ethnic: String="",            // 民族
    val gender: String="",            // 性别
    val idNumber: String="",          // 身份证号码
    val imageStatus: String="",       // 图片状态
    val logId: Long=0,             // 日志ID
    val name: String="",              // 姓名
    val signDate: String="",          // 签发日期
    val issueAuthority: String="",    // 签发机关
    val expiryDate: String=""         // 有效期
)
