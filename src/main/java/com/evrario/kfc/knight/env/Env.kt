/*
 * Chooses which backend environment the app's network layer points at, and in non-release builds
 * shows a floating button that opens a dialog for switching environments at runtime. All state
 * lives in the companion object and is shared across activities. load runs at startup and either
 * applies the environment saved earlier or sets default hosts. The host activity must call
 * onHostActivityResume, onHostActivityPause and onHostActivityDestroy to create, show, hide and
 * tear down the floating window. switchEnv is the single path that rewrites NetworkAPIs and login
 * settings, saves the choice, updates the label and broadcasts the change.
 */
package com.evrario.kfc.knight.env

import android.app.Activity
import android.app.Application
import android.app.Dialog
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.BaseAdapter
import android.widget.ListView
import android.widget.TextView
import com.evrario.kfc.knight.DeviceInfo2
import com.evrario.kfc.knight.R
import com.evrario.kfc.knight.managers.BusMessageManager
import com.evrario.kfc.knight.model.BussMsgType
import com.evrario.kfc.knight.net.NetworkAPIs
import com.pelverix.android.common.ui.floating.FloatingWindow
import com.pelverix.android.pass.restfull.core.PassManager
import com.pelverix.android.pass.restfull.core.network.NetworkConfig
import com.pelverix.android.tools.env.EnvironmentBean
import com.pelverix.android.tools.env.EnvironmentType
import com.pelverix.android.tools.env.Environments
import java.io.BufferedReader
import java.io.InputStreamReader
import java.util.Locale
import java.util.Properties

