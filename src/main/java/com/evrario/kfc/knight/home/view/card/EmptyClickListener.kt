/*
 * A shared click listener whose onClick does nothing for any view.
 */
package com.evrario.kfc.knight.home.view.card

import android.view.View

internal object EmptyClickListener : View.OnClickListener {
    override fun onClick(v: View?) {}
}
