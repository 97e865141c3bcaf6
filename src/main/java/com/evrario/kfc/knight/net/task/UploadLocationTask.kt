/*
 * Reports the rider's position. The AMapLocation passed in is copied into the task's JSON body,
 * which is turned into a RequestBody and posted to /rider/uploadPosition on the BASE_YUMC_HTTP_URL
 * host. The String response is subscribed on the IO scheduler and delivered on the main thread
 * through KnightCommonSubscriber.
 */
package com.evrario.kfc.knight.net.task

import rx.Observable
import rx.Subscription
import rx.schedulers.Schedulers
import rx.android.schedulers.AndroidSchedulers
import com.amap.api.location.AMapLocation
import com.evrario.kfc.knight.extensions.toRequestBody
import com.evrario.kfc.knight.net.KnightCommonSubscriber
import com.evrario.kfc.knight.net.KnightRxHttpJsonTask
import com.evrario.kfc.knight.net.MotherModel
import com.evrario.kfc.knight.net.NetworkAPIs
import com.pelverix.android.common.http.rx.rxretrofit.OnSubscriberListener
import okhttp3.RequestBody
import retrofit2.http.Body
import retrofit2.http.POST

class UploadLocationTask(val location: AMapLocation) : KnightRxHttpJsonTask<UploadLocationTask.Service>() {

    override fun doRequestData(listener: OnSubscriberListener<*>?): Subscription {
        // The coordinates, speed, accuracy (under the key horaccuracy) and fix time are read when
        // doRequestData runs, so the body matches the location object at that moment.
        getJsonBody().put("lat", location.latitude)
        getJsonBody().put("lng", location.longitude)
        getJsonBody().put("speed", location.speed)
        getJsonBody().put("horaccuracy", location.accuracy)
        getJsonBody().put("positionTime", location.time)
        return createService(NetworkAPIs.BASE_YUMC_HTTP_URL)
                .getTodayOrder(getJsonBody().toRequestBody())
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(KnightCommonSubscriber(listener))
    }

    override fun doRequestObservable(): Observable<*>? {
        return null
    }

    interface Service {
        /**
         * Here getTodayOrder posts the position payload, not an order query.
         */
        @POST("/rider/uploadPosition")
        fun getTodayOrder(@Body payload: RequestBody): Observable<MotherModel<String>>
    }

}
