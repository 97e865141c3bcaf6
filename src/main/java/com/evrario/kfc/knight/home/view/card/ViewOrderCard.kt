/*
 * Binds one order card on the home screen from an OrderCardModel and wires its buttons to the home
 * presenter, dialogs and network tasks. setData stores the model and a result callback, then runs
 * a chain of section setters. Each setter reads the same model and shows, hides or fills views
 * that it finds by id in this card's own layout. Pickup confirmation can first take a photo
 * through OrderTakePhotoManager and then sends ConfirmTakeOrderTask; a successful response and the
 * errno 400001 case both refresh the list through OrderListManager. presenter must be assigned
 * before any confirm or error button is tapped.
 */
package com.evrario.kfc.knight.home.view.card

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.support.constraint.ConstraintLayout
import android.support.v4.app.FragmentActivity
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.evrario.kfc.knight.R
import com.evrario.kfc.knight.ResourceIds
import com.evrario.kfc.knight.extensions.hidden
import com.evrario.kfc.knight.extensions.setOnClickListenerEx
import com.evrario.kfc.knight.home.HomeContract
import com.evrario.kfc.knight.home.takephoto.OrderTakePhotoCallback
import com.evrario.kfc.knight.home.takephoto.OrderTakePhotoErrorType
import com.evrario.kfc.knight.home.takephoto.OrderTakePhotoManager
import com.evrario.kfc.knight.home.view.PhoneTextView
import com.evrario.kfc.knight.home.view.dialog.DishBoarderInfoFailedDialog
import com.evrario.kfc.knight.home.view.dialog.DishBoarderQRcodeDialog
import com.evrario.kfc.knight.home.view.element.LeftTimeView
import com.evrario.kfc.knight.home.view.element.PriceView
import com.evrario.kfc.knight.managers.BatchTakeModel
import com.evrario.kfc.knight.managers.OrderCardModel
import com.evrario.kfc.knight.managers.OrderEnterpriseThumbnailCardModel
import com.evrario.kfc.knight.managers.OrderListManager
import com.evrario.kfc.knight.managers.OrderThumbnailCardModel
import com.evrario.kfc.knight.managers.RiderManager
import com.evrario.kfc.knight.model.CardInfoModel
import com.evrario.kfc.knight.model.OrderConcealPhoneModel
import com.evrario.kfc.knight.model.OrderStatus
import com.evrario.kfc.knight.model.PickupOrderRstInfo
import com.evrario.kfc.knight.navigation.MapNavigationGaoDeActivity
import com.evrario.kfc.knight.net.KnightOnSubscriberListener
import com.evrario.kfc.knight.net.MotherModel
import com.evrario.kfc.knight.net.task.CardInfoTask
import com.evrario.kfc.knight.net.task.ConfirmTakeOrderTask
import com.evrario.kfc.knight.orderdetail.EnterpriseOrderDetailActivity
import com.evrario.kfc.knight.orderdetail.OrderDetailActivity
import com.evrario.kfc.knight.orderdetail.view.EstimateDishesTimeView
import com.evrario.kfc.knight.util.ClickThrottle
import com.evrario.kfc.knight.util.callConcealPhone
import com.evrario.kfc.knight.util.dpToPx
import com.evrario.kfc.knight.util.TimeUtils2
import com.evrario.kfc.knight.views.PromoteCardDialog
import com.pelverix.android.common.http.rx.RxHttpTask
import com.pelverix.android.common.http.rx.TasksRepository
import com.pelverix.android.common.ui.CommonUiUtil
import com.pelverix.android.common.ui.toast.ToastHelper

/**
 * 卡片页面卡片部分
 */
class ViewOrderCard @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : LinearLayout(context, attrs, defStyleAttr) {

    /**
     * Set by setData and null until then. confirmTakeOverAct reads this property when its response
     * arrives, writes cabinetInfo into it and passes it to a dialog with !!, so a cabinet response
     * needs setData to have run first.
     */
    var orderCardModel: OrderCardModel? = null

    /**
     * Read only inside click handlers, from setBtnModel and from the enterprise thumbnails in
     * showCardList. If it is still unassigned when one of those buttons is tapped, Kotlin throws
     * UninitializedPropertyAccessException.
     */
    lateinit var presenter: HomeContract.PresenterContract

    /**
     * Replaced on every setData call. Only requestCardInfo invokes it: true after a zero errno,
     * false after a non-zero errno or an unusual error. It is not invoked on a transport failure
     * or when the response model is null.
     */
    private var cardCallback: ((isSuccess: Boolean) -> Unit)? = null

    init {
        // The layout is inflated as children of this LinearLayout, so every findViewById below
        // searches only this card's subtree. Several cards can therefore reuse the same ids
        // without clashing.
        View.inflate(context, R.layout.view_order_card, this)
    }

    /**
     * The setters run in a fixed order. updateSeparate runs last so it sees the final
     * showLeftTimeModel and showCardList values. Most setters set visibility in both branches,
     * which lets a reused card be rebound with another model without keeping stale sections.
     */
    fun setData(orderCardModel: OrderCardModel, callback: (isSuccess: Boolean) -> Unit) {
        this.orderCardModel = orderCardModel
        this.cardCallback = callback
        updateLayouts(orderCardModel)
        setLLCard(orderCardModel)
        setCurOrNextModel(orderCardModel)
        setLeftTimeModel(orderCardModel)
        updateEstimateDishesTime(orderCardModel)
        setNavigateModel(orderCardModel)
        setCardListModel(orderCardModel)
        setUserInfoModel(orderCardModel)
        setPriceModel(orderCardModel)
        setDestModel(orderCardModel)
        setBtnModel(orderCardModel)
        setOrderTypeIcon(orderCardModel)
        setEnterpriseInfo(orderCardModel)
        setPushCardInfo(orderCardModel)
        updateSeparate(orderCardModel)
    }


