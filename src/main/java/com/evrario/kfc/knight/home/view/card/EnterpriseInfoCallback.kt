/*
 * A shared Boolean callback that ignores its argument and does nothing.
 */
package com.evrario.kfc.knight.home.view.card

internal object EnterpriseInfoCallback : Function1<Boolean, Unit> {
    override fun invoke(p1: Boolean) {}
}
