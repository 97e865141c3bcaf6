/*
 * Takes one battery reading by registering a receiver for the sticky battery-changed broadcast on
 * a worker thread and turning its extras into a map of strings. On Lollipop and later the map also
 * holds BatteryManager properties. monitor sets the stating flag, starts a timeout timer, stores
 * the callback and registers the receiver. Whichever comes first, the broadcast or the timer,
 * unregisters the receiver, reports through the callback and clears the flag. The worker thread,
 * timer thread and receiver share the start time, timer, callback and last value through fields.
 */
package com.pelverix.android.stat.performance.monitoring

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.BatteryManager
import android.os.Build
import android.util.Log
import java.util.Timer
import java.util.TimerTask

class Battery : Monitorable<Map<String, String>> {
    /**
     * True while a reading is pending. monitor sets it, and the receiver or the timeout task
     * clears it.
     */
    private var stating = false

    private var startTime: Long = 0
    private var timeoutTimer: Timer? = null
    private var callback: MonitorCallback<Map<String, String>>? = null
    private var value: Map<String, String>? = null

    override fun stating(): Boolean {
        return stating
    }

    override fun name(): String {
        return "battery"
    }

    /**
     * Returns value as it stands when monitor returns, but the reading arrives later through the
     * receiver. A call may therefore return the previous reading or null, and the callback here
     * only stores the result.
     */
    override fun stat(context: Context): Map<String, String>? {
        monitor(context, object : MonitorCallback<Map<String, String>> {
            override fun onStat(target: Monitorable<Map<String, String>>, value: Map<String, String>, elapsedMillis: Long) {
                this@Battery.value = value
            }

            override fun onFailed(target: Monitorable<Map<String, String>>, reason: String, elapsedMillis: Long) {}
            override fun onTimeout(target: Monitorable<Map<String, String>>, elapsedMillis: Long) {}
        }, 3000)
        return value
    }

    override fun monitor(context: Context, callback: MonitorCallback<Map<String, String>>, timeoutMillis: Long) {
        // A call made while a reading is pending is rejected through onFailed with zero elapsed
        // time.
        if (stating) {
            callback.onFailed(this, "stating", 0)
            return
        }
        stating = true
        val thread = Thread(object : Runnable {
            override fun run() {
                startTime = System.currentTimeMillis()
                timeoutTimer = Timer()
                // If no broadcast arrives within timeoutMillis, this task unregisters the
                // receiver, reports the timeout and clears stating. The empty catch covers a
                // receiver that has already unregistered itself.
                timeoutTimer?.schedule(object : TimerTask() {
                    override fun run() {
                        try {
                            context.unregisterReceiver(mBatteryReceiver)
                        } catch (e: Exception) {
                        }
                        callback.onTimeout(this@Battery, System.currentTimeMillis() - startTime)
                        timeoutTimer?.cancel()
                        timeoutTimer?.purge()
                        stating = false
                    }
                }, timeoutMillis)
                // The callback is stored before registering because the receiver reads this field,
                // and a sticky broadcast can be delivered right after registration.
                this@Battery.callback = callback
                try {
                    context.registerReceiver(mBatteryReceiver, IntentFilter(Intent.ACTION_BATTERY_CHANGED))
                } catch (e: Exception) {
                }
            }
        })
        thread.name = "battery_monitor_stat"
        thread.uncaughtExceptionHandler = object : Thread.UncaughtExceptionHandler {
            override fun uncaughtException(t: Thread, e: Throwable) {
                Log.e(TAG, "[" + t.name + "] - " + e.message, e)
            }
        }
        thread.start()
    }

    override fun get(): Map<String, String>? {
        return value
    }

    private val mBatteryReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            try {
                // Unregisters on the first delivery, so each monitor run yields one reading.
                context?.unregisterReceiver(this)
            } catch (e: Exception) {
            }
            var strings: MutableMap<String, String> = HashMap()
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && context != null) {
                val mBatteryManager = context.getSystemService(Context.BATTERY_SERVICE) as BatteryManager
                strings = mutableMapOf(
                    "capacity" to mBatteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY).toString(),
                    "chargeCounter" to mBatteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CHARGE_COUNTER).toString(),
                    "energyCounter" to mBatteryManager.getLongProperty(BatteryManager.BATTERY_PROPERTY_ENERGY_COUNTER).toString(),
                    "currentAverage" to mBatteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CURRENT_AVERAGE).toString(),
                    "currentNow" to mBatteryManager.getLongProperty(BatteryManager.BATTERY_PROPERTY_CURRENT_NOW).toString()
                )
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    strings["status"] = mBatteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CHARGE_COUNTER).toString()
                }
            }

            // Absent extras default to -1. With a null intent the safe call yields null, and the
            // entry becomes the string "null". For example, level 45 with scale 100 means 45
            // percent.
            strings["level"] = intent?.getIntExtra(BatteryManager.EXTRA_LEVEL, -1).toString()
            strings["health"] = intent?.getIntExtra(BatteryManager.EXTRA_HEALTH, -1).toString()
            strings["scale"] = intent?.getIntExtra(BatteryManager.EXTRA_SCALE, -1).toString()
            strings["status"] = intent?.getIntExtra(BatteryManager.EXTRA_STATUS, -1).toString()
            strings["temperature"] = intent?.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, -1).toString()
            strings["voltage"] = intent?.getIntExtra(BatteryManager.EXTRA_VOLTAGE, -1).toString()
            strings["plugged"] = intent?.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1).toString()
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                strings["battery_low"] = intent?.getBooleanExtra(BatteryManager.EXTRA_BATTERY_LOW, false).toString()
            }
            value = strings

            // Cancels the pending timeout after reporting, so it cannot send a second report.
            callback?.onStat(this@Battery, value!!, System.currentTimeMillis() - startTime)
            timeoutTimer?.cancel()
            timeoutTimer?.purge()
            stating = false
        }
    }

    companion object {
        private const val TAG = "BatteryStat"
    }
}
