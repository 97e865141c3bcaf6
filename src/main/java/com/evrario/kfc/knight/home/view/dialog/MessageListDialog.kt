/*
 * Shows a full-width dialog at the bottom of the screen, behind a half-transparent dim, listing
 * cancel, recall and modify order messages in up to three ViewMessageList sections. The
 * acknowledge button sends a ReadMessageTask that marks them read. setData must run before show,
 * because show does nothing while totalCount is 0. Each setData resets the count and builds
 * comma-joined order_id strings for each category. It then rebuilds the scroll content and rebinds
 * the button so that its click uses this call's strings and data.
 */
package com.evrario.kfc.knight.home.view.dialog

import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import com.evrario.kfc.knight.R
import com.evrario.kfc.knight.home.view.card.ViewMessageList
import com.evrario.kfc.knight.managers.OrderListManager
import com.evrario.kfc.knight.model.OrderMessageListModel
import com.evrario.kfc.knight.net.KnightOnSubscriberListener
import com.evrario.kfc.knight.net.MotherModel
import com.evrario.kfc.knight.net.task.ReadMessageTask
import com.evrario.kfc.knight.util.dpToPx
import com.pelverix.android.common.http.rx.TasksRepository

class MessageListDialog(context: Context) : Dialog(context, R.style.Dialog_FullScreen) {
    lateinit var ivArrowDowm: ImageView
    lateinit var cancelOrderList: ViewMessageList
    lateinit var recallOrderList: ViewMessageList
    lateinit var modifyOrderList: ViewMessageList
    lateinit var btnIKnow: TextView
    lateinit var llList: LinearLayout
    lateinit var slList: ScrollView
    /**
     * Sum of the sizes of the non-empty lists from the latest setData; it starts at 0, so show
     * before any setData displays nothing.
     */
    var totalCount: Int = 0

    init {
        init()
    }

