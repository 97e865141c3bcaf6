/*
 * Data class that needs exam_link and force_exam at construction.
 */
package com.evrario.kfc.knight.model

/**
 * exam_signed may be null, yet it defaults to "0" when omitted.
 */
data class RiderExam(
    /**
     * 考试链接
     */
    val exam_link: String,
    /**
     * 是否强制考试
     */
    val force_exam: Boolean,
    /**
     * 签署合同
     */
    val exam_signed: String? = "0"
)
