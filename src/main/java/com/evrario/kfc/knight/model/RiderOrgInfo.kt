/*
 * Holds a rider's organisational and health-card details as one Serializable value, with every
 * field nullable and defaulting to zero or an empty string.
 */
package com.evrario.kfc.knight.model

import java.io.Serializable

/**
 * The first four fields are val and fixed once built; the rest are var and can be reassigned.
 */
data class RiderOrgInfo(
    val cityid: Int? = 0,
    val cityName: String? = "",
    val degree: String? = "",
    val healthCard: String? = "",
    var healthCardAuthority: String? = "",
    var healthCardDate: Int? = 0,
    var healthCardPic: String? = "",
    var healthCardPicBack: String? = "",
    var nativePlace: String? = "",
    var phone: String? = "",
    var stationId: Int? = 0,
    var stationName: String? = "",
    var supplierId: Int? = 0,
    var supplierName: String? = "",
    var workType: Int? = 0,
    var workingExperience: String? = "",
    var ePlate: String? = ""
) : Serializable
