package com.evrario.kfc.knight.home.view.mainpage

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import android.widget.TextView
import com.evrario.kfc.knight.R
import com.evrario.kfc.knight.home.HomeContract

/**
 * Bottom button of the home page for ZHUDIAN riders: "arrive at shop" while out of the shop, or
 * "start delivery" with the count of unfetched orders while in it.
 */
class HomeBottomButton @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {

    private val btnArriveShop: TextView
    private val btnStartSendWrapper: LinearLayout
    private val tvNum: TextView
    private var mPresenter: HomeContract.PresenterContract? = null

    init {
        inflate(context, R.layout.view_home_bottom_button, this)
        btnArriveShop = findViewById(R.id.btnArriveShop)
        btnStartSendWrapper = findViewById(R.id.btnStartSendWrapper)
        tvNum = findViewById(R.id.tvStartSendNum)
        // No shop id is sent: the server takes the rider's own shop.
        btnArriveShop.setOnClickListener { mPresenter?.onArriveShopClick(null, null, false) }
        btnStartSendWrapper.setOnClickListener { mPresenter?.onStartDeliveryClick(false) }
        // Starts hidden; only showBtnArriveShop or showBtnStartSendWrapper makes it visible.
        goneSelf()
    }

    fun setPresenter(presenter: HomeContract.PresenterContract) {
        mPresenter = presenter
    }

    fun goneSelf() {
        visibility = GONE
    }

    /**
     * The two buttons are exclusive: showing one always hides the other.
     */
    fun showBtnArriveShop() {
        visibility = VISIBLE
        btnArriveShop.visibility = VISIBLE
        btnStartSendWrapper.visibility = GONE
    }

    fun showBtnStartSendWrapper() {
        visibility = VISIBLE
        btnArriveShop.visibility = GONE
        btnStartSendWrapper.visibility = VISIBLE
    }

    fun setNum(num: Int) {
        // For example, num 3 gives "（未取餐 3 单）".
        tvNum.text = "（未取餐 $num 单）"
        // Zero or a negative count hides the line, though its text is still set.
        tvNum.visibility = if (num > 0) VISIBLE else GONE
    }
}
