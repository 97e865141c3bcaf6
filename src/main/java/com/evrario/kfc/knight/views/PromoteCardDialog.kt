/*
 * A dialog fragment showing a promotional card: the model's info text, a QR code of its url, a
 * close button and a watermark with the current rider's id. newInstance stores the callback and
 * model directly on the instance, and initView reads them from onViewCreated, so the fragment must
 * come from newInstance before it is shown. onResume centers the window, gives it a transparent
 * background and makes it non-cancelable, so back presses and outside taps do not dismiss it.
 */
package com.evrario.kfc.knight.views

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.support.constraint.ConstraintLayout
import android.support.v4.app.DialogFragment
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.evrario.kfc.knight.R
import com.evrario.kfc.knight.ResourceIds
import com.evrario.kfc.knight.managers.RiderManager
import com.evrario.kfc.knight.model.CardInfoModel
import com.evrario.kfc.knight.mycenter.scancode.code.encode.QREncode
import com.evrario.kfc.knight.util.dpToPx
import com.evrario.kfc.knight.watermarker.WaterMarkerDrawable

class PromoteCardDialog : DialogFragment() {
    companion object {
        fun newInstance(context: Context, model: CardInfoModel, callback: () -> Unit): PromoteCardDialog {
            val promoteCardDialog = PromoteCardDialog()
            promoteCardDialog.callback = callback
            promoteCardDialog.cardInfoModel = model
            return promoteCardDialog
        }
    }

    /**
     * Set only in newInstance; reading either one before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var callback: () -> Unit
    private lateinit var cardInfoModel: CardInfoModel

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The layout's root must be a ConstraintLayout, or this cast throws ClassCastException.
        return inflater.inflate(R.layout.fragment_dialog_promote_card, container, false) as ConstraintLayout
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
    }

    private fun initView() {
        val tipsTv = view!!.findViewById<TextView>(ResourceIds.ViewIds.tipsTv)
        tipsTv.text = cardInfoModel.info
        val url = cardInfoModel.url
        // The QR bitmap's size comes from 210 dp converted by dpToPx, and the encoded content is
        // the card's url.
        val bitmap = QREncode.Builder(context)
            .setSize(
                dpToPx(
                    context!!,
                    210.0f
                )
            )
            .setContents(url)
            .setMargin(0).build()
        view!!.findViewById<ImageView>(ResourceIds.ViewIds.qrCodeIv).setImageBitmap(bitmap.encodeAsBitmap())
        view!!.findViewById<ImageView>(ResourceIds.ViewIds.closeIv).setOnClickListener {
            dismiss()
        }
        drawWaterDrawable()
    }



    private fun drawWaterDrawable() {
        val riderInfo = RiderManager.getInstance().riderInfo
        val riderId = riderInfo?.rider_id
        // When there is no rider info, or the id is null or empty, the watermark shows the
        // fallback text instead.
        view!!.findViewById<ImageView>(ResourceIds.ViewIds.waterIv).setImageDrawable(WaterMarkerDrawable(context!!, if (riderId.isNullOrEmpty()) "暂无信息" else riderId))
    }

    override fun onResume() {
        // Safe calls skip the styling if the dialog or window does not exist yet; it is applied
        // before super.onResume runs.
        dialog?.window?.let {
            val attr = it.attributes
            attr.gravity = Gravity.CENTER
            it.attributes = attr
            it.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        }
        dialog?.setCancelable(false)
        super.onResume()
    }
}