    /**
     * 是否最后一个独立卡片
     */
    private fun updateLayouts(orderCardModel: OrderCardModel) {
        // Adds 20dp of bottom padding, converted to pixels, only when the model is flagged as the
        // last card. Every other card gets 0, which also clears padding left over from an earlier
        // binding.
        findViewById<LinearLayout>(ResourceIds.ViewIds.orderCardView).setPadding(0, 0, 0, if (orderCardModel.isLastCard) dpToPx(context, 20f) else 0)
    }

    private fun setLLCard(orderCardModel: OrderCardModel) {
        // A tap opens a detail screen. For an enterprise group, a rider who is not a zhudian rider
        // is blocked until the status reaches Fetched, and the first list item must be an
        // OrderEnterpriseThumbnailCardModel. For any other card, navigation happens only when
        // cardList is null or empty; if the list has items, a tap on the body does nothing.
        findViewById<LinearLayout>(ResourceIds.ViewIds.llCard).setOnClickListener {
            // The detail screens need an Activity. If the context is not one, the tap is ignored.
            val activity = context as? Activity ?: return@setOnClickListener
            if (orderCardModel.isQiYeGroup()) {
                if (!RiderManager.getInstance().isZhudianRider()) {
                    // A null or non-numeric status counts as 0 in the comparison with
                    // OrderStatus.Fetched.value.
                    val curOrderStatus = orderCardModel.orderStatus?.toIntOrNull() ?: 0
                    if (curOrderStatus < OrderStatus.Fetched.value) return@setOnClickListener
                }
                val qiyeCardModel = orderCardModel.cardList?.firstOrNull() as? OrderEnterpriseThumbnailCardModel ?: return@setOnClickListener
                EnterpriseOrderDetailActivity.navigate(activity, qiyeCardModel.enterpriseGroup, qiyeCardModel.enterpriseSubGroup, qiyeCardModel.orderId, orderCardModel.orderIds)
            } else {
                if (orderCardModel.cardList.isNullOrEmpty()) {
                    OrderDetailActivity.navigate(activity, orderCardModel.orderId, orderCardModel.orderIds)
                }
            }
        }
    }

    /**
     * 当前位置
     */
    fun setPos(pos: Int) {
        // Called by the list owner, not by setData. Only position 0 shows the top spacer; every
        // other position hides it.
        findViewById<View>(ResourceIds.ViewIds.viewTopMargin).hidden = pos != 0
    }

    private fun setCurOrNextModel(orderCardModel: OrderCardModel) {
        if (orderCardModel.showCurOrNextText) {
            findViewById<LinearLayout>(ResourceIds.ViewIds.curOrNextWrapper).visibility = View.VISIBLE
            findViewById<TextView>(ResourceIds.ViewIds.tvCurOrNextTask).text = orderCardModel.curOrNextText
            // getColor is given a resource id here, so curOrNextTextColor must hold a color
            // resource id and not an ARGB value.
            findViewById<TextView>(ResourceIds.ViewIds.tvCurOrNextTask).setTextColor(resources.getColor(orderCardModel.curOrNextTextColor))
            // The follow text is optional. null hides the count view, while an empty string still
            // shows it, with no text.
            if (orderCardModel.curOrNextTextFollow != null) {
                findViewById<TextView>(ResourceIds.ViewIds.tvOrderCount).visibility = View.VISIBLE
                findViewById<TextView>(ResourceIds.ViewIds.tvOrderCount).text = orderCardModel.curOrNextTextFollow
            } else {
                findViewById<TextView>(ResourceIds.ViewIds.tvOrderCount).visibility = View.GONE
            }
        } else {
            findViewById<LinearLayout>(ResourceIds.ViewIds.curOrNextWrapper).visibility = View.GONE
        }
    }

