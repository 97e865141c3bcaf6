/*
 * Holds the current health announcement and its time, and tells registered listeners when it
 * should be shown or hidden. A cleared announcement always notifies. A new one notifies only when
 * its time differs from the time saved in shared preferences. onCloseClick saves the current time
 * there, so a later setAnn with that same time stays silent.
 */
package com.evrario.kfc.knight.managers

import com.evrario.kfc.knight.KFCKnightApplication
import com.pelverix.android.common.wrapper.kotlin.utils.SharedPreferencesUtils

class HealthAnnManager private constructor() {
    private var ann: String? = null
    private var time: String? = null

    private val listeners = ArrayList<AnnChangeListener>()

    fun setAnn(ann: String?, time: String?) {
        this.ann = ann
        this.time = time
        if (this.ann == null){
            notifyAnnChange()
            return
        }
        // Example: saved time "A" and new time "B" notifies, while new time "A" does not. With
        // nothing saved, any non-null announcement notifies.
        if ((getTimeFromSp() == null || getTimeFromSp() != null && getTimeFromSp() != this.time) && this.ann != null){
            notifyAnnChange()
        }
    }

    fun onCloseClick() {
        // Saves whatever time is currently set, which may be null if setAnn was never called or
        // was given a null time.
        SharedPreferencesUtils(KFCKnightApplication.getInstance().mContext, SP_NAME).putString(
            TIME,
            time
        )
    }

    private fun getTimeFromSp(): String? {
        return SharedPreferencesUtils(KFCKnightApplication.getInstance().mContext, SP_NAME).getString(
            TIME
        )
    }

    fun addListener(listener: AnnChangeListener) {
        listeners.add(listener)
    }

    fun removeListener(listener: AnnChangeListener) {
        if (listeners.contains(listener)) {
            listeners.remove(listener)
        }
    }

    private fun notifyAnnChange() {
        for (listener in listeners) {
            listener.onAnnChange(ann)
        }
    }


    interface AnnChangeListener {
        fun onAnnChange(ann: String?)
    }

    companion object {
        private var INSTANCE: HealthAnnManager? = null
        private var TIME = "HEALTH_TIME"
        private var SP_NAME = "KFC_KNIGHT"
        fun getInstance(): HealthAnnManager {
            if (INSTANCE == null) {
                INSTANCE = HealthAnnManager()
            }
            return INSTANCE!!
        }
    }
}
