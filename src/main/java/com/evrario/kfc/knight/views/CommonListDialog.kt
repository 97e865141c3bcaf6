/*
 * Wraps a Dialog that sits at the bottom of the screen at full width, with a title, an OK button
 * and a frame for caller-supplied content. The init block builds the dialog and looks up its views
 * once; callers then set content, title and optionally an OK listener before calling show. The OK
 * button forwards to whatever listener is current when it is tapped, and the default listener just
 * dismisses the dialog.
 */
package com.evrario.kfc.knight.views

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.evrario.kfc.knight.R

class CommonListDialog(private val mContext: Context?) {
    private var mDialog = Dialog(mContext, R.style.Dialog)
    private val mTitleView: TextView
    private val mOkView: TextView
    private var mOnClickListener: DialogInterface.OnClickListener? =
            object: DialogInterface.OnClickListener{
                override fun onClick(di: DialogInterface?, i: Int) {
                    dismiss()
                }
            }
    private val mContainerView: FrameLayout

    init {
        mDialog.setContentView(R.layout.dialog_common_list)
        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT: width fills the window, height wraps the
        // content.
        mDialog.window.setLayout(-1, -2)
        mDialog.window.setGravity(Gravity.BOTTOM)
        mTitleView = mDialog.findViewById(R.id.title)
        mOkView = mDialog.findViewById(R.id.ok)
        // The lambda reads mOnClickListener at click time, so a listener set later with
        // setOkClickListener still takes effect; 0 is passed as the button index.
        mOkView.setOnClickListener { mOnClickListener?.onClick(mDialog, 0) }
        mContainerView = mDialog.findViewById(R.id.custom_view)
    }

    fun show() {
        // Repeated show calls are no-ops, and any exception from show is printed instead of
        // propagated.
        if (!mDialog.isShowing) {
            try {
                mDialog.show()
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }
    }

    fun dismiss() {
        if (mDialog.isShowing) {
            try {
                mDialog.dismiss()
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }
    }

    fun getOkView(): TextView {
        return mOkView
    }

    fun setContent(view: View) {
        // Clearing first makes each call replace the previous content instead of stacking views.
        mContainerView.removeAllViews()
        mContainerView.addView(view)
    }

    fun getDialog(): Dialog {
        return mDialog
    }

    fun setOkClickListener(listener: DialogInterface.OnClickListener) {
        mOnClickListener = listener
    }

    fun setTitleText(text: Int) {
        // The title is forced visible whenever text is set, whatever visibility the layout gave
        // it.
        mTitleView.visibility = View.VISIBLE
        mTitleView.setText(text)
    }

    fun setTitleText(text: String) {
        mTitleView.visibility = View.VISIBLE
        mTitleView.text = text
    }
}
