/*
 * Keeps a registry of plugin models and downloads any plugin whose stored md5 differs from its
 * model's md5, using a fixed pool of five threads. Progress is reported to per-plugin callbacks on
 * the main thread. startUpdate replaces the registry and queues the tasks, and downloadIfNeed
 * handles a single plugin on demand and registers its callback. Each queued task is marked in
 * downloadingPlugins. When the task finishes it writes the md5 to default shared preferences and
 * calls notifyResult, which clears that plugin's in-flight entry and its observers.
 */
package com.pelverix.android.common.weblight.plugin

import android.annotation.SuppressLint
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.preference.PreferenceManager
import android.util.Log
import com.pelverix.android.common.weblight.model.WebPluginModel
import com.pelverix.android.common.weblight.utils.WebPluginUtils
import java.util.LinkedList
import java.util.concurrent.Executors

@SuppressLint("StaticFieldLeak")
object WebPluginManager {
    private val allPlugins = LinkedList<WebPluginModel>()

    /**
     * The md5 is stored under the key plugKey + "_md5" and serves as the record of the installed
     * version.
     */
    fun setPlugMd5(context: Context, plugKey: String, md5: String) {
        PreferenceManager.getDefaultSharedPreferences(context)
            .edit()
            .putString(plugKey + "_md5", md5).apply()
    }

    fun getPlugMd5(context: Context, plugKey: String): String? {
        return PreferenceManager.getDefaultSharedPreferences(context)
            .getString(plugKey + "_md5", "")
    }

    /**
     * A null model md5 never counts as loaded, so such a plugin is queued again on every
     * startUpdate.
     */
    fun isLoaded(context: Context, pluginId: String, s: String?): Boolean {
        return if (s == null) {
            false
        } else getPlugMd5(context, pluginId) == s
    }

    /**
     * Returns true from the moment a task is queued until notifyResult reports DOWNLOADED or
     * FAILED.
     */
    private fun isLoading(s: String): Boolean {
        return downloadingPlugins.containsKey(s)
    }

    /**
     * forceUpdate queues plugins that are already loaded, but addUpdateTask still skips any plugin
     * whose download is in flight.
     */
    @Synchronized
    private fun updatePluginList(context: Context, list: List<WebPluginModel>, forceUpdate: Boolean) {
        for (model in list) {
            if (!isLoaded(context, model.plugin_id, model.plugin_md5) || forceUpdate) {
                addUpdateTask(context, model)
            }
        }
    }

    /**
     * Called from a worker thread. The observers are read before their entry is removed, so the
     * final callback still reaches them. Callbacks are posted to the main looper and run after
     * this returns, and a DOWNLOADING state leaves both maps untouched.
     */
    @Synchronized
    fun notifyResult(pluginId: String, state: WebPluginUpdateState) {
        val observers = downloadPluginObservers.get(pluginId)
        val mainHandler = Handler(Looper.getMainLooper())
        val status:SealedPluginDownloadResultStatus
        var errmsg:String? = null
        when(state){
            WebPluginUpdateState.DOWNLOADED -> {
                downloadingPlugins.remove(pluginId)
                downloadPluginObservers.remove(pluginId)
                status = SealedPluginDownloadResultStatus.Success
            }
            WebPluginUpdateState.FAILED -> {
                downloadingPlugins.remove(pluginId)
                downloadPluginObservers.remove(pluginId)
                status = SealedPluginDownloadResultStatus.Failed
                errmsg = "Plugin Down Failed"
            }
            WebPluginUpdateState.DOWNLOADING -> {
                status = SealedPluginDownloadResultStatus.Downloading
            }
        }
        observers?.forEach { observer ->
            mainHandler.post {
                observer(pluginId,status,errmsg)
            }
        }
    }

    private fun addUpdateTask(context: Context, model: WebPluginModel?) {
        if (model == null) {
            return
        }
        if (isLoading(model.plugin_id)) {
            return
        }
        val updateTask = WebPluginUpdateTask(context, model)
        // The plugin is marked before the task starts, so the task's removal of this entry always
        // comes after the mark.
        downloadingPlugins[model.plugin_id] = WebPluginUpdateState.DOWNLOADING
        mExecutorPool.execute(updateTask)
    }

    fun startUpdate(context: Context, list: List<WebPluginModel>?, forceUpdate: Boolean = false) {
        // A null or empty list returns early and keeps the previous registry.
        if (list == null || list.isEmpty()) {
            return
        }
        allPlugins.clear()
        allPlugins.addAll(list)
        updatePluginList(context, list, forceUpdate)
    }

    /**
     * Returns true when completion will be called later on the main thread. Returns false when
     * completion was already called on the caller's thread, either because the plugin is loaded or
     * because it is not in the registry.
     */
    @Synchronized
    fun downloadIfNeed(context: Context, pluginId: String, completion: (pluginId: String, status: SealedPluginDownloadResultStatus, errmsg: String?) -> Unit): Boolean {
        val model = allPlugins.firstOrNull { it.plugin_id == pluginId }
        if (model != null) {
            if (isLoaded(context, pluginId, model.plugin_md5)) {
                completion(pluginId, SealedPluginDownloadResultStatus.Success, null)
                return false
            }
            // The observer is added before the loading check, so a download that is already
            // running also reports to this caller.
            addDownloadObserver(pluginId, completion)
            if (this.isLoading(pluginId)) {
                return true
            }
            addUpdateTask(context, model)
            return true
        } else {
            completion(pluginId, SealedPluginDownloadResultStatus.NotFound, "Can Not Found Plugin Model")
            return false
        }
    }

    private val downloadPluginObservers = mutableMapOf<String, MutableList<(pluginId: String, status: SealedPluginDownloadResultStatus, errmsg: String?) -> Unit>>()

    private fun addDownloadObserver(
            s: String,
            d1: (pluginId: String, status: SealedPluginDownloadResultStatus, errmsg: String?) -> Unit) {
        // A new list is built and the map entry is replaced rather than mutated, so a list already
        // captured by notifyResult never changes while it is iterated.
        val list = LinkedList<((pluginId: String, status: SealedPluginDownloadResultStatus, errmsg: String?) -> Unit)>()
        val preObservers = downloadPluginObservers[s]
        if (preObservers != null) {
            list.addAll(preObservers)
        }
        list.add(d1)
        downloadPluginObservers[s] = list
    }

    /**
     * 线程池 同时执行5个任务
     */
    private val mExecutorPool = Executors.newFixedThreadPool(5)

    /**
     * 记录加载中的任务，避免重复运行，或者重复合并
     */
    private val downloadingPlugins = mutableMapOf<String, WebPluginUpdateState>()


    class WebPluginUpdateTask(private val context: Context, private val plugin: WebPluginModel) : Runnable {
        override fun run() {
            val result = WebPluginUtils.updatePlugin(context, plugin)
            if (result) {
                // The md5 is stored before notifying, so an isLoaded call triggered by the
                // callback sees the new value; a null md5 is stored as "".
                setPlugMd5(context, plugin.plugin_id, plugin.plugin_md5 ?: "")
                Log.e("UpdateTask:done", plugin.plugin_id + "_" + plugin.plugin_md5)
                notifyResult(plugin.plugin_id, WebPluginUpdateState.DOWNLOADED)
            } else {
                Log.e("UpdateTask:ing", plugin.plugin_id + "_" + plugin.plugin_md5)
                notifyResult(plugin.plugin_id, WebPluginUpdateState.FAILED)
            }
        }

    }

}
