/*
 * Holder for the camera placeholder cell shown at grid position 0.
 */
package com.pelverix.android.common.image.upload.album

class AlbumPlaceholderViewHolder(itemView: AlbumPlaceHolderView) : AbsAlbumViewHolder(itemView) {
}
