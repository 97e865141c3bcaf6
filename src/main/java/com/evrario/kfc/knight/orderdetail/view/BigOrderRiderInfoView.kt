/*
 * Shows a rider's title, phone and name, and lets the user call that phone by tapping an icon. The
 * number dialed is read back from the phone text view at tap time, so it is whatever setText last
 * wrote. setCallButton only shows or hides the icon.
 */
package com.evrario.kfc.knight.orderdetail.view

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.evrario.kfc.knight.R
import com.evrario.kfc.knight.ResourceIds.ViewIds

class BigOrderRiderInfoView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : RelativeLayout(context, attrs, defStyleAttr) {

    init {
        val inflater = LayoutInflater.from(context)
        inflater.inflate(R.layout.view_bigorder_rider_info, this)
        // Reading the text inside the click means a later setText changes the number dialed
        // without rebinding the listener.
        findViewById<ImageView>(ViewIds.callRiderIv).setOnClickListener { v ->
            callPhone(findViewById<TextView>(ViewIds.tvRiderPhone).text.toString())
        }
    }


    fun setText(title: String, phone: String, riderName: String? = null) {
        findViewById<TextView>(ViewIds.childOrderItem).text = title
        findViewById<TextView>(ViewIds.tvRiderPhone).text = phone
        // A null riderName leaves the name view empty.
        findViewById<TextView>(ViewIds.tvRiderName).text = riderName
    }

    fun setCallButton(canCallRider: Boolean) {
        findViewById<ImageView>(ViewIds.callRiderIv).visibility =
            if (canCallRider) VISIBLE else GONE
    }


    private fun callPhone(phone: String?) {
        // ACTION_CALL places the call directly, which Android permits only when the app holds the
        // CALL_PHONE permission.
        val intent = Intent(Intent.ACTION_CALL)
        val data = Uri.parse("tel:$phone")
        intent.data = data
        this.context.startActivity(intent)
    }


}
