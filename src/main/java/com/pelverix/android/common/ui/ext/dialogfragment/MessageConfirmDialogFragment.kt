/*
 * Builds and shows a modal confirmation dialog with an optional title, a plain or HTML message, a
 * set of buttons and an optional close icon. The nested Builder collects the settings and copies
 * them, along with the hosting activity, into plain fields of a new fragment. show() adds the
 * fragment under the shared "YMDialog" tag. The framework then calls onCreateDialog, which runs
 * build() to inflate one of two layouts, fill the views and wire each button. A button click
 * either dismisses the dialog or hands the fragment to that button's delegate.
 */
package com.pelverix.android.common.ui.ext.dialogfragment

import android.app.Dialog
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.support.v4.app.FragmentActivity
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.pelverix.android.common.ui.ext.ButtonMessageWrapper
import com.pelverix.android.common.ui.ext.ButtonStatus
import com.pelverix.android.common.ui.ext.R
import com.pelverix.android.common.ui.ext.dp2px
import com.pelverix.android.common.ui.ext.htmlspanner.HtmlSpanner
import com.pelverix.android.common.ui.menulayout.MenuLayout

class MessageConfirmDialogFragment : DialogFragment() {

  /* 菜单 */
  private lateinit var menulayout: MenuLayout
  /* 自定义弹窗视图 */
  private lateinit var tvTitle: TextView
  private lateinit var tvContent: TextView
  private lateinit var tvClose: ImageView

  /* 关闭按钮回调 */
  private var closeDelegate: ((MessageConfirmDialogFragment) -> Unit)? = null

  /*---------------------- 需要记住的状态 ----------------------*/
  private var hostedActivity: FragmentActivity? = null
  private var title: CharSequence = ""
  private var message: CharSequence? = null
  private var alignCenter = false
  private var isHtml = false
  private val btnArray = ArrayList<ButtonMessageWrapper>()


  /**
   * Returns early if this instance already holds the tag. Otherwise hostedActivity must be
   * non-null, which Builder guarantees. There is no back-stack entry and no
   * executePendingTransactions call here, so the fragment is added when the manager runs the
   * committed transaction.
   */
  fun show() {
    val prevFragment = hostedActivity?.supportFragmentManager?.findFragmentByTag("YMDialog")
    if (prevFragment === this) {
      return
    }
    val transaction = hostedActivity!!.supportFragmentManager.beginTransaction()
    show(transaction, "YMDialog") // 第二个参数是tag
  }

  /**
   * 初始化菜单视图
   */
  private fun initMenulayout(): Boolean {
    // 移除所有视图
    menulayout.removeAllViews()
    // 仅有2个按钮时使用同行展示
    if (btnArray.size == 2) {
      menulayout.setNumberPerLine(2)
    } else {
      menulayout.setNumberPerLine(1)
    }
    // True means one button per row, and generateBtn receives it as isRightLine. For example, 3
    // buttons give true and a single column, while 2 buttons give false and one shared row.
    return btnArray.size != 2
  }

