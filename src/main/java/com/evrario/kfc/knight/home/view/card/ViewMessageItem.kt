/*
 * Renders one order message card and, for a modified order, the list of what changed. init
 * inflates the layout once and caches the phone, name and destination views. setData then toggles
 * wrapper visibility and rebuilds the change rows inside modifyWrapper on every call. Rows come
 * from getModifyChildView, which routes phone values through setTextWithPhoneManage, so the old
 * number is masked and the new one is masked with its last four characters in red.
 */
package com.evrario.kfc.knight.home.view.card

import android.content.Context
import android.graphics.Color
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.evrario.kfc.knight.R
import com.evrario.kfc.knight.ResourceIds.ViewIds
import com.evrario.kfc.knight.home.view.PhoneTextView
import com.evrario.kfc.knight.model.OrderMessageModel
import com.evrario.kfc.knight.util.MaskUtils
import com.evrario.kfc.knight.util.dpToPx

class ViewMessageItem @JvmOverloads constructor(
        context: Context,
        attributeSet: AttributeSet? = null
) : LinearLayout(context, attributeSet) {

    init {
        init()
    }

    /**
     * Set by init; assigning text to this view triggers the masking and highlighting done in
     * PhoneTextView.setText.
     */
    lateinit var tvPhone: PhoneTextView
    lateinit var tvUserName: TextView
    lateinit var tvDestination: TextView


    private fun init() {
        View.inflate(context, R.layout.view_order_message_item, this)
        tvPhone = findViewById(R.id.tvUserPhone)
        tvUserName = findViewById(R.id.tvUserName)
        tvDestination = findViewById(R.id.tvDest)
    }

    /**
     * modify selects the changed-order layout; without it the card shows plain user info and hides
     * modifyWrapper.
     */
    fun setData(data: OrderMessageModel, modify: Boolean) {
        // A modified order with a pickup code shows only "取餐码 <code>" in place of user info and
        // destination; for example order_num "A12" displays "取餐码 A12". An empty order_num falls
        // back to the full user info even when modify is true.
        if (modify && data.order_num.isNotEmpty()) {
            findViewById<LinearLayout>(ViewIds.userInfoWrapper).visibility = View.GONE
            findViewById<LinearLayout>(ViewIds.destWrapper).visibility = View.GONE
            findViewById<LinearLayout>(ViewIds.orderNumWrapper).visibility = View.VISIBLE
            findViewById<TextView>(ViewIds.tvOrderNum).text = "取餐码 ${data.order_num}"
        } else {
            findViewById<LinearLayout>(ViewIds.userInfoWrapper).visibility = View.VISIBLE
            findViewById<LinearLayout>(ViewIds.destWrapper).visibility = View.VISIBLE
            findViewById<LinearLayout>(ViewIds.orderNumWrapper).visibility = View.GONE
            // The raw phone is passed in; PhoneTextView does the masking.
            tvPhone.text = data.user_phone
            tvUserName.text = data.user_name
            tvDestination.text = data.user_address
        }
        // The wrapper is cleared first so repeated setData calls do not pile up rows. Each change
        // row is followed by a 0.5dp divider with 20dp side margins.
        if (modify) {
            findViewById<LinearLayout>(ViewIds.modifyWrapper).run {
                removeAllViews()
                if (data.old_user_phone.isNotEmpty()) {
                    // need_mask is true only for this phone row, so only phone values get masked
                    // and highlighted.
                    addView(getModifyChildView("原手机号", data.old_user_phone, "变更为", data.user_phone,
                            true))
                    // Called on the wrapper itself, this lookup matches the wrapper's own id and
                    // returns it, so the divider lands directly after the row just added.
                    findViewById<LinearLayout>(ViewIds.modifyWrapper).run {
                        addView(View(context).apply {
                            layoutParams = LinearLayout.LayoutParams(
                                    ViewGroup.LayoutParams.MATCH_PARENT,
                                    dpToPx(context, 0.5f)
                            ).apply {
                                leftMargin = dpToPx(context, 20f)
                                rightMargin = dpToPx(context, 20f)
                            }
                            setBackgroundColor(Color.parseColor("#DEE1E6"))
                        })
                    }
                }
                if (data.old_user_address.isNotEmpty()) {
                    addView(getModifyChildView("原地址", data.old_user_address, "变更为", data.user_address))
                    findViewById<LinearLayout>(ViewIds.modifyWrapper).run {
                        addView(View(context).apply {
                            layoutParams = LinearLayout.LayoutParams(
                                    ViewGroup.LayoutParams.MATCH_PARENT,
                                    dpToPx(context, 0.5f)
                            ).apply {
                                leftMargin = dpToPx(context, 20f)
                                rightMargin = dpToPx(context, 20f)
                            }
                            setBackgroundColor(Color.parseColor("#DEE1E6"))
                        })
                    }
                }
                // The change is detected from old_remark, but only the new remark is shown under
                // "新备注"; passing null hides the old key and value views.
                if (data.old_remark.isNotEmpty()) {
                    addView(getModifyChildView(null, null, "新备注", data.remark))
                    findViewById<LinearLayout>(ViewIds.modifyWrapper).run {
                        addView(View(context).apply {
                            layoutParams = LinearLayout.LayoutParams(
                                    ViewGroup.LayoutParams.MATCH_PARENT,
                                    dpToPx(context, 0.5f)
                            ).apply {
                                leftMargin = dpToPx(context, 20f)
                                rightMargin = dpToPx(context, 20f)
                            }
                            setBackgroundColor(Color.parseColor("#DEE1E6"))
                        })
                    }
                }
                // Every row added a trailing divider. For example, if only the address changed,
                // the children are [row, divider], and removing the last index leaves [row]. With
                // no changes the wrapper is hidden instead.
                findViewById<LinearLayout>(ViewIds.modifyWrapper).run {
                    if (this.childCount == 0) {
                        this.visibility = View.GONE
                    } else {
                        // drop the trailing divider line
                        this.removeViewAt(this.childCount - 1)
                        this.visibility = View.VISIBLE
                    }
                }
            }
        } else {
            findViewById<LinearLayout>(ViewIds.modifyWrapper).visibility = View.GONE
        }
    }


    /**
     * Inflated without a parent, so the row's root layout attributes are not applied and addView
     * gives it the wrapper's default params.
     */
    private fun getModifyChildView(old_key: String?, old_value: String?, new_key: String, new_value: String, need_mask: Boolean = false): View {
        return LayoutInflater.from(context).inflate(R.layout.view_modify_order_message_item, null).apply {
            // Visibility is reset in both branches because the flag differs per row; old_key is
            // still assigned below, and null shows as empty text.
            if (old_key == null) {
                findViewById<TextView>(ViewIds.oldKeyTv).visibility = View.GONE
                findViewById<TextView>(ViewIds.oldValueTv).visibility = View.GONE
            } else {
                findViewById<TextView>(ViewIds.oldKeyTv).visibility = View.VISIBLE
                findViewById<TextView>(ViewIds.oldValueTv).visibility = View.VISIBLE
            }
            findViewById<TextView>(ViewIds.oldKeyTv).text = old_key
            findViewById<TextView>(ViewIds.keyTv).text = new_key
            if (need_mask) {
                setTextWithPhoneManage(findViewById(ViewIds.oldValueTv), old_value, false)
                setTextWithPhoneManage(findViewById(ViewIds.valueTv), new_value, true)
            } else {
                findViewById<TextView>(ViewIds.oldValueTv).text = old_value
                findViewById<TextView>(ViewIds.valueTv).text = new_value
            }
        }
    }

    /**
     * Shows the original text when the masked form is under four characters. Otherwise it shows
     * the masked phone, adding the red last-four span only when need_mask is true.
     */
    private fun setTextWithPhoneManage(view: TextView, text: String?, need_mask: Boolean) {
        val phone = MaskUtils.maskPhone(text)
        if (phone.length < 4) {
            view.text = text
        } else {
            if (!need_mask) {
                view.text = phone
            } else {
                // highlight the last four digits
                val spanPhone = SpannableString(phone)
                spanPhone.setSpan(ForegroundColorSpan(resources.getColor(R.color.red_d62f35)),
                        spanPhone.length - 4, spanPhone.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                view.text = spanPhone
            }

        }
    }
}
