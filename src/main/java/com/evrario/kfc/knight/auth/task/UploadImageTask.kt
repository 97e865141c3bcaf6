/*
 * Uploads an image file as multipart data to the uploadpic endpoint on the main base URL and
 * parses the reply into PicModel. doRequestData turns uploadType into an integer part and wraps
 * the file as a part named file. It then subscribes through the Retrofit Service on an IO thread
 * and hands results to the listener on the Android main thread.
 */
package com.evrario.kfc.knight.auth.task

import rx.android.schedulers.AndroidSchedulers
import rx.Observable

import com.google.gson.annotations.SerializedName
import com.evrario.kfc.knight.net.KnightCommonSubscriber
import com.evrario.kfc.knight.net.KnightRxHttpTask
import com.evrario.kfc.knight.net.MotherModel
import com.evrario.kfc.knight.net.NetworkAPIs
import com.pelverix.android.common.http.rx.rxretrofit.OnSubscriberListener

import java.io.File

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.PartMap

class UploadImageTask(private val uploadType: String, private val file: File) : KnightRxHttpTask<UploadImageTask.Service>() {

    interface Service {
        @Multipart
        @POST("/rider/uploadpic")
        fun uploadImg(@PartMap map: Map<String, Int>,
                      @Part part: MultipartBody.Part): Observable<MotherModel<PicModel>>
    }

    /**
     * Gson fills id and url from the reply's data, and either one stays null when the server
     * leaves it out.
     */
    data class PicModel(
            @SerializedName("id")
            val id: String? = null,
            @SerializedName("url")
            val url: String? = null)

    override fun doRequestData(listener: OnSubscriberListener<*>): rx.Subscription {
        val map = hashMapOf<String, Int>()
        /**
         * uploadType must be decimal digits: "2" becomes 2, while "abc" throws
         * NumberFormatException before any request is made.
         */
        map["upload_type"] = uploadType.toInt()
        val imageBody = RequestBody.create(MediaType.parse("image/jpg"), file)
        val photo = MultipartBody.Part.createFormData("file", file.name, imageBody)
        return createService(NetworkAPIs.BASE_HTTP_URL)
                .uploadImg(map, photo)
                .subscribeOn(rx.schedulers.Schedulers.io())
                .unsubscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(KnightCommonSubscriber(listener))
    }

    override fun doRequestObservable(): Observable<*>? {
        return null
    }

}
