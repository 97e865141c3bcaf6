/*
 * Base activity that adds a full-screen watermark showing the rider's phone on each resume. While
 * DeviceSafetyChecker reports the device not ready, it also blocks the screen with a CheckDialog.
 * It registers with BusMessageManager and OrderMessageManager in onCreate and unregisters in
 * onDestroy. A LOGOUT or CLEAR_ALL_ACTIVITY bus event finishes it, and an order-message change
 * opens a MessageListDialog, but only once the activity has resumed. Subclasses turn on
 * page-lifecycle reporting by overriding needLifecycleReport and reportTag.
 */
package com.evrario.kfc.knight.base

import android.content.Intent
import android.os.Bundle
import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import com.evrario.kfc.knight.R
import com.evrario.kfc.knight.home.view.dialog.MessageListDialog
import com.evrario.kfc.knight.managers.BusMessageManager
import com.evrario.kfc.knight.managers.OrderMessageManager
import com.evrario.kfc.knight.managers.RiderManager
import com.evrario.kfc.knight.model.BusMessage
import com.evrario.kfc.knight.model.BussMsgType
import com.evrario.kfc.knight.model.OrderMessageListModel
import com.evrario.kfc.knight.track.Tracking
import com.evrario.kfc.knight.track.X23ActivityLifecycleTracking
import com.evrario.kfc.knight.util.DeviceSafetyChecker
import com.evrario.kfc.knight.util.LocationUtils
import com.evrario.kfc.knight.util.NotificationSettingsOpener
import com.evrario.kfc.knight.watermarker.WaterMarkerDrawable
import com.evrario.kfc.knight.widget.dialog.CheckDialog
import com.pelverix.android.common.mvp.base.kotlin.ActivityDelegate
import com.pelverix.android.common.mvp.base.kotlin.BaseActivity
import com.pelverix.android.common.wrapper.kotlin.utils.NetworkUtils
import org.greenrobot.eventbus.Subscribe

abstract class KnightBaseActivity<D : ActivityDelegate> : BaseActivity<D>() {

    /**
     * Together with isInited this gates showMessageWindow; setting it false stops order-message
     * changes from opening the dialog.
     */
    var autoShowMessageDialog: Boolean = true
    /**
     * Set true only in onResume and cleared in onCreate and onDestroy, so it stays true after
     * onStop and message dialogs can still appear while the activity is stopped.
     */
    var isInited: Boolean = false
    var messageDialog: MessageListDialog? = null

