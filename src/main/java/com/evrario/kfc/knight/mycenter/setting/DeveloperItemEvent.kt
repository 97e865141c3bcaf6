/*
 * Row action type, given the host activity and tapped item.
 */
package com.evrario.kfc.knight.mycenter.setting

import android.app.Activity

fun interface DeveloperItemEvent {
    operator fun invoke(activity: Activity, item: DeveloperItem)
}