    private fun setLeftTimeModel(orderCardModel: OrderCardModel) {
        // The batch tip starts hidden on every binding. Only the enterprise branch below, where
        // every arrived sub-order has cabinet info, shows it again.
        findViewById<TextView>(ResourceIds.ViewIds.batchTakeoverTip).visibility = View.GONE
        if (orderCardModel.showLeftTimeModel) {
            findViewById<ConstraintLayout>(ResourceIds.ViewIds.leftTimeWrapper).visibility = View.VISIBLE
            findViewById<LeftTimeView>(ResourceIds.ViewIds.leftTimeViewInCard).update(LeftTimeView.LeftModel(orderCardModel.leftTimeLeftText, orderCardModel.leftTimeNumText, orderCardModel.leftTimeColor))

            // Expected time has precedence: when it is shown, the take button is hidden.
            // expectTime is converted to Long and then formatted as hour and minute.
            if (orderCardModel.showExpectTime) {
                findViewById<LinearLayout>(ResourceIds.ViewIds.leftTimeExpectTimeWrapper).visibility = View.VISIBLE
                findViewById<TextView>(ResourceIds.ViewIds.btnTakeOrder).visibility = View.GONE
                findViewById<TextView>(ResourceIds.ViewIds.tvExpectTime).text = TimeUtils2.formatHourMinute(orderCardModel.expectTime.toLong())
            } else {
                if (orderCardModel.showTakeButton) {
                    findViewById<LinearLayout>(ResourceIds.ViewIds.leftTimeExpectTimeWrapper).visibility = View.GONE
                    findViewById<TextView>(ResourceIds.ViewIds.btnTakeOrder).visibility = View.VISIBLE
                    // Clears any icon that an earlier cabinet binding of this reused view left on
                    // the button.
                    findViewById<TextView>(ResourceIds.ViewIds.btnTakeOrder).setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
                    // The first matching flag chooses the button: confirm-arrival, then
                    // already-clicked, then in-cabinet, then ordinary or batch pickup.
                    if (orderCardModel.isTakeButtonConfirmArrive) {
                        findViewById<TextView>(ResourceIds.ViewIds.btnTakeOrder).text = "确认到店"
                        findViewById<TextView>(ResourceIds.ViewIds.btnTakeOrder).setOnClickListener {
                            // Passing true makes sendConfirmTakeOrderRequest require a successful
                            // photo before it sends the request.
                            sendConfirmTakeOrderRequest(orderCardModel.orderId, orderCardModel.orderStatus, true)
                        }
                    } else if (orderCardModel.isTakeButtonClicked) {
                        findViewById<TextView>(ResourceIds.ViewIds.btnTakeOrder).text = "已取餐"
                        findViewById<TextView>(ResourceIds.ViewIds.btnTakeOrder).setTextColor(resources.getColor(R.color.red_d62f35_80))
                        findViewById<TextView>(ResourceIds.ViewIds.btnTakeOrder).setBackgroundResource(R.drawable.shape_recangle_1dp_red_half)
                        // An empty listener replaces any earlier handler, so a tap on the
                        // already-picked-up button does nothing.
                        findViewById<TextView>(ResourceIds.ViewIds.btnTakeOrder).setOnClickListener { }
                    } else if (orderCardModel.isInCarbin) {
                        findViewById<TextView>(ResourceIds.ViewIds.btnTakeOrder).text = "开柜码"
                        findViewById<TextView>(ResourceIds.ViewIds.btnTakeOrder).setCompoundDrawablesWithIntrinsicBounds(CommonUiUtil.getDrawable(context, R.drawable.icon_erweima), null, null, null)
                        findViewById<TextView>(ResourceIds.ViewIds.btnTakeOrder).setTextColor(Color.parseColor("#ffffff"))
                        findViewById<TextView>(ResourceIds.ViewIds.btnTakeOrder).setBackgroundResource(R.drawable.shape_recangle_5corners_red)
                        findViewById<TextView>(ResourceIds.ViewIds.btnTakeOrder).setOnClickListener {
                            // With cabinet info present and complete_flag not "0", the QR-code
                            // dialog opens. With null info or flag "0", the failed-info dialog
                            // opens. Both dialogs send their confirm action back into
                            // confirmTakeOver.
                            if (orderCardModel.cabinetInfo != null && orderCardModel.cabinetInfo?.complete_flag != "0") {
                                val dishBoarderQRcodeDialog = DishBoarderQRcodeDialog(context)
                                dishBoarderQRcodeDialog.setConfirmTakeOrderClicked { orderId, orderStatus, isTakePhoto, isForceTakeover ->
                                    confirmTakeOver(orderId, orderStatus, isTakePhoto, isForceTakeover)
                                }
                                dishBoarderQRcodeDialog.setData(orderCardModel)
                                dishBoarderQRcodeDialog.show()
                            } else {
                                val dishBoarderInfoFailedDialog = DishBoarderInfoFailedDialog(context)
                                dishBoarderInfoFailedDialog.setConfirmTakeOrderClicked { orderId, orderStatus, isTakePhoto, isForceTakeover ->
                                    confirmTakeOver(orderId, orderStatus, isTakePhoto, isForceTakeover)
                                }
                                dishBoarderInfoFailedDialog.setData(orderCardModel)
                                dishBoarderInfoFailedDialog.show()
                            }
                        }
                    } else {
                        if (!orderCardModel.showQiyeIcon) {
                            findViewById<TextView>(ResourceIds.ViewIds.btnTakeOrder).text = "取餐"
                        } else {
                            // first() needs a non-empty cardList: an empty list throws, while a
                            // null list yields null. If the first item is not an enterprise card,
                            // or has no subCards, arrivedInStoreList ends up empty.
                            val qiyeCard = orderCardModel.cardList?.first() as? OrderEnterpriseThumbnailCardModel
                            // A sub-order counts as arrived only when its status string equals the
                            // string form of OrderStatus.ArrivedInShop.value.
                            val arrivedInStoreList = qiyeCard?.subCards?.filter { item -> item.orderStatus == OrderStatus.ArrivedInShop.value.toString() } ?: emptyList()
                            val inCabinetList = arrivedInStoreList.filter { item -> item.isInCarbin }
                            val normalTakeList = arrivedInStoreList.filter { item -> !item.isInCarbin }
                            when {
                                arrivedInStoreList.all { item -> item.cabinetInfo == null } -> {
                                    findViewById<TextView>(ResourceIds.ViewIds.btnTakeOrder).text = "批量取餐"
                                    findViewById<TextView>(ResourceIds.ViewIds.btnTakeOrder).visibility = View.VISIBLE
                                    // The batch counts are written onto the model, not onto the
                                    // view, in the same argument order as the mixed branch:
                                    // cabinet count first, then plain count.
                                    orderCardModel.batchTakeStatus = BatchTakeModel(0, arrivedInStoreList.size)
                                }
                                arrivedInStoreList.all { item -> item.cabinetInfo != null } -> {
                                    // When every arrived sub-order has cabinet info, the button is
                                    // hidden and the tip asking the rider to open the cabinets one
                                    // by one is shown.
                                    findViewById<TextView>(ResourceIds.ViewIds.btnTakeOrder).visibility = View.GONE
                                    findViewById<TextView>(ResourceIds.ViewIds.batchTakeoverTip).visibility = View.VISIBLE
                                    findViewById<TextView>(ResourceIds.ViewIds.btnTakeOrder).text = "请依次开柜取餐"
                                    orderCardModel.batchTakeStatus = BatchTakeModel(arrivedInStoreList.size, 0)
                                }
                                else -> {
                                    findViewById<TextView>(ResourceIds.ViewIds.btnTakeOrder).text = "批量取餐"
                                    findViewById<TextView>(ResourceIds.ViewIds.btnTakeOrder).visibility = View.VISIBLE
                                    orderCardModel.batchTakeStatus = BatchTakeModel(inCabinetList.size, normalTakeList.size)
                                }
                            }
                        }
                        // Removes the QR icon that an earlier in-cabinet binding may have set on
                        // this button.
                        findViewById<TextView>(ResourceIds.ViewIds.btnTakeOrder).setCompoundDrawables(null, null, null, null)
                        findViewById<TextView>(ResourceIds.ViewIds.btnTakeOrder).setTextColor(resources.getColor(R.color.white))
                        findViewById<TextView>(ResourceIds.ViewIds.btnTakeOrder).setBackgroundResource(R.drawable.shape_recangle_5corners_red)
                        // The listener gets this card and the bound model, so it can call back
                        // into the card's internal pickup methods.
                        findViewById<TextView>(ResourceIds.ViewIds.btnTakeOrder).setOnClickListener(ViewOrderCardLeftTimeClickListener(this@ViewOrderCard, orderCardModel))
                    }
                } else {
                    findViewById<LinearLayout>(ResourceIds.ViewIds.leftTimeExpectTimeWrapper).visibility = View.GONE
                    findViewById<TextView>(ResourceIds.ViewIds.btnTakeOrder).visibility = View.GONE
                }
            }
        } else {
            findViewById<ConstraintLayout>(ResourceIds.ViewIds.leftTimeWrapper).visibility = View.GONE
        }
    }

