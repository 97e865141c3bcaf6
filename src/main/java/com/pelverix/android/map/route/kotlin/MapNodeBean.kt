package com.pelverix.android.map.route.kotlin

import android.graphics.Bitmap

/**
 * One node on the map: its position, the bitmap drawn for it and where that bitmap is anchored.
 * A node with specialVisible set is drawn above the others.
 */
class MapNodeBean(
    var lat: Double,
    var lng: Double,
    var nodeIcon: Bitmap,
    var anchor: Anchor,
    var specialVisible: Boolean
)
