/*
 * Common base type for every album grid holder, each wrapping a ConstraintLayout.
 */
package com.pelverix.android.common.image.upload.album

import android.support.constraint.ConstraintLayout
import android.support.v7.widget.RecyclerView

abstract class AbsAlbumViewHolder (itemView: ConstraintLayout): RecyclerView.ViewHolder(itemView)
