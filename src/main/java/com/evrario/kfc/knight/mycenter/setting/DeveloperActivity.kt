/*
 * A developer-options screen that lists named actions and runs one when its row is tapped.
 * onCreate fills the shared items list with DeveloperItem entries, each pairing a label with a
 * DeveloperItemEvent lambda. The adapter reads labels from that list by position, and the click
 * listener invokes the event at the tapped position. The actions show location fixes, the cached
 * tracking switch config or order data in dialogs. Others let the user edit the learning centre
 * address or open a typed H5 route. All items are added before the adapter is set, since nothing
 * notifies the adapter of later changes.
 */
package com.evrario.kfc.knight.mycenter.setting

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.BaseAdapter
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import com.evrario.kfc.knight.R
import com.evrario.kfc.knight.base.BaseTitleActivityDelegate
import com.evrario.kfc.knight.base.KnightBaseActivity
import com.evrario.kfc.knight.global.GlobalRouter
import com.evrario.kfc.knight.managers.OrderListManager
import com.evrario.kfc.knight.mycenter.learning.LearningCenterActivity
import com.evrario.kfc.knight.track.Tracking
import com.pelverix.android.location.full.queued.Location
import com.pelverix.android.location.full.queued.LocationErrorEnum
import com.pelverix.android.location.full.queued.LocationListener
import com.pelverix.android.location.full.queued.LocationManager

class DeveloperActivity : KnightBaseActivity<BaseTitleActivityDelegate>() {
    /**
     * Shared by the adapter and the click listener, which both index into it. The order of adding
     * sets the row order.
     */
    private val items = ArrayList<DeveloperItem>()
    private lateinit var listView: ListView
    override fun createActivityDelegate(): BaseTitleActivityDelegate {
        return BaseTitleActivityDelegate(this, R.layout.activity_developer).apply {
            setTransparentTitle(false)
            setShowTitleBar(true)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mDelegate.setTitle("开发人员选项")
        listView = findViewById(R.id.list)
        // Requests a single fix. Each callback posts its dialog through runOnUiThread, so it is
        // shown on the UI thread whichever thread delivers the result.
        items.add(DeveloperItem("单次定位") { activity, item ->
            LocationManager.getInstance().startLocateForOnce(object : LocationListener {
                override fun onReceivedLocation(location: Location?) {
                    try {
                        runOnUiThread {
                            // A null location prints "null" for each coordinate and the accuracy,
                            // through string templates.
                            AlertDialog.Builder(this@DeveloperActivity).setMessage("[${location?.longitude}, ${location?.latitude}], acc=${location?.accuracy}").setPositiveButton("确定", null).create().show()
                        }
                    } catch (e: Exception) {
                    }
                }

                override fun onLocateError(errorType: LocationErrorEnum?, errorMessage: String?, pushLocationData: Any?) {
                    try {
                        runOnUiThread {
                            AlertDialog.Builder(this@DeveloperActivity).setMessage("定位失败：$errorType, $errorMessage, $pushLocationData").setPositiveButton("确定", null).create().show()
                        }
                    } catch (e: Exception) {
                    }
                }
            })
        })
        // Does not start locating. It only formats what the location cache holds now, one fix per
        // line, and a null or empty cache gives an empty message.
        items.add(DeveloperItem("持续定位") { activity, item ->
            try {
                val locations = StringBuilder().apply {
                    LocationManager.getInstance().locationCache?.forEach {
                        append("[${it?.longitude}, ${it?.latitude}], acc=${it?.accuracy}")
                        append("\n")
                    }
                }
                runOnUiThread {
                    AlertDialog.Builder(this@DeveloperActivity).setMessage("$locations").setPositiveButton("确定", null).create().show()
                }
            } catch (e: Exception) {
            }
        })
        items.add(DeveloperItem("数据开关") { activity, item ->
            try {
                runOnUiThread {
                    // Shows the string form of the cached config, so the dialog text depends on
                    // that type's toString.
                    AlertDialog.Builder(this@DeveloperActivity).setMessage("${Tracking.x23SwitchConfigSubscriber.cachedConfig}").setPositiveButton("确定", null).create().show()
                }
            } catch (e: Exception) {
            }
        })
        items.add(DeveloperItem("订单数据") { activity, item ->
            try {
                runOnUiThread {
                    // Shows the string form of the original order list as held by the manager at
                    // tap time.
                    AlertDialog.Builder(this@DeveloperActivity).setMessage("${OrderListManager.getInstance().originOrderList}").setPositiveButton("确定", null).create().show()
                }
            } catch (e: Exception) {
            }
        })
        // Pre-fills the editor with the current address. On confirm, the edited text is stored in
        // the static url before LearningCenterActivity is started.
        items.add(DeveloperItem("学习园地地址") { activity, item ->
            try {
                runOnUiThread {
                    val editText = EditText(activity).apply {
                        setText(LearningCenterActivity.url)
                    }
                    AlertDialog.Builder(this@DeveloperActivity).setView(editText).setNegativeButton("取消") { _, _ -> }.setPositiveButton("确定") { _, _ ->
                        LearningCenterActivity.url = editText.text.toString()
                        LearningCenterActivity.start(this@DeveloperActivity)
                    }.create().show()
                }
            } catch (e: Exception) {
            }
        })
        items.add(DeveloperItem("H5调试") { activity, item ->
            try {
                runOnUiThread {
                    val editText = EditText(activity)
                    AlertDialog.Builder(this@DeveloperActivity).setView(editText).setNegativeButton("取消") { _, _ -> }.setPositiveButton("确定") { _, _ ->
                        GlobalRouter.route(activity, "yumc-h5://${editText.text}")
                    }.create().show()
                }
            } catch (e: Exception) {
            }
        })
        listView.adapter = (object : BaseAdapter() {
            override fun getCount(): Int = items.size

            override fun getItem(position: Int): Any = items[position]

            // Every row reports id 0, and the click listener uses only the position.
            override fun getItemId(position: Int): Long = 0

            override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View? {
                // Reuses convertView when given. Inflating with a null parent means the root
                // layout params in item_developer are not applied.
                var view = convertView ?: layoutInflater.inflate(R.layout.item_developer, null)
                // The range check only guards the label. A position outside the list returns the
                // view with its reused or default text.
                when (position) {
                    in 0 until items.count() -> {
                        view.findViewById<TextView>(R.id.text)?.text = items[position].name
                    }
                }
                return view
            }
        })
        listView.onItemClickListener = object : AdapterView.OnItemClickListener {
            override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // Positions outside the list are ignored, and a null event does nothing.
                if (position in 0 until items.count())
                    items[position].event?.invoke(this@DeveloperActivity, items[position])
            }
        }
    }

    companion object {
        /**
         * The calling activity is only the context and launcher, and the new-task flag is set on
         * every launch.
         */
        fun start(activity: Activity) {
            val intent = Intent(activity, DeveloperActivity::class.java).apply {
                flags = Intent.FLAG_ACTIVITY_NEW_TASK
            }
            activity.startActivity(intent)
        }
    }
}
