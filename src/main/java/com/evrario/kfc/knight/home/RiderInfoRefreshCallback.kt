/*
 * Refresh callback: when the cached flag is false it asks RiderManager to request rider info,
 * otherwise nothing happens.
 */
package com.evrario.kfc.knight.home

import com.evrario.kfc.knight.managers.RiderManager

internal object RiderInfoRefreshCallback : Function1<Boolean, Unit> {
    override fun invoke(cached: Boolean) {
        if (!cached) {
            RiderManager.getInstance().requestRiderInfo()
        }
    }
}
