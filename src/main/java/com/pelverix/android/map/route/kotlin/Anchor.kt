package com.pelverix.android.map.route.kotlin

/**
 * Marker anchor as fractions of the icon: x from the left edge, y from the top edge.
 */
data class Anchor(val x: Float, val y: Float)
