/*
 * Wraps an item view in a RecyclerView holder, either inflating a layout against the parent
 * without attaching it or taking an existing view; the private constructor leaves these two
 * factories as the only entry.
 */
package com.pelverix.android.common.ui.recyclerview.adapter

import android.content.Context
import android.support.annotation.LayoutRes
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

class ViewHolder private constructor(view: View) : RecyclerView.ViewHolder(view) {

	companion object {

		fun getComViewHolder(context: Context, @LayoutRes layoutId: Int, viewGroup: ViewGroup): ViewHolder {
			val itemView = LayoutInflater.from(context).inflate(layoutId, viewGroup, false)
			return ViewHolder(itemView)
		}

		fun getComViewHolder(itemView: View): ViewHolder {
			return ViewHolder(itemView)
		}
	}
}
