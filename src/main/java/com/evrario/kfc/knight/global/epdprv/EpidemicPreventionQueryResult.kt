/*
 * Data holder for a query result: three Int flags and an optional info object.
 */
package com.evrario.kfc.knight.global.epdprv

data class EpidemicPreventionQueryResult(
        val is_show: Int,
        var is_today_exist: Int,
        val is_today_legal: Int,
        val info: EpidemicPreventionInfo? = null
)
