/*
 * A page of HelpItemModel entries plus nullable paging numbers.
 */
package com.evrario.kfc.knight.model

data class HelpListModel(
    val list : List<HelpItemModel>? = null,
    val perpage: Int? = null,
    val page: Int? = null,
    val total: Int? = null
)
