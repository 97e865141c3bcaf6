package com.pelverix.android.common.ui.ext.dialogfragment

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.support.v4.app.FragmentActivity
import android.view.View
import android.widget.LinearLayout

import com.pelverix.android.common.ui.ext.R
import com.pelverix.android.common.ui.ext.dp2px
import com.pelverix.android.common.ui.loadingprogress.LoadingProgressView

/**
 * A 140dp cancel-proof loading dialog shown under the shared tag "YMDialog"; hostedActivity must
 * be set before show().
 */
class LoadingDialogFragment : DialogFragment() {

  var hostedActivity: FragmentActivity? = null
  var onCancelListener: (() -> Unit)? = null

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    // An instance restored by the system has no activity, and nothing would dismiss it, so it is
    // removed instead of being shown.
    if (savedInstanceState != null && hostedActivity == null) {
      showsDialog = false
      super.dismissAllowingStateLoss()
    }
  }

  /**
   * 生成loading弹窗
   */
  override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
    val contentView = View.inflate(context, R.layout.lib_dialog_loading, null)
    val dialogView = contentView.findViewById<LinearLayout>(R.id.dialog_view)
    /* loading效果对象 */
    val loadingView: LoadingProgressView? = contentView.findViewById<LoadingProgressView>(R.id.loading_view)
    val dialog = Dialog(context!!, R.style.LoadingDialog)
    dialog.setCancelable(false)
    dialog.setCanceledOnTouchOutside(false)
    // The progress animation runs only while the dialog is on screen; the dismiss listener stops
    // it again.
    dialog.setOnShowListener(DialogInterface.OnShowListener { loadingView?.setShow(true) })
    dialog.setOnDismissListener(DialogInterface.OnDismissListener { loadingView?.setShow(false) })
    dialog.setContentView(dialogView, LinearLayout.LayoutParams(dp2px(activity!!, 140f), dp2px(activity!!, 140f)))
    return dialog
  }

  /**
   * 显示弹窗
   */
  fun show() {
    // 检查是否中已经打开了同样的弹窗
    val addedFragment = hostedActivity?.supportFragmentManager?.findFragmentByTag("YMDialog")
    // Identity check against the fragment held under "YMDialog" keeps a second show() of this same
    // instance from adding it twice.
    if (addedFragment === this) {
      return
    }

    val transaction = hostedActivity?.supportFragmentManager?.beginTransaction()
    if (transaction != null) {
      // Adding to the back stack lets Back pop the transaction even though the dialog itself is
      // not cancelable.
      transaction.addToBackStack("YMDialog")
      show(transaction, "YMDialog") // 第二个参数是tag
      hostedActivity?.supportFragmentManager?.executePendingTransactions()
    }
  }

  /**
   * 当被取消时回调
   */
  override fun onCancel(dialog: DialogInterface?) {
    // The listener runs before super.onCancel, so it sees the fragment still in place.
    if (onCancelListener != null) {
      onCancelListener!!()
    }
    super.onCancel(dialog)
  }

  /**
   * 仅当本弹窗已添加时才关闭
   */
  override fun dismiss() {
    // A no-op unless this instance has been added, so a never-shown instance does nothing; a
    // newer dialog sharing the "YMDialog" tag does not keep this one open.
    val addedFragment = hostedActivity?.supportFragmentManager?.findFragmentByTag("YMDialog")
    if (addedFragment === this || isAdded) {
      super.dismiss()
    }
  }

  override fun dismissAllowingStateLoss() {
    val addedFragment = hostedActivity?.supportFragmentManager?.findFragmentByTag("YMDialog")
    if (addedFragment === this || isAdded) {
      super.dismissAllowingStateLoss()
    }
  }

}