    /**
     * 出炉时间
     */
    private fun updateEstimateDishesTime(orderCardModel: OrderCardModel) {
        // Hidden for enterprise groups even when showEstimateDishesTime is true. The time is
        // updated only while the view is visible.
        findViewById<EstimateDishesTimeView>(ResourceIds.ViewIds.estimateDishesTimeViewWithLeftTime).hidden = !orderCardModel.showEstimateDishesTime || orderCardModel.isQiYeGroup()
        if (!findViewById<EstimateDishesTimeView>(ResourceIds.ViewIds.estimateDishesTimeViewWithLeftTime).hidden) {
            findViewById<EstimateDishesTimeView>(ResourceIds.ViewIds.estimateDishesTimeViewWithLeftTime).updateTime(orderCardModel.estimateDishTime)
        }
    }

    /**
     * 时钟下面的分割线
     */
    private fun updateSeparate(orderCardModel: OrderCardModel) {
        // Not shown without the clock section. For a rider who is not a zhudian rider, it is
        // hidden for enterprise groups. For a zhudian rider, an enterprise group hides it only
        // while its card list is expanded, and any other card shows it.
        if (!orderCardModel.showLeftTimeModel) {
            findViewById<View>(ResourceIds.ViewIds.viewSeparate).hidden = true
        } else {
            if (!RiderManager.getInstance().isZhudianRider()) {
                findViewById<View>(ResourceIds.ViewIds.viewSeparate).hidden = orderCardModel.isQiYeGroup()
            } else {
                if (orderCardModel.isQiYeGroup()) {
                    findViewById<View>(ResourceIds.ViewIds.viewSeparate).hidden = orderCardModel.showCardList
                } else {
                    findViewById<View>(ResourceIds.ViewIds.viewSeparate).hidden = false
                }
            }
        }
    }

