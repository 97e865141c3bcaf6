package com.evrario.kfc.knight.home

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import com.pelverix.android.common.ui.widget.recyclerview.ComViewHolder

/**
 * RecyclerView adapter whose rows are views of the same class as the given one: the given view is
 * the first row, and each further row is a new instance of its class, built from the context. The
 * subclass binds each row in convert.
 */
abstract class ComRecyclerViewAdapter<T>(private val context: Context, private var itemView: View?) : RecyclerView.Adapter<ComViewHolder>() {

    /**
     * Read before itemView is cleared in onCreateViewHolder. A null view at construction fails
     * here with an NPE.
     */
    private val itemClass: Class<out View> = itemView!!.javaClass
    protected val mGroup = ArrayList<T>()

    /**
     * Replaces all rows with the given list and redraws.
     */
    fun setGroup(group: List<T>?) {
        // Copied before clear, so passing getGroup() itself keeps its items instead of clearing
        // them. A null group leaves the list empty.
        val items = if (group == null) null else ArrayList(group)
        mGroup.clear()
        items?.let { mGroup.addAll(it) }
        notifyDataSetChanged()
    }

    fun getGroup(): List<T> = mGroup

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ComViewHolder {
        // Only the first holder gets the given view. Later ones need a public constructor taking
        // just a Context, else getConstructor throws.
        val view = itemView ?: itemClass.getConstructor(Context::class.java).newInstance(context)
        // A view can have only one parent, so the given view is handed out once.
        itemView = null
        view.layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        return ComViewHolder(view)
    }

    override fun onBindViewHolder(holder: ComViewHolder, position: Int) {
        convert(holder, mGroup[position], getItemViewType(position), position)
    }

    override fun getItemCount(): Int = mGroup.size

    abstract fun convert(viewHolder: ComViewHolder, data: T, itemType: Int, pos: Int)
}
