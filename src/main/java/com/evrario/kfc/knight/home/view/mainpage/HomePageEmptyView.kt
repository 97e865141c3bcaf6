/*
 * Custom LinearLayout that fills the home page's placeholder area (an icon, a main text, a sub
 * text and an action button) from an empty-state value plus the shared RiderManager and
 * OrderListManager singletons. setViewType chooses one of several show methods, and each rewrites
 * the same four child views, so the last one to run decides what is on screen. Whatever state is
 * passed, FORCE_EMPTY is checked first. After that, an offline rider with no orders gets the
 * scan-to-start-work screen. The scan button runs an on-duty check before opening the scanner, and
 * the suggestion button uses the delegate from setDelegate, when one is set, to show a loading
 * dialog.
 */
package com.evrario.kfc.knight.home.view.mainpage

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.support.annotation.DrawableRes
import android.text.Spannable
import android.text.SpannableString
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.util.AttributeSet
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.evrario.kfc.knight.R
import com.evrario.kfc.knight.base.BaseActivityDelegate
import com.evrario.kfc.knight.managers.OrderListManager
import com.evrario.kfc.knight.managers.RiderManager
import com.evrario.kfc.knight.managers.RiderWorkState
import com.evrario.kfc.knight.model.CheckOndutyModel
import com.evrario.kfc.knight.mycenter.scancode.ScanCodeActivity
import com.evrario.kfc.knight.navigation.MapNavigationBean
import com.evrario.kfc.knight.navigation.MapNavigationGaoDeActivity
import com.evrario.kfc.knight.net.KnightOnSubscriberListener
import com.evrario.kfc.knight.net.MotherModel
import com.evrario.kfc.knight.net.task.CheckOnDutyTask
import com.evrario.kfc.knight.global.trafficpermit.UploadTrafficPermit
import com.pelverix.android.common.http.rx.TasksRepository
import com.pelverix.android.common.ui.dialog.CommonDialogUtil
import com.pelverix.android.common.ui.toast.ToastHelper

class HomePageEmptyView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {

    /**
     * These are assigned in init() right after inflation and are public, so callers can also
     * change the views directly.
     */
    lateinit var icon: ImageView
    lateinit var tvContent: TextView
    lateinit var tvContentSub: TextView
    lateinit var btnNavigate: TextView

    /**
     * Stays null until setDelegate is called; only the suggestion button reads it.
     */
    private var mDelegate: BaseActivityDelegate? = null

    init {
        init()
    }


    private fun init() {
        // Passing this as the root attaches the layout's children to this LinearLayout, which is
        // why the findViewById calls below find them.
        inflate(context, R.layout.view_home_page_empty, this)
        icon = findViewById(R.id.icon)
        tvContent = findViewById(R.id.tvContent)
        tvContentSub = findViewById(R.id.tvContentSub)
        btnNavigate = findViewById(R.id.btnNavigate)
    }


    /**
     * Checks run in a fixed order. For example, state EMPTY with an OFFLINE rider and
     * orderTotalCount 0 shows the scan screen, not the waiting message.
     */
    fun setViewType(state: HomePageEmptyState) {
        if (state == HomePageEmptyState.FORCE_EMPTY) {
            showEmpty("暂无数据")
            return
        }
        if (RiderManager.getInstance().riderWorkState == RiderWorkState.OFFLINE && OrderListManager.getInstance().orderTotalCount == 0) {
            showScan()
            return
        }

        // Any state other than the three listed falls through to the plain "no orders" screen.
        when (state) {
            HomePageEmptyState.RETURNING -> showReturning()
            HomePageEmptyState.EMPTY -> showEmpty("你已到店，暂无订单请耐心等待")
            HomePageEmptyState.EMPTY_SUGGEST -> showSuggest()
            else -> showShangquanEmpty()
        }
    }


    fun setDelegate(delegate: BaseActivityDelegate) {
        mDelegate = delegate
    }

