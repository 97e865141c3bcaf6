/*
 * Counts successful and failed location fixes during continuous tracking and keeps the totals in a
 * database record tied to the encrypted rider id. It reports them through X23Facade. init must run
 * first to set the DAOs and switch subscriber. The start, stop and login hooks run on worker
 * threads that compare the record's owner, report, delete and recreate the record. The receive
 * hooks increment counters on their own threads. A counter reaching 100000 is rolled into a
 * section row, and 9 sections trigger a report plus a fresh record that keeps the same trackId.
 * All shared state lives in the companion and is guarded by one fair lock.
 */
package com.evrario.kfc.knight.track

import android.content.Context
import android.util.Log
import com.evrario.kfc.knight.managers.RiderManager
import com.evrario.kfc.knight.track.db.X23ContinuousLocation
import com.evrario.kfc.knight.track.db.X23ContinuousLocationDao
import com.evrario.kfc.knight.track.db.X23ContinuousLocationSection
import com.evrario.kfc.knight.track.db.X23ContinuousLocationSectionDao
import com.evrario.kfc.knight.track.db.X23DataBase
import com.pelverix.android.location.full.queued.Location
import com.pelverix.android.location.full.queued.LocationErrorEnum
import com.pelverix.android.pass.restfull.core.utils.EncryptUtil
import com.pelverix.android.x23.conf.subscription.X23SwitchConfigSubscriber
import com.pelverix.x23lib.X23Facade
import java.util.ArrayList
import java.util.concurrent.locks.ReentrantLock

/**
 * 持续定位x23数据收集
 * 单段计数达到100000条时生成分段数据
 * 分段数达到9个时上报当前数据并重新建立数据
 */
