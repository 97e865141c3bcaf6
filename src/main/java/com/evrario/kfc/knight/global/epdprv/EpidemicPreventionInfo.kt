/*
 * Health record as parsed from the query response; its first five fields are sent under the same
 * names as report form fields.
 */
package com.evrario.kfc.knight.global.epdprv

data class EpidemicPreventionInfo(val vaccination: Int,
                                  val latest_check: Int,
                                  val latest_check_date: Long,
                                  val health_code: Int,
                                  val temperature: Float,
                                  val date: Long? = 0,
                                  val is_legal: Int? = 0)
