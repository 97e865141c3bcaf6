/*
 * Pairs a sound resource id with a level that SoundComparator uses for ordering.
 */
package com.evrario.kfc.knight.model

data class Sound (
    var resId: Int,
    var level: Int
)
