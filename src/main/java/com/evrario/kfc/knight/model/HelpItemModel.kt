/*
 * One help entry's id, title, creation time and detail URL, all nullable.
 */
package com.evrario.kfc.knight.model

data class HelpItemModel (
    val id: String? = null,
    val title: String? = null,
    val create_time: String? = null,
    val detail_url: String? = null
)