    /**
     * Each call replaces the button's click listener, so the button only performs the action of
     * the most recent show method.
     */
    private fun showScan() {
        icon.setImageResource(R.drawable.image_empty_scan_xxhdpi)
        tvContent.text = "请扫描餐厅二维码开始上班"
        tvContent.textSize = 14f
        tvContent.setTextColor(resources.getColor(R.color.gray_bbbbbb))
        btnNavigate.text = "扫码上班"
        btnNavigate.setOnClickListener {
            // A new task is built on every click and removed from the repository in onFinish and
            // in onfailure.
            val task = CheckOnDutyTask()
            TasksRepository.getInstance().buildTask(task).activateTask(object : KnightOnSubscriberListener<CheckOndutyModel>() {
                override fun onFinish() {
                    TasksRepository.getInstance().deleteTask(task)
                }

                override fun onsuccess(model: MotherModel<CheckOndutyModel>?) {
                    model?.apply {
                        // With errno 0 and a non-empty message, a tip dialog appears and the
                        // scanner opens on dismissal only when result is 0. Without a message, or
                        // with a nonzero errno, the scanner opens directly.
                        if (errno == 0) {
                            if (data != null && !TextUtils.isEmpty(data.msg)) {
                                CommonDialogUtil.createTipDialog(context, data.msg, "确定",
                                        R.color.red_d62f35, DialogInterface.OnClickListener { di, _ ->
                                    di.dismiss()
                                    if (data.result == 0) {
                                        // The context is cast to Activity here and below, so this
                                        // view must be hosted with an Activity context or the cast
                                        // throws.
                                        ScanCodeActivity.startActivity(context as Activity)
                                    }
                                }).show()
                            } else {
                                ScanCodeActivity.startActivity(context as Activity)
                            }
                        } else {
                            ScanCodeActivity.startActivity(context as Activity)
                        }
                    }
                }


                // Only RIDER_NOT_IN_WHITE_LIST is handled; any other unusual error code produces
                // no feedback from this listener.
                override fun onUnusualError(model: MotherModel<CheckOndutyModel>?) {
                    if (model?.errno == MotherModel.RIDER_NOT_IN_WHITE_LIST) {
                        CommonDialogUtil.createTipDialog(context, "需要上岗校验截图凭证，请处理后上岗！", "确认", R.color.black) { dialog, _ ->
                            dialog.dismiss()

                            // The uploader reports a boolean. true opens the scanner, and false
                            // shows a toast asking for a correct screenshot.
                            UploadTrafficPermit.getInstance().showUploader(context as Activity) {
                                if (it) {
                                    ScanCodeActivity.startActivity(context as Activity)
                                } else {
                                    ToastHelper.getInstance().showToast("请上传正确的上岗校验截图凭证")
                                }
                            }
                        }.show()
                    }
                }

                override fun onfailure(e: Throwable?) {
                    ToastHelper.getInstance().showToast("处理失败：" + e?.message)
                    TasksRepository.getInstance().deleteTask(task)
                }

                override fun onStart() {

                }
            })
        }
        // These two lines run when the scan screen is shown, not when the button is clicked.
        tvContentSub.visibility = View.GONE
        btnNavigate.visibility = View.VISIBLE
    }


