/*
 * Holds the details of one order as returned by the order-detail API. Gson maps the snake_case
 * JSON keys onto fields through @SerializedName, and Serializable lets the object go through Java
 * serialization. Most fields keep the server's text form, with empty or null defaults. The helper
 * methods interpret that text: isOrderFetched turns orderStatus into a number and compares it with
 * the OrderStatus codes, navigationBean uses that result to pick the user or the shop as the
 * navigation target, and toString calls the helpers as well.
 */
package com.evrario.kfc.knight.model

import com.google.gson.annotations.SerializedName
import com.evrario.kfc.knight.navigation.MapNavigationBean
import java.io.Serializable

/**
 * 接口"查询订单详情"返回的数据结构
 */
class OrderModel : Serializable {

    @SerializedName("order_id") val orderId: String = ""
    @SerializedName("order_num") val orderNum: String = ""
    @SerializedName("out_order_id") val outOrderId: String = ""
    /**
     * Kept as text; isOrderFetched and toString call toInt on it, so an empty or non-numeric
     * status throws NumberFormatException there.
     */
    @SerializedName("order_status") val orderStatus: String = ""

    // 订单类型 “0”普通单 “1”企业送 “2”新零售
    @SerializedName("order_type") val orderType: OrderType = OrderType.Normal

    // 配送类型 “0”:到店取 “1”:配送到家 "10":快递柜取
    @SerializedName("delivery_type") val deliveryType: String = ""

    // 支付类型 “0”:在线支付 “1”:货到付款
    @SerializedName("pay_type") val payType: String = ""

    // 订单总价
    @SerializedName("total_price") val totalPrice: String = ""

    // 预定时间 10:05
    @SerializedName("expect_time") val expectTime: String = ""

    @SerializedName("remark") val remark: String = ""

    @SerializedName("invoice_title") val invoiceTitle: String = ""

    @SerializedName("shop_id") val shopId: String = ""
    @SerializedName("shop_name") val shopName: String = ""
    @SerializedName("shop_address") val shopAddress: String = ""
    @SerializedName("shop_phone") val shopPhone: String = ""
    @SerializedName("shop_lng") val shopLng: String = ""
    /**
     * Shop and user coordinates stay as text; navigationBean parses them and uses 0.0 for any
     * value that is not a valid number.
     */
    @SerializedName("shop_lat") val shopLat: String = ""

    @SerializedName("user_name") val userName: String = ""
    @SerializedName("user_address") val userAddress: String = ""
    @SerializedName("user_phone") val userPhone: String = ""
    @SerializedName("user_lng") val userLng: String = ""
    @SerializedName("user_lat") val userLat: String = ""

    /**
     * Stays null when the response carries no dish_info.
     */
    @SerializedName("dish_info") val dishInfo: List<Dish>? = null

    // 是否大订单: 0-不是 1-是
    @SerializedName("is_big_order") var isBigOrder: String = ""

    var donation: Int = 0   // 爱心费用

    // 现金收款
    @SerializedName("cash_order_price") var cash: Int = 0

    // 包含订单数
    @SerializedName("suborder_num") var suborderNum: String = ""

    // 0:不是子订单 1是子订单
    @SerializedName("is_childorder") var isChildOrder: String = ""

    // 子订单骑手信息
    @SerializedName("suborder_rider_info") var suborderRiderInfo: SubOrderRiderInfo? = null
        /**
         * Readable from outside but assignable only inside this class or by reflection, as Gson
         * does.
         */
        private set

    @SerializedName("brand_icon") val brandIcon: String = ""
    @SerializedName("brand_abbr") val brandAbbr: String = ""
    @SerializedName("brand_id") val brandId: String = ""
    @SerializedName("brand_name") val brandName: String = ""

    // 企业订单分组
    @SerializedName("enterprise_group") val enterpriseGroup: String = ""
    // 企业子订单，二级分组
    @SerializedName("enterprise_sub_group") val enterpriseSubGroup: String = ""

    // 用户隐私号
    @SerializedName("user_conceal_phone") var userConcealPhone: String? = null
        private set

    // 用户隐私号（新字段，可能为分机号）
    @SerializedName("user_conceal_phone_extend") var userConcealPhoneExtend: String? = null

    // 用户隐私号（新字段，可能为主号）
    @SerializedName("user_conceal_phone_main") var userConcealPhoneMain: String? = null

    // 预估施工时间
    @SerializedName("estimate_dishes_time") var estimateDishesTime: String? = null
        private set
    // 催单时间
    @SerializedName("rider_urge_time") var riderUrgeTime: String? = null
        private set

    // 预估施工时间
    @SerializedName("estimate_dishes_time_conf") var estimateDishesTimeConf: String? = null
        private set

    // 快递柜取货信息
    @SerializedName("cabinet_info") var cabinetInfo: CabinetInfo? = null

