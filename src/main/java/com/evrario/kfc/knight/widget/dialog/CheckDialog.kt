/*
 * Runs a four-step device readiness check (power-saving mode, network connection, notification
 * permission and location) inside a dialog, revealing one result about every half second. The
 * Builder inflates the layout, binds every lateinit view field, sizes the window and routes button
 * taps to one caller-supplied callback. Calling show() triggers reset(), which repaints every row
 * as waiting and posts the first NEXT message. mHandler then steps through the checks using the
 * shared index field, storing each outcome in its flag, and changeTotal() paints the pass or fail
 * summary. Five seconds after the last step, the dialog closes itself only if all four flags are
 * true.
 */
package com.evrario.kfc.knight.widget.dialog

import android.app.Activity
import android.app.Dialog
import android.os.Handler
import android.os.Message
import android.support.v4.app.NotificationManagerCompat
import android.view.MotionEvent
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import com.evrario.kfc.knight.R
import com.evrario.kfc.knight.util.DeviceSafetyChecker
import com.evrario.kfc.knight.util.LocationUtils
import com.pelverix.android.common.utils.SizeUtils
import com.pelverix.android.common.wrapper.kotlin.utils.NetworkUtils

/**
 * Create instances only through Builder.build(): show() calls reset(), which touches every
 * lateinit view, so showing an instance whose views were never assigned throws
 * UninitializedPropertyAccessException.
 */
class CheckDialog(val activity: Activity, themeResId: Int = 0) : Dialog(activity, themeResId) {

    private lateinit var checkTopLayout: RelativeLayout;
    private lateinit var checkTitleTv: TextView;
    private lateinit var checkDescTv: TextView;
    private lateinit var checkStateTv: TextView;
    private lateinit var checkPowerTipTv: TextView;
    private lateinit var checkPowerStateTv: TextView;
    private lateinit var checkPowerToCloseTv: TextView;
    private lateinit var checkNetWorkTipTv: TextView;
    private lateinit var checkNetWorkStateTv: TextView;
    private lateinit var checkNetWorkToOpenTv: TextView
    private lateinit var checkNoticeTipTv: TextView;
    private lateinit var checkNoticeStateTv: TextView;
    private lateinit var checkNoticeToOpenTv: TextView
    private lateinit var checkGpsTipTv: TextView;//第四项
    private lateinit var checkGpsStateTv: TextView;
    private lateinit var checkGpsToOpenTv: TextView

    /**
     * Results of the latest pass, written only when a step is resolved; they stay false until
     * their step runs, so isAllEnble() is false while a pass is still running.
     */
    private var isPowerEnble = false;
    private var isNetworkEnble = false;
    private var isNoticeEnble = false;
    private var isGpsEnble = false;

    /**
     * Ordinal of the CheckState step that the next NEXT message will resolve, from 0 to 3; reset()
     * puts it back to 0.
     */
    private var index = 0;

    /**
     * Message codes for mHandler: NEXT resolves the current step and starts the next one, and
     * FINISH is the delayed auto-close check.
     */
    private val NEXT = 2000;
    private val FINISH = 2001;

    /**
     * Only the ordinals are used, compared against index, so the declaration order here is the
     * order the checks run in.
     */
    enum class CheckState {
        CheckPower,
        CheckNetwork,
        CheckNotice,
        CheckGps,
    }

    /**
     * Values passed to the Builder callback: Retry or StartWork come from the summary button
     * depending on the overall result, and the others come from each row's fix button.
     */
    enum class ClickAction {
        Retry,
        StartWork,
        PowerClose,
        NetworkOpen,
        NoticeOpen,
        GpsOpen,
    }

