/*
 * Reports page and application lifecycle events as performance records of type 17. Each public
 * entry point starts its own named worker thread. That thread checks the subscriber's main and
 * type switches, then calls x23Report with a state code and an event name. x23Report fills an
 * X23PageModel with the page class name and, when an activity or application is at hand, memory,
 * CPU, fps and battery readings, then passes it to X23Facade.logModel. init must run before any
 * entry point, because every worker reads the subscriber.
 */
package com.evrario.kfc.knight.track

import android.app.Activity
import android.app.Application
import android.app.Fragment
import android.content.Context
import android.util.Log
import com.evrario.kfc.knight.KFCKnightApplication
import com.pelverix.android.stat.performance.monitoring.Cpu
import com.pelverix.android.stat.performance.monitoring.Memory
import com.pelverix.android.stat.performance.monitoring.Monitor
import com.pelverix.android.x23.conf.subscription.X23SwitchConfigSubscriber
import com.pelverix.x23lib.X23Facade

/**
 * 性能监控-页面生命周期监控
 * x23_type =17
 */
class X23PageLifecycleTracking {
	companion object {
		private const val X23_TYPE_PERFORMANCE_STAT = "17"
		private const val TAG = "X23LifecycleTracking"
		/**
		 * Set only by init; a worker that reads it earlier throws, and its thread handler logs the
		 * error.
		 */
		private lateinit var x23SwitchConfigSubscriber: X23SwitchConfigSubscriber
		fun init(context: Context, subscriber: X23SwitchConfigSubscriber) {
			x23SwitchConfigSubscriber = subscriber
		}

		fun onPageStartLoading(
				activity: Activity?, fragment: Fragment?, onPostExecute: Boolean = false
		) {
			// Each event gets a fresh thread, so events fired close together may be reported in
			// either order.
			Thread(person@{
				if (x23SwitchConfigSubscriber.isMainEnable() && x23SwitchConfigSubscriber.isTypeEnable(X23_TYPE_PERFORMANCE_STAT)) {
					//监听 页面生命周期的 onCreate 事件
					x23Report(0, "onCreate", activity)
				}
			}).apply {
				name = "x23_thread_onPageStartLoading"
				// Logs anything thrown on this worker under TAG with the thread name, and the
				// thread then ends.
				uncaughtExceptionHandler = Thread.UncaughtExceptionHandler { t, e ->
					Log.e(TAG, "[${t.name}] - ${e.message}", e)
				}
			}.start()
		}

		/**
		 * Sends state 1; only the activity reaches the report.
		 */
		fun onPageAppear(
				activity: Activity?, fragment: Fragment?, onPostExecute: Boolean = false
		) {
			Thread(person@{
				if (x23SwitchConfigSubscriber.isMainEnable() && x23SwitchConfigSubscriber.isTypeEnable(X23_TYPE_PERFORMANCE_STAT)) {
					//监听 页面生命周期的 onResume 事件
					x23Report(1, "onResume", activity)
				}
			}).apply {
				name = "x23_thread_onPageAppear"
				uncaughtExceptionHandler = Thread.UncaughtExceptionHandler { t, e ->
					Log.e(TAG, "[${t.name}] - ${e.message}", e)
				}
			}.start()

		}

		/**
		 * Sends state 2; only the activity reaches the report.
		 */
		fun onPageDisappear(
				activity: Activity?, fragment: Fragment?, onPostExecute: Boolean = false
		) {
			Thread(person@{
				if (x23SwitchConfigSubscriber.isMainEnable() && x23SwitchConfigSubscriber.isTypeEnable(X23_TYPE_PERFORMANCE_STAT)) {
					//监听 页面生命周期的 onPause 事件
					x23Report(2, "onPause", activity)
				}
			}).apply {
				name = "x23_thread_onPageDisappear"
				uncaughtExceptionHandler = Thread.UncaughtExceptionHandler { t, e ->
					Log.e(TAG, "[${t.name}] - ${e.message}", e)
				}
			}.start()
		}

		/**
		 * Sends state 3; only the activity reaches the report.
		 */
		fun onPageDestroy(
				activity: Activity?, fragment: Fragment?, onPostExecute: Boolean = false
		) {
			Thread(person@{
				if (x23SwitchConfigSubscriber.isMainEnable() && x23SwitchConfigSubscriber.isTypeEnable(X23_TYPE_PERFORMANCE_STAT)) {
					//监听 页面生命周期的 onDestroy 事件
					x23Report(3, "onDestroy", activity)
				}
			}).apply {
				name = "x23_thread_onPageDestroy"
				uncaughtExceptionHandler = Thread.UncaughtExceptionHandler { t, e ->
					Log.e(TAG, "[${t.name}] - ${e.message}", e)
				}
			}.start()
		}

		/**
		 * 应用进入到前台
		 */
		fun onApplicationInForeground(
				application: Application
		) {
			Thread(person@{
				if (x23SwitchConfigSubscriber.isMainEnable() && x23SwitchConfigSubscriber.isTypeEnable(X23_TYPE_PERFORMANCE_STAT)) {
					// The activity is read from topActivity when the worker runs, not when the
					// event fired; if it is null, the application still supplies the stats.
					x23Report(4, "onInForeground", KFCKnightApplication.getInstance().topActivity, application)
				}
			}).apply {
				name = "x23_thread_onApplicationInForeground"
				uncaughtExceptionHandler = Thread.UncaughtExceptionHandler { t, e ->
					Log.e(TAG, "[${t.name}] - ${e.message}", e)
				}
			}.start()
		}

		/**
		 * 应用进入到后台
		 */
		fun onApplicationInBackground(
				application: Application
		) {
			Thread(person@{
				if (x23SwitchConfigSubscriber.isMainEnable() && x23SwitchConfigSubscriber.isTypeEnable(X23_TYPE_PERFORMANCE_STAT)) {
					x23Report(5, "onInBackground", KFCKnightApplication.getInstance().topActivity, application)
				}
			}).apply {
				name = "x23_thread_onApplicationInBackground"
				uncaughtExceptionHandler = Thread.UncaughtExceptionHandler { t, e ->
					Log.e(TAG, "[${t.name}] - ${e.message}", e)
				}
			}.start()
		}


		/**
		 * 页面生命周期上报
		 */
		private fun x23Report(
				s_state: Int, sName: String, activity: Activity?, application: Application? = null, fragment: Fragment? = null, onPostExecute: Boolean = false
		) {
			// s carries the state code: 0 onCreate, 1 onResume, 2 onPause, 3 onDestroy, 4
			// foreground, 5 background.
			val fModel = X23PageModel()
			fModel.s = s_state
			fModel["s_name"] = sName
			// A null activity leaves class_name and page_name unset.
			activity?.apply {
				fModel["class_name"] = javaClass.simpleName
				fModel["page_name"] = javaClass.simpleName
			}
			if (application != null || activity != null) {//有一个不为null 就可以执行
				// The application argument wins over activity.application; the check above makes
				// at least one source present, which app!! relies on.
				val app = application ?: activity?.application
				var memory = Memory()
				fModel.set("memory", memory.stat(app!!.applicationContext));
				val cpu = Cpu()
				// The cpu key is added only when stat returns a result, and is stored as the
				// string form of appCpuUsage.
				cpu.stat(app.applicationContext)?.let {
					fModel.set("cpu", it["appCpuUsage"].toString());
				}
				// fps is written unconditionally, so an absent reading is stored as the text
				// "null".
				fModel.set("fps", Monitor.instance.get("fps").toString())
				// Battery data is cast to a Map, and only its level entry is kept.
				Monitor.instance.get("battery")?.let {
					fModel.set("battery", (it as Map<*, *>)["level"]);
				}
			}
			// Runs even with no activity or application, sending a model that holds only s and
			// s_name.
			X23Facade.logModel(fModel, null)
		}
	}
}