class X23ContinuousLocationTracking {
    /**
     * All state sits in the companion, so it is shared by the whole process rather than per
     * instance.
     */
    companion object {

        private const val TAG = "X23ContLocationTrack"

        /**
         * Applies to either counter on its own, e.g. successCount going from 99999 to 100000
         * creates a section even if errorCount is small.
         */
        private const val MAX_COUNT = 100000
        /**
         * Once the in-memory section list holds this many entries, the data are reported and the
         * record is rebuilt.
         */
        private const val MAX_SECTION_COUNT = 9

        private const val X23_TYPE_CONTINUOUS_LOCATION = "51"

        /**
         * lateinit, so touching it before init throws UninitializedPropertyAccessException.
         */
        lateinit var continuousLocationDao: X23ContinuousLocationDao
        private lateinit var continuousLocationSectionDao: X23ContinuousLocationSectionDao
        private lateinit var x23SwitchConfigSubscriber: X23SwitchConfigSubscriber
        /**
         * Set and cleared on the caller's thread, outside the lock, to pair start and stop calls.
         */
        private var continuousLocationStarted = false

        /**
         * Null until recreateData loads a record; while null, onReceiveLocation and
         * onReceiveLocationError return without counting.
         */
        var continuousLocation: X23ContinuousLocation? = null
        /**
         * In-memory copy of the section rows for the current record; recreateData reloads it and
         * deleteCurrentData clears it.
         */
        var continuousLocationSections = ArrayList<X23ContinuousLocationSection>()
        /**
         * Fair lock, so waiting threads acquire it roughly in arrival order.
         */
        val lock = ReentrantLock(true)

        /**
         * 初始化
         */
        fun init(context: Context, subscriber: X23SwitchConfigSubscriber) {
            continuousLocationDao = X23DataBase.getInstance().getX23ContinuousLocationDao(context)
            continuousLocationSectionDao =
                X23DataBase.getInstance().getX23ContinuousLocationSectionDao(context)
            x23SwitchConfigSubscriber = subscriber
        }

        /**
         * 用户登录
         */
        fun onUserLogin() {
            // Database and encryption work runs on a new thread, so the caller returns at once.
            val thread = Thread {

                continuousLocation?.let {
                    // With no rider id, an existing record is left untouched.
                    if (RiderManager.getInstance().riderInfo?.rider_id != null) {
                        val encryptOwner =
                            EncryptUtil.getEncrypt(RiderManager.getInstance().riderInfo?.rider_id ?: "")
                        // The owner is stored encrypted, so the current rider id is encrypted
                        // before comparing.
                        if (continuousLocation!!.owner != encryptOwner) {
                            // 有数据，登录用户和当前数据不属于相同用户，上报当前数据，删除当前数据，尝试重新建立数据
                            this.x23LogCurrentData()
                            this.deleteCurrentData()
                            // Only a mismatch leads to a rebuild here; if no record is loaded,
                            // login alone creates none.
                            this.recreateData()
                        }
                    }
                }

            }
            thread.name = "x23_thread_onStartContinuousLocation"
            thread.uncaughtExceptionHandler = Thread.UncaughtExceptionHandler { t, e ->
                Log.e(TAG, "[${t.name}] - ${e.message}", e)
            }
            thread.start()
        }

        /**
         * 开始持续定位
         */
        fun onStartContinuousLocation() {
            // Repeated start calls are ignored until a stop resets the flag.
            if (continuousLocationStarted) return
            continuousLocationStarted = true
            val thread = Thread {
                continuousLocation?.let {
                    if (RiderManager.getInstance().riderInfo?.rider_id != null) {
                        val encryptOwner =
                            EncryptUtil.getEncrypt(RiderManager.getInstance().riderInfo?.rider_id ?: "")
                        if (continuousLocation!!.owner != encryptOwner) {
                            // 有数据，登录用户和当前数据不属于相同用户，上报当前数据，删除当前数据
                            this.x23LogCurrentData()
                            this.deleteCurrentData()
                        }
                    }
                }
                // Runs whether or not the owner matched, so the record for the current rider is
                // loaded or created before the start event is checked.
                this.recreateData()

                // 如果未上报开始定位事件
                if (continuousLocation!!.startActionUploaded == 0) {
                    this.x23LogStartLocation()

                    this.lock.lock()
                    try {
                        continuousLocation!!.startActionUploaded = 1
                        continuousLocationDao.update(continuousLocation)
                    } finally {
                        this.lock.unlock()
                    }
                }

            }
            thread.name = "x23_thread_onStartContinuousLocation"
            thread.uncaughtExceptionHandler = Thread.UncaughtExceptionHandler { t, e ->
                Log.e(TAG, "[${t.name}] - ${e.message}", e)
            }
            thread.start()
        }

        /**
         * 停止持续定位
         */
        fun onStopContinuousLocation() {
            // Ignored unless a start was recorded first.
            if (!continuousLocationStarted) return
            continuousLocationStarted = false
            val thread = Thread {
                continuousLocation?.let {
                    // The stop event, like the start event, is sent once per record.
                    if (continuousLocation!!.stopActionUploaded == 0) {
                        this.x23LogStopLocation()
                        this.lock.lock()
                        try {
                            continuousLocation!!.stopActionUploaded = 1
                            continuousLocationDao.update(continuousLocation)
                        } finally {
                            this.lock.unlock()
                        }
                    }
                }
                // Reports the totals, drops the record and its sections, then creates a fresh
                // record with a new session id for the current rider.
                this.x23LogCurrentData()
                this.deleteCurrentData()
                this.recreateData()
            }
            thread.name = "x23_thread_onStopContinuousLocation"
            thread.uncaughtExceptionHandler = Thread.UncaughtExceptionHandler { t, e ->
                Log.e(TAG, "[${t.name}] - ${e.message}", e)
            }
            thread.start()
        }

        /**
         * This null check runs on the caller's thread; the record may change before the spawned
         * thread runs.
         */
        fun onReceiveLocation(location: Location?) {
            /**
             * 前置条件检查
             */
            if (continuousLocation == null) return

            /**
             * 执行
             */
            val thread = Thread {
                // One thread is started per received fix.
                this.lock.lock()
                try {
                    /**
                     * 总数统计
                     */
                    continuousLocation!!.successCount++
                    this.continuousLocationDao.update(continuousLocation)
                } finally {
                    this.lock.unlock()
                }

                /**
                 * 分包一：计数达标，创造Section保存统计数据，并重置总数统计
                 */
                if (continuousLocation!!.successCount >= MAX_COUNT) {
                    createNewSection()
                }

                /**
                 * 分包二：分段数达标，上报当前数据，删除后重新建立数据并保留trackId
                 * 注意：与分包一独立开
                 */
                if (continuousLocationSections.size >= MAX_SECTION_COUNT) {
                   refreshCurrentData()
                }

            }
            thread.name = "x23_thread_onStopContinuousLocation"
            thread.uncaughtExceptionHandler = Thread.UncaughtExceptionHandler { t, e ->
                Log.e(TAG, "[${t.name}] - ${e.message}", e)
            }
            thread.start()

        }

        /**
         * Same flow as onReceiveLocation, but counts failures in errorCount.
         */
        fun onReceiveLocationError(
            type: LocationErrorEnum,
            msg: String?,
            exception: Any?
        ) {
            /**
             * 前置条件检查
             */
            if (continuousLocation == null) return

            /**
             * 执行
             */
            val thread = Thread {
                this.lock.lock()
                try {
                    /**
                     * 总数统计
                     */
                    continuousLocation!!.errorCount++
                    this.continuousLocationDao.update(continuousLocation)
                } finally {
                    this.lock.unlock()
                }

                /**
                 * 分包一：计数达标，创造Section保存统计数据，并重置总数统计
                 */
                if (continuousLocation!!.errorCount >= MAX_COUNT) {
                    createNewSection()
                }

                /**
                 * 分包二：分段数达标，上报当前数据，删除后重新建立数据并保留trackId
                 * 注意：与分包一独立开
                 */
                if (continuousLocationSections.size >= MAX_SECTION_COUNT) {
                    refreshCurrentData()
                }

            }
            thread.name = "x23_thread_onReceiveLocationError"
            thread.uncaughtExceptionHandler = Thread.UncaughtExceptionHandler { t, e ->
                Log.e(TAG, "[${t.name}] - ${e.message}", e)
            }
            thread.start()
        }

        /**
         * 重新建立数据：主数据、分段数据
         */
        private fun recreateData() {
            // Looks up records by encrypted owner. If none exist, it inserts one with a new
            // session id and re-reads the list, so the loaded object is the stored row.
            this.lock.lock()
            try {
                if (RiderManager.getInstance().riderInfo?.rider_id != null) {
                    val encryptOwner =
                        EncryptUtil.getEncrypt(RiderManager.getInstance().riderInfo?.rider_id ?: "")
                    var continuousLocalList = continuousLocationDao.getByOwner(encryptOwner)
                    if (continuousLocalList.size <= 0) {
                        val current = X23ContinuousLocation()
                        current.owner = encryptOwner
                        current.trackId = X23Facade.getSessionId()
                        continuousLocationDao.insert(current)
                        continuousLocalList = continuousLocationDao.getByOwner(encryptOwner)
                    }

                    if (continuousLocalList.size > 0) {
                        // The first match is used if several records share the owner.
                        continuousLocation = continuousLocalList[0]
                        continuousLocationSections.clear()
                        // Sections are loaded by the record, so they belong to the record just
                        // selected.
                        continuousLocationSections.addAll(
                            continuousLocationSectionDao.getByOwner(
                                continuousLocation
                            )
                        )
                    }
                }
            } catch (e: Exception) {
                Log.e(TAG, e.message, e)
            }
            this.lock.unlock()
        }

        /**
         * 删除数据：主数据、分段数据
         */
        private fun deleteCurrentData() {
            // Removes the record and its sections from the database, then clears memory so
            // counting stops until recreateData runs.
            this.lock.lock()
            try {
                if (continuousLocation != null) {
                    this.continuousLocationDao.delete(continuousLocation)
                    this.continuousLocationSectionDao.deleteByOwner(continuousLocation)
                    this.continuousLocation = null
                    this.continuousLocationSections.clear()
                }
            } catch (e: Exception) {
                Log.e(TAG, e.message, e)
            }
            this.lock.unlock()
        }

        /**
         * 创建新的分段数据
         */
        private fun createNewSection() {
            this.lock.lock()
            try {
                val section = X23ContinuousLocationSection()
                // Links the section to its parent record by id, which deleteByOwner and getByOwner
                // rely on.
                section.ownerId = continuousLocation!!.id
                section.successCount = continuousLocation!!.successCount
                section.errorCount = continuousLocation!!.errorCount
                this.continuousLocationSectionDao.insert(section)
                this.continuousLocationSections.add(section)
                // Both counters restart from zero, so each section holds only the counts since the
                // previous one.
                this.continuousLocation!!.successCount = 0
                this.continuousLocation!!.errorCount = 0
                this.continuousLocationDao.update(continuousLocation)
            } catch (e: Exception) {
                Log.e(TAG, e.message, e)
            }
            this.lock.unlock()
        }

        /**
         * 更新当前数据
         */
        private fun refreshCurrentData() {
            // Saved before the rebuild because recreateData assigns a new session id; writing it
            // back keeps all reports from one tracking session under the same sid.
            val currentSessionId = continuousLocation!!.trackId
            this.x23LogCurrentData()
            this.deleteCurrentData()
            this.recreateData()

            this.lock.lock()
            try {
                continuousLocation!!.trackId = currentSessionId
                continuousLocationDao.update(continuousLocation)
            } catch (e: Exception) {
                Log.e(TAG, e.message, e)
            }
            this.lock.unlock()
        }

        /**
         * 持续定位：开始定位
         *
         * state: 0
         */
        private fun x23LogStartLocation() {
            /**
             * step0: 开关配置
             */
            if (!x23SwitchConfigSubscriber.isMainEnable()) return
            // Both the main switch and this type's switch must be on. Otherwise nothing is sent,
            // though the caller still marks the start as uploaded.
            if (!x23SwitchConfigSubscriber.isTypeEnable(X23_TYPE_CONTINUOUS_LOCATION)) return
            if (continuousLocation == null) return

            /**
             * step1: 构建x23Model
             */
            val x23Model = X23ContinuousLocationModel()
            this.lock.lock()
            // trackId is read under the lock because worker threads may replace
            // continuousLocation.
            x23Model.sid = continuousLocation?.trackId
            this.lock.unlock()
            // State value 0 marks the start event.
            x23Model.s = 0

            /**
             * step2: 上报
             */
            X23Facade.logModel(x23Model, null)
        }

        /**
         * 持续定位：停止定位
         *
         * state: 4
         */
        private fun x23LogStopLocation() {
            /**
             * step0: 开关配置
             */
            if (!x23SwitchConfigSubscriber.isMainEnable()) return
            if (!x23SwitchConfigSubscriber.isTypeEnable(X23_TYPE_CONTINUOUS_LOCATION)) return
            if (continuousLocation == null) return

            /**
             * step1: 构建x23Model
             */
            val x23Model = X23ContinuousLocationModel()
            this.lock.lock()
            x23Model.sid = continuousLocation?.trackId
            this.lock.unlock()
            // State value 4 marks the stop event.
            x23Model.s = 4

            /**
             * step2: 上报
             */
            X23Facade.logModel(x23Model, null)
        }

        /**
         * 持续定位：提交数据
         *
         * state: 3
         */
        private fun x23LogCurrentData() {
            /**
             * step0: 开关配置
             */
            if (!x23SwitchConfigSubscriber.isMainEnable()) return
            if (!x23SwitchConfigSubscriber.isTypeEnable(X23_TYPE_CONTINUOUS_LOCATION)) return
            if (continuousLocation == null) return

            /**
             * step1: 构建x23Model
             */
            val x23Model = X23ContinuousLocationModel()
            this.lock.lock()
            try {
                // 加入当前
                x23Model.sid =continuousLocation?.trackId
                // The current partial counts go first and only when non-zero. Example: current 5/2
                // plus two stored sections gives three entries, with the current one first.
                if ((continuousLocation!!.successCount > 0) || (continuousLocation!!.errorCount > 0)) {
                    x23Model.addSection(continuousLocation!!.successCount, continuousLocation!!.errorCount)
                }
                // 加入存储
                if (continuousLocationSections.size > 0){
                    for (item in continuousLocationSections){
                        x23Model.addSection(item.successCount, item.errorCount)
                    }
                }
            } finally {
                this.lock.unlock()
            }

            // 如果上报内容「为空」，那么放弃上报
            if (x23Model.c.isEmpty()) return

            // State value 3 marks a data report.
            x23Model.s = 3
            /**
             * step2: 上报
             */
            X23Facade.logModel(x23Model, null)

        }

    }


}
