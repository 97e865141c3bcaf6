/*
 * Callbacks for rider info updates and for failed rider info requests.
 */
package com.evrario.kfc.knight.managers

import com.evrario.kfc.knight.model.RiderInfo

interface RiderInfoChangeListener {

    fun onRiderinfoChange(riderInfo: RiderInfo?)


    fun onRiderinfoFail();
}
