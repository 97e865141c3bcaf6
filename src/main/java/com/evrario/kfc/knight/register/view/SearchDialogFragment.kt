/*
 * A bottom pop-up that lists named items, narrows them as the user types, and hands the chosen
 * item's model to a callback. newInstance stores the full data, title, flag and callback in
 * fields. onViewCreated then binds the title and the list adapter before wiring the close button
 * and search box. The adapter always reads the displayed list, while dataList keeps the full
 * source, so each search or initial fill replaces list and then calls refreshData.
 */
package com.evrario.kfc.knight.register.view

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.evrario.kfc.knight.R
import com.evrario.kfc.knight.ResourceIds
import com.evrario.kfc.knight.util.PhoneUtils
import com.evrario.kfc.knight.widget.BaseBtmPopFragment
import com.pelverix.android.common.ui.recyclerview.RecyclerViewDelegate
import com.pelverix.android.common.ui.recyclerview.YMRecyclerView

class SearchDialogFragment<T> : BaseBtmPopFragment() {
    /**
     * Items currently shown. The adapter reads its size and entries from this list, so it must be
     * replaced before each refreshData.
     */
    private var list: List<SearchDialogModel<T>> = ArrayList()
    private var dataList: List<SearchDialogModel<T>> = ArrayList()
    /**
     * When false, the list starts empty and goes empty again whenever the query is cleared. When
     * true, the full data shows in both cases.
     */
    private var dataVisible: Boolean = false
    private var title: String = ""
    override fun onCreateContentView(inflater: LayoutInflater, container: ViewGroup, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_supplier_dialog, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
        initAction()
    }

    private fun initView() {
        view!!.findViewById<TextView>(ResourceIds.ViewIds.titleTv).text = title
        view!!.findViewById<YMRecyclerView>(ResourceIds.ViewIds.searchRv)
            .canLoadMore = false
        view!!.findViewById<YMRecyclerView>(ResourceIds.ViewIds.searchRv).canRefresh = false
        view!!.findViewById<YMRecyclerView>(ResourceIds.ViewIds.searchRv).emptyLayoutId = R.layout.view_help_center_empty
        view!!.findViewById<YMRecyclerView>(ResourceIds.ViewIds.searchRv)
            .delegate(object : RecyclerViewDelegate<TextView> {
                override fun itemCount(): Int {
                    return list.size
                }

                override fun itemView(viewType: Int, parent: ViewGroup): TextView {
                    return TextView(context).apply {
                        layoutParams = ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT
                        )
                        textSize = 14f
                        setTextColor(this@SearchDialogFragment.resources.getColor(R.color.color_333333))
                        // Adds ten dp of top and bottom padding, converted to pixels for the
                        // current device.
                        setPadding(0, PhoneUtils.dpToPx(this@SearchDialogFragment.context!!, 10f), 0, PhoneUtils.dpToPx(this@SearchDialogFragment.context!!, 10f))
                    }
                }

                override fun update(itemView: TextView, position: Int) {
                    itemView.text = list[position].name
                }

                // The dialog is dismissed first, and then the callback receives the model of the
                // tapped row.
                override fun itemClicked(position: Int) {
                    dismiss()
                    selectCallback?.invoke(list[position].model)
                }
            })
        // This runs after the delegate is set, so the refresh has an adapter source to read from.
        if (dataVisible) {
            list = dataList
            view!!.findViewById<YMRecyclerView>(ResourceIds.ViewIds.searchRv).refreshData()
        }
    }

    private fun initAction() {
        view!!.findViewById<ImageView>(ResourceIds.ViewIds.closeIv).setOnClickListener {
            dismiss()
        }

        view!!.findViewById<EditText>(ResourceIds.ViewIds.searchEt)
            .addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(s: Editable?) {
                    // Matching is a case-sensitive substring test on name. For example, with names
                    // Apple and Pear, typing pp leaves only Apple. An empty query with dataVisible
                    // true matches every item whose name is not null, because any string contains
                    // the empty one. Items with a null name never match.
                    list =
                        if (s.isNullOrEmpty() && !dataVisible) ArrayList() else dataList.filter {
                            it.name?.contains(s ?: "") == true
                        }
                    view!!.findViewById<YMRecyclerView>(ResourceIds.ViewIds.searchRv).refreshData()
                }

                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            })
    }

    companion object {
        /**
         * Fields are assigned directly inside apply because the companion can reach private
         * members. dataVisible defaults to false and block defaults to null.
         */
        fun <T> newInstance(list: List<SearchDialogFragment.SearchDialogModel<T>>, title: String, dataVisible: Boolean = false, block: ((model: T) -> Unit)? = null): SearchDialogFragment<T> {
            return SearchDialogFragment<T>().apply {
                this.dataList = list
                this.dataVisible = dataVisible
                this.selectCallback = block
                this.title = title
            }
        }
    }

    private var selectCallback: (((model: T) -> Unit))? = null

    data class SearchDialogModel<T>(
        val name: String?,
        val model: T
    )
}
