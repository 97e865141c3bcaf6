package com.pelverix.android.common.image.upload

/**
 * Callbacks for one picture being chosen or deleted; either may be null.
 */
data class ImageUploaderListener(var pictureDidChosenListener: ((SealedUri) -> Unit)? = null,
                                var pictureDidDeleteListener: ((SealedUri) -> Unit)? = null)
