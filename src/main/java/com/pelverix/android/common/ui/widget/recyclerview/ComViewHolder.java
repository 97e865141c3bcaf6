package com.pelverix.android.common.ui.widget.recyclerview;

import android.support.v4.util.SparseArrayCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * 通用的ViewHolder：持有条目的根View，按id缓存子View
 */
public class ComViewHolder extends RecyclerView.ViewHolder {
    private final View mConvertView;
    private final SparseArrayCompat<View> mViews = new SparseArrayCompat<>();

    public ComViewHolder(View convertView) {
        super(convertView);
        this.mConvertView = convertView;
    }

    public View getmConvertView() {
        return mConvertView;
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T getView(int viewId) {
        // A missing id is cached as null, which reads as absent, so it is searched again on every
        // call.
        View view = mViews.get(viewId);
        if (view == null) {
            view = mConvertView.findViewById(viewId);
            mViews.put(viewId, view);
        }
        // The cast is unchecked. A wrong type fails at the caller's assignment, not here.
        return (T) view;
    }
}