    private fun showReturning() {
        icon.setImageResource(R.drawable.image_empty_work_xxhdpi)
        // When the shop has orders waiting to be accepted, a red span is applied over the fixed
        // sentence. It starts at index 6 and covers as many characters as the count has digits.
        // For example, a count of 12 colors indices 6 and 7.
        if (OrderListManager.getInstance().originOrderList != null && OrderListManager.getInstance().originOrderList!!.shop_to_accept_order > 0) {
            val spannableString = SpannableString("当前店里有较多单未分配")
            spannableString.setSpan(ForegroundColorSpan(resources.getColor(R.color.red_d62f35)),
                    6,
                    6 + OrderListManager.getInstance().originOrderList!!.shop_to_accept_order.toString().length,
                    Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
            tvContent.text = spannableString
            // No text color is set in this branch, so the text keeps whatever color an earlier
            // show method left.
            tvContent.textSize = 16f
            tvContentSub.text = "请迅速回店"
            tvContentSub.visibility = View.VISIBLE
            btnNavigate.visibility = View.GONE
        } else {
            tvContent.text = "返程途中"
            tvContent.textSize = 14f
            tvContent.setTextColor(resources.getColor(R.color.gray_bbbbbb))
            tvContentSub.visibility = View.GONE
            btnNavigate.visibility = View.GONE
        }
    }


    /**
     * Shared by FORCE_EMPTY and EMPTY, which differ only in the message passed in.
     */
    private fun showEmpty(msg: String) {
        icon.setImageResource(R.drawable.image_empty_order_xxhdpi)
        tvContent.text = msg
        tvContent.textSize = 14f
        tvContent.setTextColor(resources.getColor(R.color.gray_bbbbbb))
        tvContentSub.visibility = View.GONE
        btnNavigate.visibility = View.GONE
    }

    /**
     * Same look as showEmpty with a fixed text. It also serves as the fallback from showSuggest.
     */
    private fun showShangquanEmpty() {
        icon.setImageResource(R.drawable.image_empty_order_xxhdpi)
        tvContent.text = "暂无订单"
        tvContent.textSize = 14f
        tvContent.setTextColor(resources.getColor(R.color.gray_bbbbbb))
        tvContentSub.visibility = View.GONE
        btnNavigate.visibility = View.GONE
    }


    private fun showSuggest() {
        icon.setImageResource(R.drawable.image_empty_work_xxhdpi)
        // Falls back when the order list, its rider_advise, or the advice's lat is null or empty.
        // lng is not checked here; a bad value only surfaces when the click handler parses it.
        if (OrderListManager.getInstance().originOrderList == null || OrderListManager.getInstance().originOrderList!!.rider_advise == null || TextUtils.isEmpty(OrderListManager.getInstance().originOrderList!!.rider_advise.lat)) {
            showShangquanEmpty()
        } else {
            tvContent.text = OrderListManager.getInstance().originOrderList!!.rider_advise.shop_name
            tvContent.textSize = 16f
            tvContent.setTextColor(resources.getColor(R.color.red_d62f35))
            tvContentSub.text = OrderListManager.getInstance().originOrderList!!.rider_advise.reason
            tvContentSub.visibility = View.VISIBLE
            btnNavigate.text = "导航前往"
            btnNavigate.visibility = View.VISIBLE
            // The advice is read again at click time, so navigation uses whatever originOrderList
            // holds at that moment rather than what was displayed.
            btnNavigate.setOnClickListener {
                if (null != mDelegate) {
                    mDelegate!!.showLoadingDialog()
                }
                try {
                    val bean = MapNavigationBean()
                    bean.state = 2
                    // Double.valueOf throws on non-numeric text. The catch below logs the error
                    // and dismisses the loading dialog; on success the dialog is left for the
                    // navigation screen's flow.
                    bean.latitude = java.lang.Double.valueOf(OrderListManager.getInstance().originOrderList!!.rider_advise.lat)!!
                    bean.longitude = java.lang.Double.valueOf(OrderListManager.getInstance().originOrderList!!.rider_advise.lng)!!
                    bean.address = OrderListManager.getInstance().originOrderList!!.rider_advise.shop_address
                    bean.name = OrderListManager.getInstance().originOrderList!!.rider_advise.shop_name
                    MapNavigationGaoDeActivity.startNavigation(context, bean)
                } catch (e: Exception) {
                    Log.e("HomePageEmptyView", e.message, e)
                    mDelegate!!.dismissLoadingDialog()
                }
            }
        }
    }

    /**
     * 修改文言
     */
    fun setContent(string: String) {
        // Only replaces the text; the next setViewType call overwrites it.
        tvContent.text = string
    }

    /**
     * 修改图片
     */
    fun setImageResId(@DrawableRes imageRes: Int) {
        // Only replaces the image; the next setViewType call overwrites it.
        icon.setImageResource(imageRes)
    }
}