    /**
     * The no-argument Handler binds to the looper of the thread that constructs the dialog, so
     * every step and view update runs there.
     */
    private val mHandler = object : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            if (msg != null) {
                if (msg.what == NEXT) {
                    // Each step shows the final result of the current row and switches the
                    // following row from waiting to checking, so exactly one row shows the
                    // checking state at a time.
                    if (index == CheckState.CheckPower.ordinal) {
                        changePower();
                        changeNetwork(true)
                    } else if (index == CheckState.CheckNetwork.ordinal) {
                        changeNetwork(false)
                        changeNotice(true)
                    } else if (index == CheckState.CheckNotice.ordinal) {
                        changeNotice(false)
                        changeGps(true)
                    } else if (index == CheckState.CheckGps.ordinal) {
                        changeGps(false)
                        changeTotal()
                    }

                    // Timeline after reset(): power resolves at 1000 ms, network at 1500,
                    // notifications at 2000, and location plus the summary at 2500; FINISH is then
                    // posted for 7500 ms.
                    if (index < 3) {
                        index++;
                        this.sendEmptyMessageDelayed(NEXT, 500)
                    } else if (index == 3) {
                        this.sendEmptyMessageDelayed(FINISH, 5000)
                    }
                } else if (msg.what == FINISH) {
                    if (isAllEnble()) {
                        dismiss();
                    }
                }
            }
        }
    }

    /**
     * On failure the state label is hidden and the tip and close buttons are shown instead; on
     * success the selected flag is cleared to leave the checking look.
     */
    private fun changePower() {
        // Passes when power-saving mode is off, the opposite of the other three checks, which pass
        // when something is on.
        isPowerEnble = !DeviceSafetyChecker.isPowerSaveMode(activity)
        if (isPowerEnble) {
            checkPowerTipTv.setVisibility(View.GONE)
            checkPowerToCloseTv.setVisibility(View.GONE)
            checkPowerStateTv.setSelected(false)
            checkPowerStateTv.setText(activity.getString(R.string.check_state_success))
        } else {
            checkPowerToCloseTv.setVisibility(View.VISIBLE)
            checkPowerTipTv.setVisibility(View.VISIBLE)
            checkPowerStateTv.setVisibility(View.GONE)
        }
    }

    /**
     * With isCheck true, only the row's checking look is shown; with isCheck false, the connection
     * is actually read and the outcome is painted.
     */
    private fun changeNetwork(isCheck: Boolean) {
        if (isCheck) {
            checkNetWorkStateTv.setVisibility(View.VISIBLE)
            checkNetWorkStateTv.setSelected(true)
            checkNetWorkStateTv.setText(activity.getString(R.string.check_state_in))
        } else {
            isNetworkEnble = NetworkUtils.isConnected(activity)
            if (isNetworkEnble) {
                checkNetWorkToOpenTv.setVisibility(View.GONE)
                checkNetWorkTipTv.setVisibility(View.GONE)
                checkNetWorkStateTv.setSelected(false)
                checkNetWorkStateTv.setText(activity.getString(R.string.check_state_success))
            } else {
                checkNetWorkToOpenTv.setVisibility(View.VISIBLE)
                checkNetWorkTipTv.setVisibility(View.VISIBLE)
                checkNetWorkStateTv.setVisibility(View.GONE)
            }
        }
    }

    /**
     * Same two-phase pattern as changeNetwork(), reading whether the app's notifications are
     * enabled.
     */
    private fun changeNotice(isCheck: Boolean) {
        if (isCheck) {
            checkNoticeStateTv.setVisibility(View.VISIBLE)
            checkNoticeStateTv.setSelected(true)
            checkNoticeStateTv.setText(activity.getString(R.string.check_state_in))
        } else {
            isNoticeEnble = NotificationManagerCompat.from(activity).areNotificationsEnabled()
            if (isNoticeEnble) {
                checkNoticeToOpenTv.setVisibility(View.GONE)
                checkNoticeTipTv.setVisibility(View.GONE)
                checkNoticeStateTv.setSelected(false)
                checkNoticeStateTv.setText(activity.getString(R.string.check_state_success))
            } else {
                checkNoticeToOpenTv.setVisibility(View.VISIBLE)
                checkNoticeTipTv.setVisibility(View.VISIBLE)
                checkNoticeStateTv.setVisibility(View.GONE)
            }
        }
    }

    /**
     * Same two-phase pattern again, used for the last step.
     */
    private fun changeGps(isCheck: Boolean) {
        if (isCheck) {
            checkGpsStateTv.setVisibility(View.VISIBLE)
            checkGpsStateTv.setSelected(true)
            checkGpsStateTv.setText(activity.getString(R.string.check_state_in))
        } else {
            // Both conditions are required: location services on but permission missing (or the
            // reverse) counts as a failure.
            isGpsEnble = LocationUtils.isLocationEnabled(activity) && LocationUtils.hasLocationPermission(activity)
            if (isGpsEnble) {
                checkGpsToOpenTv.setVisibility(View.GONE)
                checkGpsTipTv.setVisibility(View.GONE)
                checkGpsStateTv.setSelected(false)
                checkGpsStateTv.setText(activity.getString(R.string.check_state_success))
            } else {
                checkGpsToOpenTv.setVisibility(View.VISIBLE)
                checkGpsTipTv.setVisibility(View.VISIBLE)
                checkGpsStateTv.setVisibility(View.GONE)
            }
        }
    }

    /**
     * Changes the header colour, title, description and the single action button; the button's
     * text and icon tell the user whether its tap means start work or retry.
     */
    private fun changeTotal() {
        checkStateTv.setVisibility(View.VISIBLE)
        if (isAllEnble()) {
            checkTopLayout.setBackgroundResource(R.drawable.shape_dialog_check_top_blue_bg);
            checkTitleTv.setText(activity.getString(R.string.check_success));
            checkDescTv.setText(activity.getString(R.string.check_success_tip));
            checkStateTv.setText(activity.getString(R.string.check_start_work))
            checkStateTv.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_check_start, 0, 0);
        } else {
            checkTopLayout.setBackgroundResource(R.drawable.shape_dialog_check_top_red_bg);
            checkTitleTv.setText(activity.getString(R.string.check_failed));
            checkDescTv.setText(activity.getString(R.string.check_tip));
            checkStateTv.setText(activity.getString(R.string.check_retry))
            checkStateTv.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_check_retry, 0, 0);
        }

    }

    /**
     * Every show(), including re-showing after a dismiss, starts a fresh pass, because reset()
     * clears the old messages and result rows.
     */
    override fun show() {
        super.show()
        reset()
    }

    /**
     * 判断四个条件情况
     */
    fun isAllEnble(): Boolean {
        return isPowerEnble && isNetworkEnble && isNoticeEnble && isGpsEnble;
    }

    /**
     * Public so a Retry handler can rerun the whole sequence without re-showing the dialog.
     */
    fun reset() {
        // Drops any pending NEXT or FINISH message from an earlier pass so that two sequences
        // never interleave on index.
        mHandler.removeCallbacksAndMessages(null)

        index = 0
        // Posted before the views are repainted; this is harmless because the message can only run
        // after this method returns, on the same looper.
        mHandler.sendEmptyMessageDelayed(NEXT, 1000)

        checkTopLayout.setBackgroundResource(R.drawable.shape_dialog_check_top_black_bg);
        checkTitleTv.setText(activity.getString(R.string.check_in));
        checkDescTv.setText(activity.getString(R.string.check_tip));
        checkStateTv.setVisibility(View.GONE)

        checkPowerTipTv.setVisibility(View.GONE)
        checkPowerStateTv.setVisibility(View.VISIBLE)
        checkPowerStateTv.setSelected(true)
        checkPowerStateTv.setText(activity.getString(R.string.check_state_in))
        checkPowerToCloseTv.setVisibility(View.GONE)

        checkNetWorkToOpenTv.setVisibility(View.GONE)
        checkNetWorkTipTv.setVisibility(View.GONE)
        checkNetWorkStateTv.setVisibility(View.VISIBLE)
        checkNetWorkStateTv.setSelected(false)
        checkNetWorkStateTv.setText(activity.getString(R.string.check_state_wait))

        checkNoticeToOpenTv.setVisibility(View.GONE)
        checkNoticeTipTv.setVisibility(View.GONE)
        checkNoticeStateTv.setVisibility(View.VISIBLE)
        checkNoticeStateTv.setSelected(false)
        checkNoticeStateTv.setText(activity.getString(R.string.check_state_wait))

        checkGpsTipTv.setVisibility(View.GONE)
        checkGpsToOpenTv.setVisibility(View.GONE)
        checkGpsStateTv.setVisibility(View.VISIBLE)
        checkGpsStateTv.setSelected(false)
        checkGpsStateTv.setText(activity.getString(R.string.check_state_wait))
    }

    /**
     * Clearing the queue first stops any step or FINISH from touching views or calling dismiss
     * again after closing; any exception from the platform dismiss is swallowed.
     */
    override fun dismiss() {
        try {
            mHandler.removeCallbacksAndMessages(null)
            super.dismiss()
        } catch (e: Exception) {
        }
    }

    /**
     * Collects the tap callback, then assembles a fully wired CheckDialog; each build() call
     * creates a new dialog and a new view tree.
     */
    class Builder(private val activity: Activity) {

        /**
         * Defaults to a no-op, so a dialog built without setClickAction ignores every button tap.
         */
        private var clickAction: (CheckDialog, ClickAction) -> Unit = { _, _ -> }
        fun setClickAction(action: (CheckDialog, ClickAction) -> Unit): Builder {
            this.clickAction = action
            return this;
        }

        fun build(): CheckDialog {
            val dialog = CheckDialog(activity, R.style.Dialog)
            val view = View.inflate(activity, R.layout.dialog_check_layout, null)
            dialog.setContentView(view)
            // The decor listener returns true, consuming the touches it receives, and dims the
            // content to 10% opacity while a press is down, restoring it on release.
            dialog.getWindow().getDecorView().setOnTouchListener(object : View.OnTouchListener {
                override fun onTouch(v: View?, event: MotionEvent): Boolean {
                    when(event.action){
                        MotionEvent.ACTION_DOWN -> { view?.alpha = 0.1f; }
                        MotionEvent.ACTION_UP -> { view?.alpha = 1f; }
                        else -> {  }
                    }
                    return true
                }
            })
            dialog.checkTopLayout = view.findViewById(R.id.checkTopLayout)
            dialog.checkTitleTv = view.findViewById(R.id.checkTitleTv)
            dialog.checkDescTv = view.findViewById(R.id.checkDescTv)
            dialog.checkStateTv = view.findViewById(R.id.checkStateTv)

            dialog.checkPowerTipTv = view.findViewById(R.id.checkPowerTipTv)
            dialog.checkPowerStateTv = view.findViewById(R.id.checkPowerStateTv)
            dialog.checkPowerToCloseTv = view.findViewById(R.id.checkPowerToCloseTv)

            dialog.checkNetWorkTipTv = view.findViewById(R.id.checkNetWorkTipTv)
            dialog.checkNetWorkStateTv = view.findViewById(R.id.checkNetWorkStateTv)
            dialog.checkNetWorkToOpenTv = view.findViewById(R.id.checkNetWorkToOpenTv)

            dialog.checkNoticeTipTv = view.findViewById(R.id.checkNoticeTipTv)
            dialog.checkNoticeStateTv = view.findViewById(R.id.checkNoticeStateTv)
            dialog.checkNoticeToOpenTv = view.findViewById(R.id.checkNoticeToOpenTv)

            dialog.checkGpsTipTv = view.findViewById(R.id.checkGpsTipTv)
            dialog.checkGpsStateTv = view.findViewById(R.id.checkGpsStateTv)
            dialog.checkGpsToOpenTv = view.findViewById(R.id.checkGpsToOpenTv)

            val windowManager = activity.getWindowManager()
            val display = windowManager.getDefaultDisplay()
            val lp = dialog.getWindow().getAttributes()
            // Makes the dialog 45 dp narrower than the display, for example 1080 px minus 135 px
            // on a 3x density screen leaves 945 px.
            lp.width = display.getWidth() - SizeUtils.dp2px(activity, 45f);
            dialog.getWindow().setAttributes(lp)
            dialog.setCanceledOnTouchOutside(false)

            // The overall result is read at tap time, so the same button sends StartWork after a
            // passing pass and Retry otherwise, including a tap made before the pass has finished.
            dialog.checkStateTv.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    if (dialog.isAllEnble()) {
                        clickAction.invoke(dialog, ClickAction.StartWork)
                    } else {
                        clickAction.invoke(dialog, ClickAction.Retry)
                    }
                }
            })
            // Each fix button only reports its action; opening settings and rerunning the checks
            // are left to the callback, for example by calling reset().
            dialog.checkPowerToCloseTv.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    clickAction.invoke(dialog, ClickAction.PowerClose)
                }
            })
            dialog.checkNetWorkToOpenTv.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    clickAction.invoke(dialog, ClickAction.NetworkOpen)
                }
            })
            dialog.checkNoticeToOpenTv.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    clickAction.invoke(dialog, ClickAction.NoticeOpen)
                }
            })
            dialog.checkGpsToOpenTv.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    clickAction.invoke(dialog, ClickAction.GpsOpen)
                }
            })


            return dialog
        }
    }


}
