/*
 * Uploads a photo of one side of an ID card to the idCardRecognition endpoint on the YUMC base URL
 * and expects an IDCardModel in the reply. doRequestData wraps the file in a multipart form that
 * holds the side label and the image, and hands that form to the Retrofit Service as the raw body.
 * It subscribes with KnightCommonSubscriber, so results reach the listener on the Android main
 * thread.
 */
package com.evrario.kfc.knight.auth.task

import rx.android.schedulers.AndroidSchedulers
import rx.Observable

import com.evrario.kfc.knight.auth.model.IDCardModel
import com.evrario.kfc.knight.net.KnightCommonSubscriber
import com.evrario.kfc.knight.net.KnightRxHttpJsonTask
import com.evrario.kfc.knight.net.MotherModel
import com.evrario.kfc.knight.net.NetworkAPIs
import com.pelverix.android.common.http.rx.rxretrofit.OnSubscriberListener

import java.io.File

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

import retrofit2.http.Body
import retrofit2.http.POST

class IdCardRecognitionTask(val idCardSide: String, val imageFile: File) : KnightRxHttpJsonTask<IdCardRecognitionTask.Service>() {

    interface Service {
        @POST("/rider/idCardRecognition")
        fun idCardRecognition(@Body body: RequestBody): Observable<MotherModel<IDCardModel>>
    }

    override fun doRequestData(listener: OnSubscriberListener<*>): rx.Subscription {
        // OkHttp reads the file only when the request is written, so imageFile must still exist
        // and be readable when the IO-thread call runs.
        val fileBody = RequestBody.create(MediaType.parse("image/*"), imageFile)
        val requestBodyMultiImage = MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("idCardSide", idCardSide)
                .addFormDataPart("image", imageFile.name, fileBody)
                .build()
        return createService(NetworkAPIs.BASE_YUMC_HTTP_URL)
                .idCardRecognition(requestBodyMultiImage)
                .subscribeOn(rx.schedulers.Schedulers.io())
                .unsubscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(KnightCommonSubscriber(listener))
    }

    override fun doRequestObservable(): Observable<*>? {
        return null
    }
}
