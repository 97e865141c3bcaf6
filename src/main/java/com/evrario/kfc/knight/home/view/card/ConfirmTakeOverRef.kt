/*
 * Adapts a ViewOrderCard into a four-argument function that forwards each call unchanged to
 * confirmTakeOver.
 */
package com.evrario.kfc.knight.home.view.card

internal class ConfirmTakeOverRef(private val card: ViewOrderCard) : Function4<String, String, Boolean, Boolean, Unit> {
    override fun invoke(p1: String, p2: String, p3: Boolean, p4: Boolean) {
        card.confirmTakeOver(p1, p2, p3, p4)
    }
}