    private fun init() {
        val view = View.inflate(context, R.layout.dialog_message_list, null)
        setContentView(view, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        ivArrowDowm = view.findViewById(R.id.ivDownArrow)
        // The three sections are created in code rather than found in the layout, and the same
        // instances are reused by every setData call.
        cancelOrderList = ViewMessageList(context)
        recallOrderList = ViewMessageList(context)
        modifyOrderList = ViewMessageList(context)
        btnIKnow = view.findViewById(R.id.btnIKnow)
        llList = view.findViewById(R.id.llList)
        slList = view.findViewById(R.id.slList)
        ivArrowDowm.setOnClickListener {
            dismiss()
        }
        window.setGravity(Gravity.BOTTOM)
        val layoutParams = window.attributes
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
        // Assigning instead of OR-ing leaves FLAG_DIM_BEHIND as the only window flag; dimAmount
        // 0.5 dims the screen behind halfway.
        layoutParams.flags = (WindowManager.LayoutParams.FLAG_DIM_BEHIND)
        layoutParams.dimAmount = 0.5f
        window.attributes = layoutParams
    }

    fun setData(data: OrderMessageListModel) {
        totalCount = 0
        //取消订单ids
        val cancelOrderIds = StringBuilder()
        //改派订单ids
        val recallOrderIds = StringBuilder()
        //修改单ids
        val modifyOrderIds = StringBuilder()
        //判断取消单
        data.cancel_order_message_list?.takeIf { it.isNotEmpty() }?.let {
            // A null or empty list skips this whole block, so that category adds nothing to the
            // count, the ids or the layout.
            totalCount += it.size
            cancelOrderList.setTitle("取消单 共 ${it.size} 条")
            cancelOrderList.setSrc(R.drawable.icon_order_cancel)
            cancelOrderList.setData(it, false)
            // A comma goes before every element but the first, so order_ids 12, 34, 56 give
            // "12,34,56".
            it.indices.forEach {idx ->
                if (idx != 0) {
                    cancelOrderIds.append(",")
                }
                //添加到id中
                cancelOrderIds.append(it[idx].order_id)
            }
        }
        //判断改派单
        data.recall_order_message_list?.takeIf { it.isNotEmpty() }?.let {
            // The count accumulates across categories, e.g. 2 cancel plus 1 recall plus 0 modify
            // gives 3.
            totalCount += it.size
            recallOrderList.setTitle("改派单 共 ${it.size} 条")
            recallOrderList.setSrc(R.drawable.icon_order_recall)
            recallOrderList.setData(it, false)
            it.indices.forEach {idx ->
                if (idx != 0) {
                    recallOrderIds.append(",")
                }
                //添加到id中
                recallOrderIds.append(it[idx].order_id)
            }
        }
        //判断修改单
        data.modify_order_message_list?.takeIf { it.isNotEmpty() }?.let {
            totalCount += it.size
            modifyOrderList.setTitle("修改单 共 ${it.size} 条")
            modifyOrderList.setSrc(R.drawable.icon_order_modify)
            // Only the modify section passes true here; the cancel and recall sections pass false.
            modifyOrderList.setData(it, true)
            it.indices.forEach {idx ->
                if (idx != 0) {
                    modifyOrderIds.append(",")
                }
                //添加到id中
                modifyOrderIds.append(it[idx].order_id)
            }
        }
        //添加view
        (slList.getChildAt(0) as? ViewGroup)?.removeAllViews()
        // The ScrollView takes a single direct child, so the old one is removed. The line above
        // first empties that old LinearLayout so the reused section views lose their parent and
        // can be added again below.
        slList.removeAllViews()
        val linearLayout = LinearLayout(context) //创建一个布局对象
        linearLayout.orientation = LinearLayout.VERTICAL //设置布局内存的排列方式
        val layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        // The cancel section gets no gap above it, while recall and modify each get a 10dp gap, so
        // a gap sits at the top when cancel is absent.
        data.cancel_order_message_list?.takeIf { it.isNotEmpty() }?.let { _ ->
            linearLayout.addView(cancelOrderList)
            linearLayout.addView(getSeparateView())
        }
        data.recall_order_message_list?.takeIf { it.isNotEmpty() }?.let { _ ->
            val divideView = View(context)
            divideView.setBackgroundColor(divideView.resources.getColor(R.color.color_f7f7f7))
            val divideLayoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dpToPx(divideView.context, 10f))
            linearLayout.addView(divideView, divideLayoutParams)
            linearLayout.addView(recallOrderList)
            linearLayout.addView(getSeparateView())
        }
        data.modify_order_message_list?.takeIf { it.isNotEmpty() }?.let { _ ->
            val divideView = View(context)
            divideView.setBackgroundColor(divideView.resources.getColor(R.color.color_f7f7f7))
            val divideLayoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dpToPx(divideView.context, 10f))
            linearLayout.addView(divideView, divideLayoutParams)
            linearLayout.addView(modifyOrderList)
            linearLayout.addView(getSeparateView())
        }
        // Each call replaces the previous LinearLayout in slList.
        slList.addView(linearLayout, layoutParams)
        slList.visibility = View.VISIBLE
        // With the example counts above, the button shows a total of 3.
        btnIKnow.text = "我知道了（共${totalCount}条）"
        // Replacing the listener on each call makes the click send only the id strings built in
        // this call.
        btnIKnow.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // The joined order_id strings go out together with the three id fields of data,
                // passed through unchanged.
                val task = ReadMessageTask(cancelOrderIds.toString(), recallOrderIds.toString(), modifyOrderIds.toString(), data.cancel_order_message_ids, data.recall_order_message_ids, data.modify_order_message_ids)
                TasksRepository.getInstance()
                        .buildTask(task)
                        .activateTask(object : KnightOnSubscriberListener<Boolean>() {
                            override fun onFinish() {
                                // The task is deleted from the repository once it finishes.
                                TasksRepository.getInstance().deleteTask(task)
                            }

                            // Only a successful read closes the dialog and refreshes the order
                            // list.
                            override fun onsuccess(model: MotherModel<Boolean>) {
                                dismiss()
                                OrderListManager.getInstance().updateOrderList()
                            }

                            override fun onStart() {
                            }

                            override fun onfailure(e: Throwable) {
                                // A failure also closes the dialog but skips the order list
                                // refresh.
                                dismiss()
                                TasksRepository.getInstance().deleteTask(task)
                            }
                        })
            }
        })
    }

    /**
     * A view can have only one parent, so every section gets its own new 0.5dp gray line.
     */
    private fun getSeparateView(): View {
        val separate = View(context)
        separate.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dpToPx(context, 0.5f))
        separate.setBackgroundColor(context.resources.getColor(R.color.gray_e6e6e6))
        return separate
    }

    override fun show() {
        // This gate keeps a dialog with no messages from appearing.
        if (totalCount > 0) {
            super.show()
        }
    }
}
