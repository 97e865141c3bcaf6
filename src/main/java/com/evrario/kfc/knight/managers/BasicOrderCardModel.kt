/*
 * Abstract base for order-card data, with no methods of its own: every field is a mutable var with
 * a default, so a subclass can be built with no arguments and filled in later. Most text fields
 * default to an empty string. The contact-phone variants and the estimated dish time are nullable
 * instead.
 */
package com.evrario.kfc.knight.managers

import com.evrario.kfc.knight.R
import com.evrario.kfc.knight.model.CabinetInfo
import com.evrario.kfc.knight.navigation.MapNavigationBean

/**
 * isChildOrder is an Int, not a Boolean, and defaults to 0, while suborderNum defaults to 1.
 * leftTimeColor holds a color resource id such as R.color.black, not a resolved color value, so it
 * must go through a resource lookup before use.
 */
abstract class BasicOrderCardModel(var orderId: String = "",
                                   var orderNum: String = "",
                                   var orderStatus: String = "",
                                   var shopId: String = "",
                                   var shopName: String = "",
                                   var destination: String = "",
                                   var navigateBean: MapNavigationBean? = null,
                                   var isInCarbin: Boolean = false,
                                   var cabinetInfo: CabinetInfo? = null,
                                   var showPriceModel: Boolean = false,
                                   var isBigOrder: Boolean = false,
                                   var suborderNum: Int = 1,
                                   var isChildOrder: Int = 0,
                                   var totalPrice: String = "",
                                   var cash: Int = 0,
                                   var price: String = "",
                                   var brandId: String = "",
                                   var userPhone: String = "",
                                   var userConcealPhone: String? = null,
                                   var userName: String = "",
                                   var estimateDishTime: String? = null, //预计出餐时间
                                   var showEstimateDishesTime: Boolean = false,
                                   var leftTimeLeftText: String = "", //左边文字
                                   var leftTimeNumText: String = "", //时间文字
                                   var leftTimeColor: Int = R.color.black, //文字颜色
                                   var needTakePhoto: Boolean = false,
                                   var useExteriorConcealPhone: Boolean = false,
                                   var userConcealPhoneMain: String? = null,
                                   var userConcealPhoneExtend: String? = null
)