    // 催单后推荐客户使用的取货方式 详细枚举，显示蓝仓取货、掌上蓝巴、自行输入、快递柜取货的推荐文案 1.有蓝仓码 2.有平台码 3.有蓝巴二维码 4.无任何码
    @SerializedName("recommend_entrance") var recommendEntrance: Int? = null
    // 按钮文案
    @SerializedName("button_text") var buttonText: String? = null
    // 推荐文案
    @SerializedName("recommend_text") var recommendText: String? = null

    // 提货拍照修改 1:需要拍照 0否 默认为0
    @SerializedName("need_pickup_photo")
    var needTakePhoto: Int? = 0

    // 企业送末端使用隐私号  0:不使用 1:使用
    @SerializedName("exterior_conceal_phone_flag")
    var exteriorConcealPhoneFlag: Int? = 0

    /**
     * Statuses compare numerically, so every code from 8010 up counts as fetched: "8020" gives
     * true and "7030" gives false. Suspend 9010, Done 9100 and Canceled 10000 also give true,
     * while Redistribute -1 gives false.
     */
    fun isOrderFetched() = orderStatus.toInt() >= OrderStatus.Fetched.value

    /**
     * Decided by enterpriseGroup alone: any non-empty group marks an enterprise order, whatever
     * orderType says.
     */
    fun isEnterpriseOrder() = !enterpriseGroup.isEmpty()

    /**
     * 获取导航用的维度
     */
    fun navigationBean(): MapNavigationBean {
        val bean = MapNavigationBean()
        // Once the order is fetched, the target is the customer, so the bean gets the user's
        // address, name and phone with state 1. Before that it targets the shop with state 2 and
        // the brand icon. Coordinates that fail to parse become 0.0.
        if (isOrderFetched()) {
            bean.address = userAddress
            bean.name = userName
            bean.state = 1
            bean.phone = userPhone
            bean.latitude = userLat.toDoubleOrNull() ?: 0.0
            bean.longitude = userLng.toDoubleOrNull() ?: 0.0
        } else {
            bean.address = shopAddress
            bean.name = shopName
            bean.state = 2
            bean.iconUrl = brandIcon
            bean.latitude = shopLat.toDoubleOrNull() ?: 0.0
            bean.longitude = shopLng.toDoubleOrNull() ?: 0.0
        }

        return bean
    }

    /**
     * True only for the exact string "0"; "1", an empty string or any other value gives false.
     */
    fun isMotherOrder() = isChildOrder == "0"

    /**
     * 是否为KPRO新零售订单
     */
    fun isNewResaleOrderType() = orderType == OrderType.NewResale

    /**
     * Null, zero and negative values give false; any positive value, such as 1, gives true.
     */
    fun isNeedTakePhoto(): Boolean{
        if (needTakePhoto == null)
            return false
        else return ((needTakePhoto?: 0) > 0)
    }

    /**
     * 使用末端外号
     */
    fun useExteriorConcealPhone(): Boolean {
        // Any non-null, non-zero flag turns on the exterior privacy number, so 2 counts the same
        // as 1.
        return exteriorConcealPhoneFlag != null && exteriorConcealPhoneFlag != 0
    }

    override fun toString(): String {
        // Because this calls isOrderFetched, printing an order with a non-numeric status throws
        // the same exception.
        return "OrderModel(orderId='$orderId', orderNum='$orderNum', outOrderId='$outOrderId', orderStatus='$orderStatus', orderType=$orderType, deliveryType='$deliveryType', payType='$payType', totalPrice='$totalPrice', expectTime='$expectTime', remark='$remark', invoiceTitle='$invoiceTitle', shopId='$shopId', shopName='$shopName', shopAddress='$shopAddress', shopPhone='$shopPhone', shopLng='$shopLng', shopLat='$shopLat', userName='$userName', userAddress='$userAddress', userPhone='$userPhone', userLng='$userLng', userLat='$userLat', dishInfo=$dishInfo, isBigOrder='$isBigOrder', donation=$donation, cash=$cash, suborderNum='$suborderNum', isChildOrder='$isChildOrder', suborderRiderInfo=$suborderRiderInfo, brandIcon='$brandIcon', brandAbbr='$brandAbbr', brandId='$brandId', brandName='$brandName', enterpriseGroup='$enterpriseGroup', enterpriseSubGroup='$enterpriseSubGroup', userConcealPhone=$userConcealPhone, estimateDishesTime=$estimateDishesTime, riderUrgeTime=$riderUrgeTime, estimateDishesTimeConf=$estimateDishesTimeConf, cabinetInfo=$cabinetInfo, recommendEntrance=$recommendEntrance, buttonText=$buttonText, recommendText=$recommendText, needTakePhoto=$needTakePhoto, isOrderFetched=${isOrderFetched()}, isEnterpriseOrder=${isEnterpriseOrder()}, isNewResaleOrderType=${isNewResaleOrderType()})"
    }


}
