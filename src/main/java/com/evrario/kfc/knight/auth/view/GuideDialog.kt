/*
 * Shows a centered guide dialog that the user cannot cancel, naming whichever of two steps is
 * next, and runs a caller-supplied action when its go button is tapped. newInstance stores the
 * step and callback on the instance, onViewCreated passes to initView to fill the views from them,
 * and onResume styles the window. dismissAndShow removes any fragment already under the tag before
 * showing this one.
 */
package com.evrario.kfc.knight.auth.view

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.support.v4.app.FragmentManager
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.evrario.kfc.knight.R
import com.evrario.kfc.knight.ResourceIds

class GuideDialog : DialogFragment() {

    companion object {
        /**
         * Step and callback are plain fields, not arguments, so they live only as long as this
         * instance.
         */
        fun newInstance(step: STEP, callback: () -> Unit): GuideDialog {
            val dialog = GuideDialog()
            dialog.step = step
            dialog.callback = callback
            return dialog
        }
    }

    /**
     * desc becomes the go button's label.
     */
    enum class STEP(val desc: String) {
        STEP1("实名认证"),
        STEP2("培训考试")
    }

    private lateinit var step: STEP

    private lateinit var callback: () -> Unit

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_dialog_guide, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A copy the system restores has no step or callback: it closes, and Home shows the guide
        // again when it checks the rider.
        if (!::step.isInitialized) return dismissAllowingStateLoss()
        initView()
    }

    private fun initView() {
        // STEP1 hides both shadows, STEP2 shows only shadowStep1, and shadowStep2 stays hidden
        // either way.
        when (this.step) {
            STEP.STEP1 -> {
                view!!.findViewById<TextView>(ResourceIds.Id.titleTv).text = getString(R.string.gain_after_two_steps)
                view!!.findViewById<View>(ResourceIds.Id.shadowStep1).visibility = View.GONE
                view!!.findViewById<View>(ResourceIds.Id.shadowStep2).visibility = View.GONE
            }
            STEP.STEP2 -> {
                view!!.findViewById<TextView>(ResourceIds.Id.titleTv).text = getString(R.string.gain_after_one_step)
                view!!.findViewById<View>(ResourceIds.Id.shadowStep1).visibility = View.VISIBLE
                view!!.findViewById<View>(ResourceIds.Id.shadowStep2).visibility = View.GONE
            }
        }
        view!!.findViewById<TextView>(ResourceIds.Id.goTv).apply {
            text = step.desc
            // The callback runs before dismiss, while the dialog is still attached.
            setOnClickListener {
                callback()
                dismiss()
            }
        }
    }

    /**
     * This runs on each resume, when the dialog's window exists. setCancelable(false) stops back
     * presses and outside taps from closing it.
     */
    override fun onResume() {
        dialog?.window?.let { win ->
            val params = win.attributes
            params.gravity = Gravity.CENTER
            win.attributes = params
            win.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        }
        dialog?.setCancelable(false)
        super.onResume()
    }

    fun dismissAndShow(manager: FragmentManager, tag: String) {
        // Both transactions go through the same manager in order, so the old fragment is removed
        // before this one is added under the tag.
        if (manager.findFragmentByTag(tag) != null) {
            manager.beginTransaction().remove(manager.findFragmentByTag(tag)!!).commit()
        }
        show(manager, tag)
    }
}
