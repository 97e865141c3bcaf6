/*
 * A shared no-argument callback that does nothing when invoked.
 */
package com.evrario.kfc.knight.home.view.card

internal object RequestCardInfoCallback : Function0<Unit> {
    override fun invoke() {}
}
