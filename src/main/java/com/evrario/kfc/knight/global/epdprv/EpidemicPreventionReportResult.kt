/*
 * Data holder for a report result whose single is_legal flag defaults to 2.
 */
package com.evrario.kfc.knight.global.epdprv

data class EpidemicPreventionReportResult(
        val is_legal: Int = 2
)
