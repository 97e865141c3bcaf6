/*
 * Immutable list row for a dialog: value, description and selected state.
 */
package com.evrario.kfc.dialog

data class DialogListItemModel(
        val value: String,
        val desc: String,
        val selected: Boolean
)
