/*
 * Pairs a color resource id with a float line width as one immutable value.
 */
package com.pelverix.android.map.route.kotlin

data class PolylineConfig(val colorResId: Int, val lineWidth: Float)
