/*
 * Orders sounds by ascending level, so lower levels sort first.
 */
package com.evrario.kfc.knight.model

import java.util.Comparator

class SoundComparator : Comparator<Sound> {

    override fun compare(o1: Sound, o2: Sound): Int {
        // The difference is negative when o1 ranks lower, e.g. levels 2 and 5 give -3.
        return o1.level - o2.level
    }
}
