/*
 * Gives the tapped row's position and model; a separate type from
 * DialogListAdapter.OnClickListener.
 */
package com.evrario.kfc.knight.views

import com.evrario.kfc.dialog.DialogListItemModel

/**
 * 列表通用clickListener
 */
interface OnDialogListClickListener {
	fun onItemClick(position: Int,  model: DialogListItemModel)
}