    private fun setNavigateModel(orderCardModel: OrderCardModel) {
        // An empty order number hides the whole order-number row.
        if (orderCardModel.orderNum.isEmpty()) findViewById<LinearLayout>(ResourceIds.ViewIds.deliveryOrderNumContainerLl).visibility = View.GONE
        else {
            findViewById<LinearLayout>(ResourceIds.ViewIds.deliveryOrderNumContainerLl).visibility = View.VISIBLE
            findViewById<TextView>(ResourceIds.ViewIds.deliveryOrderNumTv).text = "外送  ${orderCardModel.orderNum}"
            // The number uses smaller grey text when the navigation row is also shown, and larger
            // dark text when it stands alone.
            if (orderCardModel.showNavigateModel) {
                findViewById<TextView>(ResourceIds.ViewIds.deliveryOrderNumTv).setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16f)
                findViewById<TextView>(ResourceIds.ViewIds.deliveryOrderNumTv).setTextColor(resources.getColor(R.color.color_666666))
            } else {
                findViewById<TextView>(ResourceIds.ViewIds.deliveryOrderNumTv).setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18f)
                findViewById<TextView>(ResourceIds.ViewIds.deliveryOrderNumTv).setTextColor(resources.getColor(R.color.color_333333))
            }
        }
        if (orderCardModel.showNavigateModel) {
            findViewById<LinearLayout>(ResourceIds.ViewIds.navigateWrapper).visibility = View.VISIBLE
            // An empty icon URL uses the bundled location icon. Otherwise Glide loads the URL as a
            // bitmap, with a placeholder shown until it arrives, and Glide.with(this) ties the
            // load to this view.
            if (orderCardModel.iconNavigateLeft.isEmpty()) {
                findViewById<ImageView>(ResourceIds.ViewIds.iconNavigateLeft).setImageResource(R.drawable.icon_card_location_xxhdpi)
            } else {
                Glide.with(this).asBitmap().load(orderCardModel.iconNavigateLeft).apply(RequestOptions().placeholder(R.drawable.image_rider_portrait_hui)).into(findViewById<ImageView>(ResourceIds.ViewIds.iconNavigateLeft))
            }
            findViewById<TextView>(ResourceIds.ViewIds.tvNavigateMain).text = orderCardModel.navigateTextMain
            // A null or empty detail text hides the detail line.
            if (orderCardModel.navigateTextDetail != null && orderCardModel.navigateTextDetail!!.isNotEmpty()) {
                findViewById<TextView>(ResourceIds.ViewIds.tvNavigateDetail).visibility = View.VISIBLE
                findViewById<TextView>(ResourceIds.ViewIds.tvNavigateDetail).text = orderCardModel.navigateTextDetail
            } else {
                findViewById<TextView>(ResourceIds.ViewIds.tvNavigateDetail).visibility = View.GONE
            }
            // iconNavigateRight holds a drawable resource id, and null hides the icon. A tap
            // starts map navigation only when navigateBean is non-null; otherwise the tap is
            // ignored.
            if (orderCardModel.iconNavigateRight != null) {
                findViewById<ImageView>(ResourceIds.ViewIds.iconNavigateRight).visibility = View.VISIBLE
                findViewById<ImageView>(ResourceIds.ViewIds.iconNavigateRight).setImageResource(orderCardModel.iconNavigateRight!!)
                findViewById<ImageView>(ResourceIds.ViewIds.iconNavigateRight).setOnClickListener {
                    if (orderCardModel.navigateBean != null) {
                        MapNavigationGaoDeActivity.startNavigation(context, orderCardModel.navigateBean!!)
                    }
                }
            } else {
                findViewById<ImageView>(ResourceIds.ViewIds.iconNavigateRight).visibility = View.GONE
            }
        } else {
            findViewById<LinearLayout>(ResourceIds.ViewIds.navigateWrapper).visibility = View.GONE
        }
    }


    /**
     * 已经抢到的卡片
     */
    private fun setCardListModel(orderCardModel: OrderCardModel) {
        // showCardList can be flipped at runtime by the enterprise count view, which then rebinds
        // the whole card.
        if (orderCardModel.showCardList) {
            findViewById<LinearLayout>(ResourceIds.ViewIds.cardList).visibility = View.VISIBLE
            showCardList(orderCardModel)
        } else {
            findViewById<LinearLayout>(ResourceIds.ViewIds.cardList).visibility = View.GONE
        }
    }

    private fun setUserInfoModel(orderCardModel: OrderCardModel) {
        if (orderCardModel.showUserInfoModel) {
            findViewById<LinearLayout>(ResourceIds.ViewIds.userInfoWrapper).visibility = View.VISIBLE
            // The concealed-number row is shown only when userConcealPhone is non-empty, and it
            // can appear together with the plain user row.
            findViewById<LinearLayout>(ResourceIds.ViewIds.userInfoWrapperConceal).visibility = if (!orderCardModel.userConcealPhone.isNullOrEmpty()) View.VISIBLE else View.GONE
            findViewById<PhoneTextView>(ResourceIds.ViewIds.tvUserPhone).text = orderCardModel.userPhone
            findViewById<TextView>(ResourceIds.ViewIds.tvUserName).text = orderCardModel.userName
            findViewById<TextView>(ResourceIds.ViewIds.tvUserPhoneConceal).text = orderCardModel.userConcealPhone.toString()
            findViewById<TextView>(ResourceIds.ViewIds.tvUserNameConceal).text = orderCardModel.userName.toString()
            if (orderCardModel.showPhoneIcon) {
                // The concealment model is built once per binding and shared by all three phone
                // handlers below.
                val concealModel = OrderConcealPhoneModel()
                concealModel.brand_id = orderCardModel.brandId
                concealModel.order_id = orderCardModel.orderId
                // order_type defaults to "1" and becomes "2" for big orders.
                concealModel.order_type = "1"
                if (orderCardModel.isBigOrder) concealModel.order_type = "2"
                concealModel.user_phone = orderCardModel.userPhone
                concealModel.useExteriorConcealPhone = orderCardModel.useExteriorConcealPhone
                concealModel.userConcealPhoneMain = orderCardModel.userConcealPhoneMain
                concealModel.userConcealPhoneExtend = orderCardModel.userConcealPhoneExtend
                findViewById<ImageView>(ResourceIds.ViewIds.ivIconCall).setOnClickListener {
                    // ClickThrottle drops taps that come too quickly. The last argument is true
                    // for the two call icons and false for the SMS icon.
                    if (ClickThrottle.isClickAllowed()) {
                        callConcealPhone(context, concealModel, true)
                    }
                }
                findViewById<ImageView>(ResourceIds.ViewIds.ivIconSms).setOnClickListener {
                    if (ClickThrottle.isClickAllowed()) {
                        callConcealPhone(context, concealModel, false)
                    }
                }

                findViewById<ImageView>(ResourceIds.ViewIds.ivIconCallConceal).setOnClickListener {
                    if (ClickThrottle.isClickAllowed()) {
                        callConcealPhone(context, concealModel, true)
                    }
                }
                findViewById<ImageView>(ResourceIds.ViewIds.ivIconCall).visibility = View.VISIBLE
                // The SMS icon is hidden when useExteriorConcealPhone is set. The two call icons
                // stay visible.
                findViewById<ImageView>(ResourceIds.ViewIds.ivIconSms).visibility = if (!orderCardModel.useExteriorConcealPhone) View.VISIBLE else View.GONE
                findViewById<ImageView>(ResourceIds.ViewIds.ivIconCallConceal).visibility = View.VISIBLE
            } else {
                findViewById<ImageView>(ResourceIds.ViewIds.ivIconCall).visibility = View.GONE
                findViewById<ImageView>(ResourceIds.ViewIds.ivIconSms).visibility = View.GONE
                findViewById<ImageView>(ResourceIds.ViewIds.ivIconCallConceal).visibility = View.GONE
            }
        } else {
            findViewById<LinearLayout>(ResourceIds.ViewIds.userInfoWrapper).visibility = View.GONE
            findViewById<LinearLayout>(ResourceIds.ViewIds.userInfoWrapperConceal).visibility = View.GONE
        }
    }

    private fun setPriceModel(orderCardModel: OrderCardModel) {
        // The hidden flag is written first and then read back, so the update below runs only when
        // prices are shown.
        findViewById<PriceView>(ResourceIds.ViewIds.priceViewInCard).hidden = !orderCardModel.showPriceModel
        if (findViewById<PriceView>(ResourceIds.ViewIds.priceViewInCard).hidden) return
        findViewById<PriceView>(ResourceIds.ViewIds.priceViewInCard).update(PriceView.PriceModel(orderCardModel.isBigOrder, orderCardModel.price, orderCardModel.suborderNum, orderCardModel.isChildOrder))
    }

    private fun setDestModel(orderCardModel: OrderCardModel) {
        if (orderCardModel.showDestModel) {
            findViewById<LinearLayout>(ResourceIds.ViewIds.destWrapper).visibility = View.VISIBLE
            findViewById<TextView>(ResourceIds.ViewIds.tvDest).text = orderCardModel.destination
        } else {
            findViewById<LinearLayout>(ResourceIds.ViewIds.destWrapper).visibility = View.GONE
        }
    }

    private fun setBtnModel(orderCardModel: OrderCardModel) {
        // A non-empty bigButtonText wins over the confirm buttons, and the confirm row is hidden.
        if (orderCardModel.bigButtonText.isNotEmpty()) {
            findViewById<TextView>(ResourceIds.ViewIds.tvArriveShop).visibility = View.VISIBLE
            findViewById<TextView>(ResourceIds.ViewIds.tvArriveShop).text = orderCardModel.bigButtonText
            findViewById<LinearLayout>(ResourceIds.ViewIds.confirmWrapper).visibility = View.GONE
            findViewById<TextView>(ResourceIds.ViewIds.tvArriveShop).setOnClickListener {
                // Each tap builds a new SetBtnClickListener for this card and the bound model and
                // forwards the clicked view to it.
                SetBtnClickListener(this@ViewOrderCard, orderCardModel).onClick(it)
            }
        } else {
            if (orderCardModel.showConfirmButtons) {
                findViewById<TextView>(ResourceIds.ViewIds.tvArriveShop).visibility = View.GONE
                findViewById<LinearLayout>(ResourceIds.ViewIds.confirmWrapper).visibility = View.VISIBLE
                findViewById<TextView>(ResourceIds.ViewIds.btnErrorOrder).visibility = View.VISIBLE
                // A child order of a big order split into more than one sub-order gets only the
                // confirm button. For example, isBigOrder with suborderNum 3 and isChildOrder 1
                // hides the error button.
                if (orderCardModel.isBigOrder && orderCardModel.suborderNum > 1 && orderCardModel.isChildOrder != 0) {
                    findViewById<TextView>(ResourceIds.ViewIds.btnConfirm).setOnClickListener {
                        presenter.onCompleteOrderClick(orderCardModel)
                    }

                    findViewById<TextView>(ResourceIds.ViewIds.btnErrorOrder).visibility = View.GONE
                } else {
                    findViewById<TextView>(ResourceIds.ViewIds.btnConfirm).setOnClickListener {
                        presenter.onCompleteOrderClick(orderCardModel)
                    }

                    findViewById<TextView>(ResourceIds.ViewIds.btnErrorOrder).setOnClickListener {
                        presenter.onErrorOrderClick(orderCardModel.orderId, orderCardModel.orderStatus, orderCardModel.totalPrice)
                    }
                }
            } else {
                findViewById<TextView>(ResourceIds.ViewIds.tvArriveShop).visibility = View.GONE
                findViewById<LinearLayout>(ResourceIds.ViewIds.confirmWrapper).visibility = View.GONE
            }
        }
    }

    /**
     * 订单类型标记
     */
    private fun setOrderTypeIcon(orderCardModel: OrderCardModel) {
        // INVISIBLE keeps the icon's space in the layout. When both flags are set, the enterprise
        // icon is chosen.
        findViewById<ImageView>(ResourceIds.ViewIds.ivOrderTypeInOrderCard).visibility = if (orderCardModel.showQiyeIcon || orderCardModel.showNewResaleIcon) View.VISIBLE else View.INVISIBLE
        if (findViewById<ImageView>(ResourceIds.ViewIds.ivOrderTypeInOrderCard).visibility != View.VISIBLE) return
        findViewById<ImageView>(ResourceIds.ViewIds.ivOrderTypeInOrderCard).setImageResource(if (orderCardModel.showQiyeIcon) R.drawable.icon_mark_qiye else R.drawable.mark_newretail)
    }

    /**
     * 数量标识
     */
    private fun setEnterpriseInfo(orderCardModel: OrderCardModel) {
        // Shown only for enterprise cards. The count is the size of the first list item's
        // subCards: a first item with four sub-cards gives a label with 4. It falls back to 0 when
        // that item is not an enterprise model or has no subCards.
        findViewById<OrderCountView>(ResourceIds.ViewIds.orderCountViewInOrderCard).hidden = !orderCardModel.showQiyeIcon
        if (findViewById<OrderCountView>(ResourceIds.ViewIds.orderCountViewInOrderCard).hidden) return
        val qiyeCardModel = orderCardModel.cardList?.first() as? OrderEnterpriseThumbnailCardModel
        val orderNum = qiyeCardModel?.subCards?.size ?: 0
        findViewById<OrderCountView>(ResourceIds.ViewIds.orderCountViewInOrderCard).update("共 $orderNum 单", orderCardModel.showCardList)
        findViewById<OrderCountView>(ResourceIds.ViewIds.orderCountViewInOrderCard).setOnClickListener {
            // Flips the expansion and rebinds the whole card. The empty lambda replaces
            // cardCallback, so any later promote-card result from this card is no longer reported
            // to the callback passed earlier.
            orderCardModel.showCardList = !orderCardModel.showCardList
            setData(orderCardModel) { }
        }
    }

    /**
     *  处理推券卡券信息
     */
    private fun setPushCardInfo(model: OrderCardModel) {
        // The promotion block is visible only when recommendEntrance equals 1 and the card is not
        // an enterprise card. Its texts are set either way.
        findViewById<ConstraintLayout>(ResourceIds.ViewIds.cardCl).visibility = if (model.recommendEntrance != 1 || model.showQiyeIcon) View.GONE else View.VISIBLE
        findViewById<TextView>(ResourceIds.ViewIds.pushTv).text = model.buttonText
        findViewById<TextView>(ResourceIds.ViewIds.pushTipsTv).text = model.recommendText

        findViewById<ConstraintLayout>(ResourceIds.ViewIds.cardCl).setOnClickListenerEx {
            requestCardInfo(model.orderId)
        }
    }

    /**
     * Builds a CardInfoTask for the order, activates it through TasksRepository and handles the
     * reply in the listener. onFinish removes the task from the repository.
     */
    private fun requestCardInfo(orderId: String) {
        val tasks = CardInfoTask(orderId)
        TasksRepository.getInstance().buildTask(tasks).activateTask(object : KnightOnSubscriberListener<CardInfoModel>() {
            override fun onStart() {
            }

            override fun onFinish() {
                TasksRepository.getInstance().deleteTask(tasks)
            }

            // A null model does nothing, and the callback is not invoked. With errno 0, the dialog
            // opens only when the context is a FragmentActivity, and data must be non-null because
            // of !!. The callback still reports true when no dialog could be shown.
            override fun onsuccess(model: MotherModel<CardInfoModel>?) {
                model?.let {
                    if (it.errno != 0) {
                        cardCallback?.invoke(false)
                        ToastHelper.getInstance().showToast(it.errmsg)
                    } else {
                        val activity = context as? FragmentActivity
                        activity?.let { target ->
                            PromoteCardDialog.newInstance(context, it.data!!) { }.show(target.supportFragmentManager, null)
                        }
                        cardCallback?.invoke(true)
                    }
                }
            }

            // An unusual error reports false and shows the server message.
            override fun onUnusualError(model: MotherModel<CardInfoModel>?) {
                cardCallback?.invoke(false)
                ToastHelper.getInstance().showToast(model?.errmsg)
            }

            // A transport failure only shows the exception message and removes the task. The
            // callback is not invoked.
            override fun onfailure(e: Throwable?) {
                ToastHelper.getInstance().showToast(e?.message)
                TasksRepository.getInstance().deleteTask(tasks)
            }
        })
    }

    private fun showCardList(cardModel: OrderCardModel) {
        // Clearing first keeps a rebinding, such as the expand toggle, from adding the items
        // twice.
        findViewById<LinearLayout>(ResourceIds.ViewIds.cardList).removeAllViews()
        cardModel.cardList?.forEachIndexed { index, cardItem ->
            val view = when (cardItem) {
                is OrderThumbnailCardModel -> {
                    ViewOrderThumbnailCard(context).apply {
                        // Each plain thumbnail item is given the parent card's orderId as its
                        // orderIds before it is bound. This changes the item itself.
                        cardItem.orderIds = cardModel.orderId
                        setData(cardItem)
                    }
                }
                is OrderEnterpriseThumbnailCardModel -> {
                    ViewOrderEnterpriseThumbnailCard(context).apply {
                        update(cardItem)
                        // The enterprise thumbnail's error and confirm actions are forwarded to
                        // presenter, which is read when the button is tapped.
                        onErrorClicked = {
                            presenter.onErrorOrderClick(it.orderId, it.orderStatus, it.totalPrice)
                        }
                        onConfirmClicked = {
                            presenter.onCompleteOrderClick(it)
                        }
                    }
                }
                else -> null
            }
            if (view != null) {
                val params = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                // Every item except the last in cardList gets a 10dp gap below it. With three
                // items, indexes 0 and 1 get the gap. The check uses the full list size, so it
                // also counts skipped items.
                if (index < cardModel.cardList!!.size - 1) {
                    params.bottomMargin = dpToPx(context, 10f)
                }
                findViewById<LinearLayout>(ResourceIds.ViewIds.cardList).addView(view, params)
            }
        }
    }

    /**
     * 确认取餐
     */
    internal fun confirmTakeOver(orderId: String, orderStatus: String, isTakePhoto: Boolean, isForceTakeover: Boolean) {
        // With isTakePhoto, a photo must succeed before the pickup request is sent. A failed photo
        // only shows the error message.
        if (isTakePhoto) {
            OrderTakePhotoManager.getInstance().takePhoto(false, orderId, null, null, object : OrderTakePhotoCallback {
                override fun onResult(image: String?, isSuccess: Boolean, err: OrderTakePhotoErrorType?) {
                    if (isSuccess) {
                        confirmTakeOverAct(orderId, orderStatus, isForceTakeover)
                    } else {
                        ToastHelper.getInstance().showToast(err?.message.toString())
                    }
                }
            })
        } else {
            confirmTakeOverAct(orderId, orderStatus, isForceTakeover)
        }
    }

    private fun confirmTakeOverAct(orderId: String, orderStatus: String, isForceTakeover: Boolean) {
        // The boolean becomes a "1" or "0" string for the task's force-takeover argument.
        val forceTakeover = if (isForceTakeover) "1" else "0"
        val task = ConfirmTakeOrderTask(orderId, orderStatus, forceTakeover)
        TasksRepository.getInstance().buildTask(task).activateTask(object : KnightOnSubscriberListener<PickupOrderRstInfo?>() {
            override fun onStart() {
            }

            override fun onFinish() {
                TasksRepository.getInstance().deleteTask(task)
            }

            override fun onsuccess(model: MotherModel<PickupOrderRstInfo?>?) {
                model?.let {
                    if (it.errno != 0) {
                        // Among non-zero codes, only 400001 reads cabinetInfo from data and opens
                        // a dialog chosen by complete_flag. That case then shows errmsg and
                        // refreshes the list. Any other non-zero code only shows errmsg.
                        if (it.errno == 400001) {
                            val info = it.data
                            info?.cabinetInfo?.let { cabinetInfo ->
                                if (cabinetInfo.complete_flag == "0") {
                                    val dishBoarderInfoFailedDialog = DishBoarderInfoFailedDialog(context)
                                    dishBoarderInfoFailedDialog.setConfirmTakeOrderClicked { orderId, orderStatus, isTakePhoto, isForceTakeover ->
                                        confirmTakeOver(orderId, orderStatus, isTakePhoto, isForceTakeover)
                                    }
                                    // Stores the cabinet info from the server on this card's
                                    // current model before the dialog reads it. !! requires that
                                    // setData has run.
                                    orderCardModel?.cabinetInfo = cabinetInfo
                                    dishBoarderInfoFailedDialog.setData(orderCardModel!!)
                                    dishBoarderInfoFailedDialog.show()
                                } else {
                                    val dishBoarderQRcodeDialog = DishBoarderQRcodeDialog(context)
                                    dishBoarderQRcodeDialog.setConfirmTakeOrderClicked { orderId, orderStatus, isTakePhoto, isForceTakeover ->
                                        confirmTakeOver(orderId, orderStatus, isTakePhoto, isForceTakeover)
                                    }
                                    // The QR-code dialog is filled from this view's current
                                    // orderCardModel, like the failed-info dialog.
                                    orderCardModel?.cabinetInfo = cabinetInfo
                                    dishBoarderQRcodeDialog.setData(orderCardModel!!)
                                    dishBoarderQRcodeDialog.show()
                                }
                            }
                            ToastHelper.getInstance().showToast(it.errmsg)
                            OrderListManager.getInstance().updateOrderList()
                        } else {
                            ToastHelper.getInstance().showToast(it.errmsg)
                        }
                    } else {
                        // On success, the message is shown and the order list is refreshed. This
                        // card is not rebound here.
                        ToastHelper.getInstance().showToast("已取餐")
                        OrderListManager.getInstance().updateOrderList()
                    }
                }
            }

            override fun onfailure(e: Throwable?) {
                ToastHelper.getInstance().showToast(e?.message)
                TasksRepository.getInstance().deleteTask(task)
            }
        })
    }

    /**
     * Mirrors confirmTakeOver: with isConfirmArrive, a photo must succeed first. The
     * confirm-arrival button calls this method with true.
     */
    internal fun sendConfirmTakeOrderRequest(orderId: String, orderStatus: String, isConfirmArrive: Boolean) {
        if (isConfirmArrive) {
            OrderTakePhotoManager.getInstance().takePhoto(false, orderId, null, null, object : OrderTakePhotoCallback {
                override fun onResult(image: String?, isSuccess: Boolean, err: OrderTakePhotoErrorType?) {
                    if (isSuccess) {
                        sendConfirmTakeOrderRequestAct(orderId, orderStatus)
                    } else {
                        ToastHelper.getInstance().showToast(err?.message.toString())
                    }
                }
            })
        } else {
            sendConfirmTakeOrderRequestAct(orderId, orderStatus)
        }
    }

    private fun sendConfirmTakeOrderRequestAct(orderId: String, orderStatus: String) {
        // the model shown when the request starts
        val orderCardModel = orderCardModel
        // Unlike confirmTakeOverAct, this task is built without a force-takeover flag.
        val task = ConfirmTakeOrderTask(orderId, orderStatus)
        TasksRepository.getInstance().buildTask(task).activateTask(object : KnightOnSubscriberListener<PickupOrderRstInfo?>() {
            override fun onStart() {
            }

            override fun onFinish() {
                TasksRepository.getInstance().deleteTask(task)
            }

            override fun onsuccess(model: MotherModel<PickupOrderRstInfo?>?) {
                model?.let {
                    if (it.errno != 0) {
                        if (it.errno == 400001) {
                            val info = it.data
                            info?.cabinetInfo?.let { cabinetInfo ->
                                if (cabinetInfo.complete_flag == "0") {
                                    val dishBoarderInfoFailedDialog = DishBoarderInfoFailedDialog(context)
                                    dishBoarderInfoFailedDialog.setConfirmTakeOrderClicked { orderId, orderStatus, isTakePhoto, isForceTakeover ->
                                        confirmTakeOver(orderId, orderStatus, isTakePhoto, isForceTakeover)
                                    }
                                    // cabinetInfo is written onto the snapshot, so a card rebound
                                    // while the request runs keeps its new model unchanged. !!
                                    // needs the snapshot to be non-null.
                                    orderCardModel?.cabinetInfo = cabinetInfo
                                    dishBoarderInfoFailedDialog.setData(orderCardModel!!)
                                    dishBoarderInfoFailedDialog.show()
                                } else {
                                    val dishBoarderQRcodeDialog = DishBoarderQRcodeDialog(context)
                                    dishBoarderQRcodeDialog.setConfirmTakeOrderClicked { orderId, orderStatus, isTakePhoto, isForceTakeover ->
                                        confirmTakeOver(orderId, orderStatus, isTakePhoto, isForceTakeover)
                                    }
                                    orderCardModel?.cabinetInfo = cabinetInfo
                                    dishBoarderQRcodeDialog.setData(orderCardModel!!)
                                    dishBoarderQRcodeDialog.show()
                                }
                            }
                            ToastHelper.getInstance().showToast(it.errmsg)
                            OrderListManager.getInstance().updateOrderList()
                        } else {
                            ToastHelper.getInstance().showToast(it.errmsg)
                        }
                    }
                    else {
                        // On success, the message is shown and the order list is refreshed through
                        // OrderListManager.
                        ToastHelper.getInstance().showToast("已取餐")
                        OrderListManager.getInstance().updateOrderList()
                    }
                }
            }

            // A transport failure shows the exception message and removes the task from the
            // repository.
            override fun onfailure(e: Throwable?) {
                ToastHelper.getInstance().showToast(e?.message)
                TasksRepository.getInstance().deleteTask(task)
            }
        })
    }
}
