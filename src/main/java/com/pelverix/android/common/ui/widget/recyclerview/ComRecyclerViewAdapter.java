package com.pelverix.android.common.ui.widget.recyclerview;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * 通用的RecyclerView适配器：按布局id生成条目，子类在convert中绑定数据
 */
public abstract class ComRecyclerViewAdapter<T> extends RecyclerView.Adapter<ComViewHolderKt> {
    protected final Context mContext;
    protected final List<T> mGroup = new ArrayList<T>();
    private final int mLayoutId;

    public ComRecyclerViewAdapter(Context context, int layoutId) {
        this.mContext = context;
        this.mLayoutId = layoutId;
    }

    /**
     * 替换全部数据并刷新
     */
    public void setGroup(List<T> group) {
        // Copies before clearing, so passing the list returned by getGroup keeps its items. Null
        // clears all data.
        List<T> items = group == null ? null : new ArrayList<T>(group);
        mGroup.clear();
        if (items != null) {
            mGroup.addAll(items);
        }
        notifyDataSetChanged();
    }

    public List<T> getGroup() {
        return mGroup;
    }

    @Override
    public ComViewHolderKt onCreateViewHolder(ViewGroup parent, int viewType) {
        // Falls back to the parent's context when none was given.
        Context context = mContext != null ? mContext : parent.getContext();
        return ComViewHolderKt.Companion.getComViewHolder(context, mLayoutId, parent);
    }

    @Override
    public void onBindViewHolder(ComViewHolderKt holder, int position) {
        // The view type is 0 unless a subclass overrides getItemViewType.
        convert(holder, mGroup.get(position), position, getItemViewType(position));
    }

    @Override
    public int getItemCount() {
        return mGroup.size();
    }

    public abstract void convert(ComViewHolderKt viewHolder, T data, int position, int viewType);
}
