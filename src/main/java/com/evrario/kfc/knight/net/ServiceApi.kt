/*
 * Declares Retrofit endpoints that each POST a form-encoded body to a path from NetworkAPIs and
 * return an RxJava Observable of the MotherModel wrapper.
 */
package com.evrario.kfc.knight.net

import rx.Observable
import com.evrario.kfc.knight.model.OrderModel
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST
import retrofit2.http.QueryMap

interface ServiceApi {

    @FormUrlEncoded
    @POST(NetworkAPIs.GET_ORDER_DETAIL)
    abstract fun requestOrderDetail(@QueryMap headerMap: @JvmSuppressWildcards Map<String, String>,
            @FieldMap paramMap: @JvmSuppressWildcards Map<String, String>): Observable<MotherModel<OrderModel>>

    /**
     * The three error-order reports share this shape and carry only a Boolean payload inside
     * MotherModel.
     */
    @FormUrlEncoded
    @POST(NetworkAPIs.ERROR_ORDER_PAY_MONEY)
    abstract fun compensateMoney(@QueryMap headerMap: @JvmSuppressWildcards Map<String, String>,
                                 @FieldMap paramMap: @JvmSuppressWildcards Map<String, String>): Observable<MotherModel<Boolean>>

    @FormUrlEncoded
    @POST(NetworkAPIs.ERROR_ORDER_RESEND_ORDER)
    abstract fun supplementOrder(@QueryMap headerMap: @JvmSuppressWildcards Map<String, String>,
                                  @FieldMap paramMap: @JvmSuppressWildcards Map<String, String>): Observable<MotherModel<Boolean>>

    @FormUrlEncoded
    @POST(NetworkAPIs.ERROR_ORDER_DELIVERY_FAIL)
    abstract fun deliveryFail(@QueryMap headerMap: @JvmSuppressWildcards Map<String, String>,
                                  @FieldMap paramMap: @JvmSuppressWildcards Map<String, String>): Observable<MotherModel<Boolean>>
}
