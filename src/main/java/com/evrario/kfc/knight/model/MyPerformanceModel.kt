/*
 * Wraps a single mutable KpiInfo value that must be given at construction.
 */
package com.evrario.kfc.knight.model

data class MyPerformanceModel (
    var kpi_info: KpiInfo
)
