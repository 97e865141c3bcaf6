/*
 * Holds four integer paddings, one per side: left, top, right and bottom.
 */
package com.pelverix.android.map.route.kotlin

data class Padding(
    val paddingLeft: Int,
    val paddingTop: Int,
    val paddingRight: Int,
    val paddingBottom: Int
)