  /**
   * Backgrounds depend on position. In one-per-row mode the last button gets the bottom drawable
   * and the others are white. In the two-per-row case, index 0 gets the left drawable and index 1
   * the right one. Text colour is the resource from btnStatus.color, and a theme status also makes
   * the text bold.
   */
  private fun generateBtn(wrapper: ButtonMessageWrapper, index: Int, size: Int, isRightLine: Boolean): TextView {
    val tvBtn = TextView(activity)
    if (wrapper.btnStatus is ButtonStatus.ButtonStatusTheme) {
      tvBtn.paint.isFakeBoldText = true
    }
    tvBtn.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp2px(activity!!, 45f))
    tvBtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16f)
    tvBtn.gravity = Gravity.CENTER
    tvBtn.text = wrapper.name
    tvBtn.isEnabled = wrapper.btnStatus.isButtonEnable
    if (isRightLine) {
      if (index == size - 1) {
        tvBtn.setBackgroundResource(R.drawable.lib_dialog_bottom_btn)
      } else {
        tvBtn.setBackgroundColor(activity!!.resources.getColor(R.color.lib_dialog_white))
      }
    } else {
      if (index == 0) {
        tvBtn.setBackgroundResource(R.drawable.lib_dialog_left_btn)
      } else if (index == size - 1) {
        tvBtn.setBackgroundResource(R.drawable.lib_dialog_right_btn)
      } else {
        tvBtn.setBackgroundColor(activity!!.resources.getColor(R.color.lib_dialog_white))
      }
    }
    tvBtn.setTextColor(activity!!.resources.getColor(wrapper.btnStatus.color))
    return tvBtn
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    // An instance restored by the system has no activity, buttons or delegates, so it is removed
    // instead of being shown.
    if (savedInstanceState != null && hostedActivity == null) {
      showsDialog = false
      super.dismissAllowingStateLoss()
    }
  }

  /**
   * build() reads the fields set by Builder and assigns the lateinit views, so it has to run after
   * those fields are set.
   */
  override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
    return build()
  }

  fun build(): Dialog {
    val view: View
    // 生成带标题的信息
    if (title.isNotEmpty()) {
      // tvTitle is assigned only on this branch, so it stays uninitialised when the title is
      // empty.
      view = View.inflate(activity, R.layout.lib_dialog_message_confirm, null)
      tvTitle = view.findViewById(R.id.tv_title)
      // A String title is always parsed as HTML, whatever isHtml says. Other CharSequence values,
      // such as spanned text, are used as they are.
      if (title is String) {
        val spanner = HtmlSpanner()
        tvTitle.text = spanner.fromHtml((title as String)) as CharSequence?
      } else {
        tvTitle.text = title
      }

      tvContent = view.findViewById(R.id.tv_content)
      if (alignCenter) {
        tvContent.gravity = Gravity.CENTER
      }
      // A null or zero-length message hides the content view instead of showing empty space.
      if (message == null || message?.length == 0) {
        tvContent.visibility = View.GONE
      } else {
        // isHtml is set only by htmlMessage, which stores a String, so that is the case this cast
        // relies on.
        if (isHtml) {
          val spanner = HtmlSpanner()
          tvContent.text = spanner.fromHtml((message as String)) as CharSequence?
        } else {
          tvContent.text = message
        }
        tvContent.visibility = View.VISIBLE
      }
    } else {
      // With no title the simpler layout is used, and alignCenter is not applied on this branch.
      view = View.inflate(activity, R.layout.lib_dialog_simple_message_confirm, null)
      tvContent = view.findViewById(R.id.tv_content)
      if (message == null || message?.length == 0) {
        tvContent.visibility = View.GONE
      } else {
        if (isHtml) {
          val spanner = HtmlSpanner()
          tvContent.text = spanner.fromHtml((message as String)) as CharSequence?
        } else {
          tvContent.text = message
        }
        tvContent.visibility = View.VISIBLE
      }
    }
    // Both layouts have to provide the menulayout and iv_close ids.
    menulayout = view.findViewById(R.id.menulayout)
    tvClose = view.findViewById(R.id.iv_close)


    val dialog = Dialog(activity!!, R.style.Dialog)
    dialog.setContentView(view)
    val d = activity!!.window.windowManager.defaultDisplay // 获取屏幕
    val p = dialog.window?.attributes // 获取对话框当前的参数值
    // For example, a display 1080px wide gives 1080 × 0.76 = 820.8, which truncates to 820px.
    p?.width = (d.width * 0.76).toInt() //宽度设置为屏幕的0.76
    dialog.window?.attributes = p

    dialog.setCancelable(false)
    dialog.setCanceledOnTouchOutside(false)


    // 显示预置的按钮信息
    val isRightLine = initMenulayout()
    // index is incremented once per button, so generateBtn sees positions 0 to size-1 in the order
    // the buttons were added.
    var index = 0
    btnArray.forEach { wrapper ->
      val btn = generateBtn(wrapper, index++, btnArray.size, isRightLine)
      // Without a delegate the Dialog itself is dismissed. With a delegate it receives the
      // fragment, and the dialog stays open unless the delegate closes it.
      btn.setOnClickListener({
        if (wrapper.btnClickDelegate == null) {
          dialog.dismiss()
        } else {
          wrapper.btnClickDelegate!!(this)
        }
      })
      menulayout.addView(btn)
    }

    // 处理关闭按钮
    if (closeDelegate == null) {
      tvClose.visibility = View.GONE
    } else {
      tvClose.visibility = View.VISIBLE
    }
    tvClose.setOnClickListener({ closeDelegate?.invoke(this) })

    return dialog
  }

  /**
   * 仅当本弹窗已添加时才关闭
   */
  override fun dismiss() {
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

  /**
   * Needs the activity up front, because show() and dismiss() look up the tag through it. Each
   * build() creates a new fragment and copies the current button entries into that fragment's own
   * list, so later addButton calls do not reach an already built fragment.
   */
  class Builder(val bHostedActivity: FragmentActivity) {
    private var bTitle: CharSequence = ""
    private var bMessage: CharSequence? = null
    private var bAlignCenter: Boolean = false
    private var bIsHtml: Boolean = false
    private val bBtnArray = ArrayList<ButtonMessageWrapper>()
    private var bCloseDelegate: ((MessageConfirmDialogFragment) -> Unit)? = null

    fun title(title: CharSequence): Builder {
      bTitle = title
      return this
    }

    /**
     * Passing null clears the message. An earlier htmlMessage call's isHtml flag stays set.
     */
    fun message(bMessage: CharSequence?): Builder {
      this.bMessage = bMessage
      return this
    }

    fun alignCenter(): Builder {
      bAlignCenter = true
      return this
    }

    fun htmlMessage(html: String): Builder {
      bMessage = html
      bIsHtml = true
      return this
    }

    fun addButton(btnMessageWrapper: ButtonMessageWrapper): Builder {
      bBtnArray.add(btnMessageWrapper)
      return this
    }

    fun closeDelegate(bCloseDelegate: ((MessageConfirmDialogFragment) -> Unit)?): Builder {
      this.bCloseDelegate = bCloseDelegate
      return this
    }

    fun build(): MessageConfirmDialogFragment {
      val dialog = MessageConfirmDialogFragment()
      dialog.title = bTitle
      dialog.message = bMessage
      dialog.alignCenter = bAlignCenter
      dialog.isHtml = bIsHtml
      dialog.closeDelegate = bCloseDelegate
      dialog.btnArray.addAll(bBtnArray)
      dialog.hostedActivity = bHostedActivity
      // Together with setCancelable(false) on the Dialog, this stops back presses from closing it,
      // so only the buttons or the close icon can dismiss it.
      dialog.isCancelable = false
      return dialog
    }
  }

}

const val K_TITLE = "k_title"
const val K_MESSAGE = "k_message"
const val K_ALIGNCENTER = "k_aligncenter"
const val K_ISHTML = "k_ishtml"
