/*
 * Data class holding one optional is_pick string that defaults to null.
 */
package com.evrario.kfc.knight.model

data class QueryCabinFetchModel(
    /**
     * 是否根据取件码查询
     */
    val is_pick: String? =  null)
