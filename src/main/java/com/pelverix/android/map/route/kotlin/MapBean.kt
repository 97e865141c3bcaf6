package com.pelverix.android.map.route.kotlin

/**
 * The nodes shown by MapModeExtension, in route order. The list is read again on every refresh, so
 * changes made to it later show on the next refresh.
 */
class MapBean(val list: List<MapNodeBean>)
