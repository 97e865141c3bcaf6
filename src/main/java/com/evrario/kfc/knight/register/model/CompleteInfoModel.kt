/*
 * Collects the registration details as mutable fields mapped to snake_case JSON keys, and
 * implements Serializable so a filled instance can be put into an Intent or Bundle.
 */
package com.evrario.kfc.knight.register.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Because every parameter has a default, Kotlin adds a no-argument constructor, so Gson keeps the
 * empty string and zero defaults for keys missing from the JSON.
 */
class CompleteInfoModel(
    @SerializedName("bind_phone")
    var bindPhone: String = "",

    @SerializedName("main_id")
    var mainId: Long = 0,

    @SerializedName("station_id")
    var stationId: Int = 0,

    @SerializedName("city_id")
    var cityId: Int = 0,

    @SerializedName("supplier_id")
    var supplierId: Int = 0,

    @SerializedName("work_type")
    var workType: WorkType? = null,

    @SerializedName("native_place")
    var nativePlace: String? = null,

    @SerializedName("degree")
    var degree: String? = null,

    @SerializedName("working_experience")
    var workingExperience: String? = null,

    @SerializedName("e_plate")
    var ePlate: String? = null,

    @SerializedName("phone")
    var phone: String = "",

    @SerializedName("city_name")
    var cityName: String = "",

    @SerializedName("supplier_name")
    var supplierName: String = "",

    @SerializedName("station_name")
    var stationName: String = ""
) : Serializable
