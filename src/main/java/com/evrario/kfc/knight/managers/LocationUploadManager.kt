/*
 * Keeps continuous location tracking running and sends each received fix to the server.
 * registerUploadPosition configures and starts the queued LocationManager and registers this
 * object as both its auto-upload proxy and a location listener. unRegisterUploadPosition reverses
 * those steps and clears the cached fixes. Each fix in onReceivedLocation resets the error state
 * and is uploaded at once on a pool thread. onLocateError counts failures in a row and raises the
 * application's location-error flag once they have gone on past a fixed window.
 */
package com.evrario.kfc.knight.managers

import com.amap.api.location.AMapLocation
import com.evrario.kfc.knight.KFCKnightApplication
import com.evrario.kfc.knight.net.KnightOnSubscriberListener
import com.evrario.kfc.knight.net.MotherModel
import com.evrario.kfc.knight.net.task.UploadLocationTask
import com.evrario.kfc.knight.track.Tracking
import com.evrario.kfc.knight.util.TimeUtils2
import com.pelverix.android.common.http.rx.TasksRepository
import com.pelverix.android.location.full.queued.Location
import com.pelverix.android.location.full.queued.LocationErrorEnum
import com.pelverix.android.location.full.queued.LocationListener
import com.pelverix.android.location.full.queued.LocationManager
import com.pelverix.android.location.full.queued.LocationUploadListener
import com.pelverix.android.location.full.queued.LocationUploadProxy
import com.pelverix.android.log.LogUtils

class LocationUploadManager private constructor() : LocationUploadProxy(), LocationListener {

    /**
     * Set to the wall-clock time at which registration starts tracking.
     */
    private var mLastLocationTime: Long = 0 //最后一次定位的时间
    /**
     * Holds the latest listener handed over by onLocationUpload.
     */
    private var mLocationUploadListener: LocationUploadListener? = null
    //防止多次注册定位的flag
    @Volatile
    private var registered = false

    //记录定位失败次数
    private var locationErrorTimes: Int = 0

    //记录定位失败时间
    private var locationErrorTime: Long = 0

    /**
     * With the registered flag, the lock makes repeat calls no-ops until unRegisterUploadPosition
     * clears the flag.
     */
    @Synchronized
    fun registerUploadPosition() {
        if (!registered) {
            Tracking.onStartContinuousLocation()
            // Lets LocationManager keep up to 300 fixes cached.
            LocationManager.setMaxCacheCount(300)
            LocationManager.setUseLocationListener(true)
            LocationManager.getInstance().startLocate()
            // Makes this object the upload proxy, so LocationManager consults needUpload and
            // onLocationUpload.
            LocationManager.getInstance().enableAutoUpload(this)
            LocationManager.getInstance().addListener(this)
            mLastLocationTime = System.currentTimeMillis()
            registered = true
        } else {
            LogUtils.i("注册过了")
        }
    }

    /**
     * Clears the flag first so a later registerUploadPosition can start tracking again. It also
     * drops cached fixes and resets the application error flag, so no warning stays raised after
     * tracking stops.
     */
    fun unRegisterUploadPosition() {
        registered = false
        Tracking.onStopContinuousLocation()
        LocationManager.getInstance().stopLocate()
        LocationManager.getInstance().disableAutoUpload()
        LocationManager.getInstance().clearLocationCache()
        LocationManager.getInstance().removeListener(this)
        KFCKnightApplication.setLocationError(false)
    }

    /**
     * A good fix ends any run of failures: the counter goes back to zero and the failure window
     * restarts at the current server time.
     */
    override fun onReceivedLocation(location: Location) {
        Tracking.onReceiveLocation(location);
        locationErrorTimes = 0
        locationErrorTime = TimeUtils2.getServerTime()
        KFCKnightApplication.setLocationError(false)
        val aMapLocation = location.aMapLocation
        uploadPositionNew(aMapLocation)
    }

    /**
     * A missing permission sets the error flag at once. Other errors set it only when the time
     * since the first failure of the run exceeds 5 * 60 in getServerTime units. Example: first
     * failure at T, a failure at T+301 sets the flag and one at T+300 does not.
     */
    override fun onLocateError(type: LocationErrorEnum, s: String?, o: Any?) {
        Tracking.onReceiveLocationError(type, s, o)
        if (type == LocationErrorEnum.LOCATE_NO_PERMISSION) {
            KFCKnightApplication.setLocationError(true)
        }
        // Wraps to 10 instead of 0 so the increment cannot overflow and the counter never returns
        // to 1, which would restart the window.
        if (locationErrorTimes >= Integer.MAX_VALUE - 1) {
            locationErrorTimes = 10
        }
        locationErrorTimes++
        if (locationErrorTimes == 1) {
            // Only the first failure of a run records the window start; later failures measure
            // from it.
            locationErrorTime = TimeUtils2.getServerTime()
        }
        //5分钟连续失败，弹出提示
        if (TimeUtils2.getServerTime() - locationErrorTime > 5 * 60) {
            KFCKnightApplication.setLocationError(true)
        }
    }

    /**
     * Only records the listener; the cached list is not sent here, because each fix is already
     * uploaded individually in uploadPositionNew.
     */
    override fun onLocationUpload(mLocationModelCache: List<Location>, successListener: LocationUploadListener) {
        mLocationUploadListener = successListener
    }

    /**
     * Always reports that uploading is wanted.
     */
    override fun needUpload(): Boolean {
        return true
    }

    /**
     * Runs the upload on the shared thread pool; the result is only logged, and a failed fix is
     * not retried.
     */
    private fun uploadPositionNew(location: AMapLocation) {
        ThreadPoolManager.instance.submitTask { ->
            val uploadTask = UploadLocationTask(location)
            TasksRepository.getInstance().buildTask(uploadTask)
                    .activateTask(object : KnightOnSubscriberListener<String>() {
                        override fun onsuccess(model: MotherModel<String>) {
                            LogUtils.i("位置信息上传成功,响应码:" + model.errno);
                        }

                        override fun onfailure(e: Throwable?) {
                            LogUtils.i("位置上传失败");
                            e?.printStackTrace()
                        }
                    })
        }
    }

    companion object {
        private const val TAG = "uploadLocation"
        //定时轮训定位时间
        private val DEFAULT_POLLING_TIME: Long = 18 * 1000
        // 最小位置信息上传间隔
        private val DEFAULT_MIN_UPLOADING_TIME: Long = 10 * 1000
        private var mInstance: LocationUploadManager? = null
        /**
         * Lazily creates one shared instance on first call, with no locking.
         */
        fun getInstance(): LocationUploadManager {
            if (mInstance == null) {
                mInstance = LocationUploadManager()
            }
            return mInstance!!
        }
    }
}