class Env {
    companion object {

        /**
         * Used as the log tag for the warning written when login settings fail to apply in
         * switchEnv.
         */
        const val TAG = "ENV"

        /**
         * Filled lazily by getMainEnv. currentEnv starts as a copy of it through getCurrentEnv and
         * is replaced only by switchEnv.
         */
        private var mainEnv: EnvironmentBean? = null
        private var currentEnv: EnvironmentBean? = null
        /**
         * Both are created on the first resume of a host activity and cleared in
         * onHostActivityDestroy, so the next resume builds them again for the new activity.
         */
        private var envSwitchFloatingWindow: FloatingWindow? = null
        private var showEnvWindowHandler: Handler? = null

        /*
        * 优先使用缓存的环境，没有缓存时按当前阶段设置默认地址
        */
        fun load(application: Application) {
            // Release mode assigns the production hosts directly and never reads a saved
            // environment.
            if (!isReleaseMode()) {
                // Returns what switchEnv stored earlier through Environments.saveDefault. A null
                // result means nothing was saved, so hosts are picked by stage.
                val environmentBean = Environments.loadDefault()
                if (environmentBean == null) {
                    //重置为Release
                    val PRD = "prd"
                    val curStage = PRD.toLowerCase(Locale.CHINA)
                    // "uat" or "sit" selects the test host. Any other stage, such as "prd" after
                    // lowercasing, falls to the production host.
                    when (curStage) {
                        "uat", "sit" -> {
                            NetworkAPIs.BASE_YUMC_HTTP_URL = "https://test-common.example"
                            NetworkAPIs.BASE_H5_SERVER = "https://test-common.example"
                        }
                        else -> {
                            NetworkAPIs.BASE_YUMC_HTTP_URL = "https://common.example"
                            NetworkAPIs.BASE_H5_SERVER = "https://common.example"
                        }
                    }
                } else {
                    // currentEnv is still null at startup, so the equality check in switchEnv does
                    // not short-circuit and the saved URLs are applied.
                    switchEnv(application.applicationContext, environmentBean)
                }
            } else {
                NetworkAPIs.BASE_YUMC_HTTP_URL = "https://common.example"
                NetworkAPIs.BASE_H5_SERVER = "https://common.example"
            }
        }

        /**
         * 当前阶段为prd、prod或空时为release模式，不创建环境切换悬浮窗
         */
        fun isReleaseMode(): Boolean {
            val PRD = "prd"
            val curStage = PRD.toLowerCase(Locale.CHINA)
            // The stage is lowercased, then matched against "prd", "prod" or the empty string. Any
            // of the three counts as release mode.
            return PRD == curStage || "prod" == curStage || "" == curStage
        }

        /**
         * Reads only the first line of the getprop output. Any exception, including readLine
         * returning null before contains is called, is swallowed and yields false.
         */
        fun isX86(): Boolean {
            try {
                val process = Runtime.getRuntime().exec("getprop ro.product.cpu.abi")
                BufferedReader(InputStreamReader(process.inputStream)).use {
                    val line = it.readLine()
                    return line.contains("x86")
                }
            } catch (e: Exception) {
            }
            return false
        }

        private var envTextView: TextView? = null

        /**
         * Cache for the environment map. It is loaded once by getAvailableEnv and then reused by
         * the dialog and getMainEnv.
         */
        private var availableEnv: Map<String, EnvironmentBean>? = null

        fun onHostActivityResume(activity: Activity) {

            if (isReleaseMode()) {
                return
            }
            // The first resume builds the window and delays showing it. Later resumes just show
            // the existing window again.
            if (envSwitchFloatingWindow == null) {
                envSwitchFloatingWindow = FloatingWindow(activity, 150, 150, FloatingWindow.Scope.ACTIVITY
                    , FloatingWindow.Mode.BORDER_HORIZONTAL)
                val contentView = activity.layoutInflater.inflate(R.layout.floating_view_switch_env, null)
                envTextView = contentView.findViewById(R.id.text)
                envTextView?.text = getCurrentEnv(activity.applicationContext)?.name
                contentView.setOnClickListener {
                    showSwitchEnvWindow(activity)
                }
                envSwitchFloatingWindow?.setContentView(contentView)
                // This main-looper handler shows the window 1000 ms after creation. The null check
                // makes a pending message do nothing if destroy has already cleared the window.
                showEnvWindowHandler = object : Handler(Looper.getMainLooper()) {
                    override fun handleMessage(msg: Message) {
                        super.handleMessage(msg)
                        if (envSwitchFloatingWindow != null) {
                            envSwitchFloatingWindow!!.show()
                        }
                    }
                }
                showEnvWindowHandler!!.sendEmptyMessageDelayed(0, 1000)
            } else {
                envSwitchFloatingWindow?.show()
            }
        }

        /**
         * Dismiss only hides the window and keeps the instance, so the next resume can show it
         * without rebuilding.
         */
        fun onHostActivityPause(activity: Activity) {
            envSwitchFloatingWindow?.dismiss()
        }


        /**
         * Clearing every reference here means the next onHostActivityResume rebuilds the window
         * against the new activity.
         */
        fun onHostActivityDestroy(activity: Activity) {
            envTextView = null
            showEnvWindowHandler = null
            if (envSwitchFloatingWindow != null) {
                envSwitchFloatingWindow!!.destroy()
                envSwitchFloatingWindow = null
            }
        }

        private fun showSwitchEnvWindow(activity: Activity) {
            val dialog = Dialog(activity)
            val conentView = activity.layoutInflater.inflate(R.layout.dialog_env_selection, null)
            val txtEnvInfo = conentView.findViewById<TextView>(R.id.txt_env_info)
            val listEnv = conentView.findViewById<ListView>(R.id.list_env)

            val mainEnv = Env.getMainEnv(activity.applicationContext)
            val currentEnv = Env.getCurrentEnv(activity.applicationContext)
            // The map's values are copied into a list so the adapter and the click handler share
            // one positional order. A null map gives an empty list.
            val availableEnv = ArrayList(getAvailableEnv(activity.applicationContext)?.values ?: arrayListOf())

            txtEnvInfo.text = "主环境:" + mainEnv?.name + ", 当前环境:" + currentEnv?.name

            // Selecting a row switches to the environment at that list position and closes the
            // dialog. The floating label is refreshed inside switchEnv.
            listEnv.onItemClickListener = object : AdapterView.OnItemClickListener {
                override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                    Env.switchEnv(activity.applicationContext, availableEnv[position])
                    dialog.dismiss()
                }
            }

            listEnv.adapter = object : BaseAdapter() {
                override fun getCount(): Int = availableEnv.size

                override fun getItem(position: Int): Any = availableEnv[position]

                override fun getItemId(position: Int): Long = 0


                override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
                    val itemView = convertView
                            ?: activity.layoutInflater.inflate(R.layout.list_item_env_info, null)
                    val txtName = itemView.findViewById<TextView>(R.id.txt_name)
                    val txtApi = itemView.findViewById<TextView>(R.id.txt_api)
                    val item = availableEnv[position]
                    // Example: if both the main and the current environment are named "SIT", the
                    // row reads "*SIT（当前）". A row that is neither has no prefix or suffix.
                    txtName.text = "" + (if (mainEnv != null && mainEnv.name == item.name) "*" else "") + item.name + (if (currentEnv != null && currentEnv.name == item.name) "（当前）" else "")
                    txtApi.text = item.baseApi
                    return itemView
                }
            }