    /**
     * Built on the first resume that finds the device not ready and reused on later resumes; null
     * until then.
     */
    protected var mCheckDialog: CheckDialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        lifecycleTracking(X23ActivityLifecycleTracking.PageLifecycle.START_CREATE)
        isInited = false
        //注册消息回调
        BusMessageManager.getInstance().registerObserver(this)
        // onMessageChangeListener is declared further down but is initialized during construction,
        // before onCreate runs, so it is already non-null here.
        OrderMessageManager.getInstance().addListener(onMessageChangeListener)
    }

    override fun onStart() {
        super.onStart()
        lifecycleTracking(X23ActivityLifecycleTracking.PageLifecycle.START)
    }

    override fun onStop() {
        super.onStop()
        lifecycleTracking(X23ActivityLifecycleTracking.PageLifecycle.STOP)
    }

    override fun onResume() {
        super.onResume()
        // Set before the checks below so order-message dialogs can appear from this resume on.
        isInited = true
        // 防止水印重复添加
        if (findViewById<View>(R.id.waterMarkerView) == null){
            // 初始化添加水印
            val fl = findViewById<ViewGroup>(android.R.id.content)
            val riderManager = RiderManager.getInstance()
            val water = View(this)
            // A missing rider or an empty phone falls back to the placeholder text, so the
            // watermark always has something to draw.
            val phone = riderManager.riderInfo?.rider_phone ?: ""
            val message = if (phone.isEmpty()) "暂无数据" else phone
            // This id is what the findViewById check above looks for, so each activity gets at
            // most one watermark view.
            water.id = R.id.waterMarkerView
            water.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            water.setBackgroundDrawable(WaterMarkerDrawable(this, message))
            // Appended as the last child of the content frame, so it is drawn over the activity's
            // own layout.
            fl.addView(water)
        }
        // Runs on every resume, so coming back from a settings screen re-checks the device. If it
        // is still not ready the dialog is shown again; if it is now ready an existing dialog gets
        // reset().
        if (!DeviceSafetyChecker.isDeviceReady(this)) {
            if (null == mCheckDialog) {
                mCheckDialog = CheckDialog.Builder(this)
                        .setClickAction { checkDialog: CheckDialog, clickAction: CheckDialog.ClickAction -> handleClickAction(checkDialog, clickAction) }
                        .build()
                    // Keeps back and other keys from closing the dialog until it reports
                    // isAllEnble().
                    mCheckDialog?.setOnKeyListener(KeyBlockListener)
            }
            mCheckDialog?.show()
        } else {
            mCheckDialog?.reset()
        }
    }

    /**
     * Routes CheckDialog buttons to system screens. The network and GPS buttons open their own
     * settings only while that feature is off; if it is already on they open notification settings
     * instead.
     */
    private fun handleClickAction(checkDialog: CheckDialog, clickAction: CheckDialog.ClickAction) {
        when (clickAction) {
            CheckDialog.ClickAction.NetworkOpen -> {
                if (!NetworkUtils.isConnected(this)) {
                    NetworkUtils.openNetwork(this)
                } else {
                    NotificationSettingsOpener.openNotificationSettings(this)
                }
            }
            CheckDialog.ClickAction.Retry -> checkDialog.reset()
            CheckDialog.ClickAction.NoticeOpen -> NotificationSettingsOpener.openNotificationSettings(this)
            CheckDialog.ClickAction.GpsOpen -> {
                if (!LocationUtils.isLocationEnabled(this)) {
                    LocationUtils.openLocationSettings(this)
                } else {
                    NotificationSettingsOpener.openNotificationSettings(this)
                }
            }
            // Opens the general settings screen; if it cannot be started the error is only printed
            // and the dialog stays as it is.
            CheckDialog.ClickAction.PowerClose -> try {
                val intent = Intent(Settings.ACTION_SETTINGS)
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                startActivity(intent)
            } catch (e: Exception) {
                e.printStackTrace()
            }
            // StartWork is the only action here that dismisses the dialog.
            CheckDialog.ClickAction.StartWork -> checkDialog.dismiss()
            else -> Unit
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cleared first so showMessageWindow does nothing once destroy has begun.
        isInited = false
        //取消注册消息回调
        BusMessageManager.getInstance().unRegisterObserver(this)
        OrderMessageManager.getInstance().removeListener(onMessageChangeListener)
        lifecycleTracking(X23ActivityLifecycleTracking.PageLifecycle.DESTORY)
    }

    /**
     * Receives bus events through the BusMessageManager registration; an override that skips super
     * loses the finish-on-logout behaviour.
     */
    @Subscribe
    open fun onEvent(event: BusMessage) {
        when (event.mType) {
            BussMsgType.LOGOUT, BussMsgType.CLEAR_ALL_ACTIVITY -> {
                finish()
            }
            else -> {}
        }
    }

    /**
     * 显示消息窗口
     */
    fun showMessageWindow() {
        // Both flags must hold. Any dialog already open is dismissed first, so only one
        // MessageListDialog is shown at a time.
        if (autoShowMessageDialog && isInited) {

            messageDialog?.dismiss()
            messageDialog = MessageListDialog(this).apply {
                // Requires messageList to be non-null or the !! throws; the listener below checks
                // this before calling.
                setData(OrderMessageManager.getInstance().messageList!!)
                show()
            }
        }
    }

    //订单消息监听
    private val onMessageChangeListener = object : OrderMessageManager.OnMessageChangeListener {
        // Ignores msg and reads the manager's current list instead; any exception while showing
        // the dialog is swallowed.
        override fun onMessageChanged(msg: OrderMessageListModel?) {
            if (OrderMessageManager.getInstance().messageList != null) {
                try {
                    showMessageWindow()
                } catch (e: Exception) {
                }
            }
        }
    }

    open fun createdTracking() {
        lifecycleTracking(X23ActivityLifecycleTracking.PageLifecycle.CREATED)
    }

    open fun showDataTracking() {
        lifecycleTracking(X23ActivityLifecycleTracking.PageLifecycle.SHOW_DATA)
    }

    /**
     * Returns false by default, so lifecycleTracking sends nothing unless a subclass overrides
     * this.
     */
    open fun needLifecycleReport(): Boolean {
        return false
    }

    fun lifecycleTracking(pageState: X23ActivityLifecycleTracking.PageLifecycle) {
        if (needLifecycleReport()) {
            // Without an override of reportTag every page reports under "default".
            Tracking.onPageState(pageState, reportTag())
        }
    }

    open fun reportTag(): String {
        return "default"
    }
}