            dialog.setContentView(conentView)
            dialog.show()

        }

        private fun getAvailableEnv(context: Context): Map<String, EnvironmentBean>? {
            // Loads only while the cache is empty and the build is not in release mode. If the
            // properties resource is missing, the cache stays null and the load is retried on the
            // next call.
            if (availableEnv == null && !Env.isReleaseMode()) {
                context.javaClass.let {
                    val envXmlFilePath = "/META-INF/PLATFORM_BUILD.properties"
                    val inputStream = it.getResourceAsStream(envXmlFilePath)
                    if (inputStream != null) {
                        inputStream.use {
                            val properties = Properties()
                            properties.load(inputStream)
                            // Reads the SIT and UAT entries plus the extra keys "MS" and "PROXY"
                            // from the build properties.
                            availableEnv = Environments.readEnvironmentMap(properties, arrayOf(EnvironmentType.SIT, EnvironmentType.UAT), arrayOf("MS", "PROXY"))
                        }
                    }
                }
            }
            return availableEnv
        }

        private fun getMainEnv(context: Context): EnvironmentBean? {
            if (mainEnv == null) {
                // An empty result returns null without caching, so a later call tries again.
                val availableEnv = getAvailableEnv(context) ?: return null
                // The package name decides which key "pre", "prd" and "prod" use. The first key
                // applies when the name contains the checked substring, the second otherwise.
                val s = DeviceInfo2.getPackageName()
                val PRD = "prd"
                val curStage = PRD.toLowerCase(Locale.CHINA)
                // Maps the stage to a key in the environment map. A stage with no matching branch,
                // or a key missing from the map, leaves mainEnv null, and it is recomputed on the
                // next call.
                when (curStage) {
                    "proxy" -> mainEnv = availableEnv["PROXY"]
                    "proxy_release" -> mainEnv = availableEnv["PROXY_RELEASE"]
                    "sit" -> mainEnv = availableEnv[if ("https://rider.example".contains("partner.example")) "MS" else EnvironmentType.SIT.value]
                    "uat" -> mainEnv = availableEnv[EnvironmentType.UAT.value]
                    "pre" -> mainEnv = availableEnv[if (s != null && s.contains("kfc")) "KFC" else "PH"]
                    "ms" -> mainEnv = availableEnv["MS"]
                    "prd" -> mainEnv = availableEnv[if (s != null && s.contains("kfc")) "KFC" else "PH"]
                    "prod" -> mainEnv = availableEnv[if (s != null && s.contains("kfc")) "KFC" else "PH"]
                }
            }
            return mainEnv
        }

        private fun getCurrentEnv(context: Context): EnvironmentBean? {
            if (currentEnv == null) {
                currentEnv = getMainEnv(context)
            }
            return currentEnv
        }

        private fun switchEnv(context: Context, environmentBean: EnvironmentBean): Boolean {
            // Choosing the environment already active returns at once, with no URL rewrite, save
            // or broadcast.
            if (environmentBean == currentEnv) {
                return true
            }
            NetworkAPIs.BASE_HTTP_URL = Environments.getPropertyEscapeQuot(environmentBean.baseApi)
            // UAT and SIT use the test common host. Every other type reuses the API base just set.
            NetworkAPIs.BASE_YUMC_HTTP_URL = when (environmentBean.type) {
                EnvironmentType.UAT, EnvironmentType.SIT -> "https://test-common.example"
                else -> NetworkAPIs.BASE_HTTP_URL
            }
            // Unlike the line above, NAMED environments also get the test host for H5 pages.
            NetworkAPIs.BASE_H5_SERVER = when (environmentBean.type) {
                EnvironmentType.UAT, EnvironmentType.SIT, EnvironmentType.NAMED -> "https://test-common.example"
                else -> "https://common.example"
            }
            // Saving before the login settings are applied means the choice persists for the next
            // load even if the steps below throw.
            Environments.saveDefault(environmentBean)
            // If the port text is not numeric, toInt throws. The exception is logged, while
            // protocol and host stay already assigned.
            try {
                //切换协议、地址、端口
                PassManager.getInstance()?.configuration?.protocol = Environments.getPropertyEscapeQuot(environmentBean.baseLoginScheme)
                PassManager.getInstance()?.configuration?.host = Environments.getPropertyEscapeQuot(environmentBean.baseLoginHost)
                PassManager.getInstance()?.configuration?.port = Environments.getPropertyEscapeQuot(environmentBean.baseLoginPort).toInt()
                //重新设置生效
                NetworkConfig(PassManager.getInstance()?.configuration)
            } catch (e: Exception) {
                Log.w(TAG, e.message, e)
            }

            // Set even when the login settings failed, so the dialog marks this environment as
            // current.
            Env.currentEnv = environmentBean
            //通知环境已切换
            BusMessageManager.getInstance().notify(BussMsgType.ENVIRONMENT_CHANGED)
            // Updates the floating button's label. This does nothing when no window exists, such
            // as during load at startup.
            envTextView?.text = environmentBean.name
            return true
        }
    }
}
