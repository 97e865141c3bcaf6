/*
 * Holds a capped list of non-null items behind an Android list adapter and turns each item into a
 * row view. Every mutator edits mGroup and then calls notifyDataSetChanged so the list redraws,
 * and none lets mGroup grow past mMax. Subclasses supply the row layout through initLayout and
 * bind data in initView, which getView calls after inflating a row.
 */
package com.solrodor.commonui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public abstract class BaseGroupAdapter<T> extends BaseAdapter {
    
    protected final List<T> mGroup = new ArrayList<T>();

    protected final Context mContext;

    /**
     * Capacity limit, defaulting to Integer.MAX_VALUE; a value of zero or less makes every add and
     * set keep nothing.
     */
    private final int mMax;

    public BaseGroupAdapter(Context context) {
        this(context, Integer.MAX_VALUE);
    }

    public BaseGroupAdapter(Context context, int max) {
        mContext = context;
        mMax = max;
    }

    public void addGroup(List<T> list) {
        if (list != null && list.size() > 0 && mMax > mGroup.size()) {
            // The slice is cut before nulls are dropped, so nulls inside it use up room: with mMax
            // 5, three items held and a list of [a, null, b], only a is added.
            List<T> subs = list.subList(0, Math.min(list.size(),
                    mMax - mGroup.size()));
            for (T t : subs)
                if (t != null)
                    mGroup.add(t);
            // Fires even when every item in the slice was null and nothing changed.
            notifyDataSetChanged();
        }
    }

    public void addGroup(T[] items) {
        if (items != null)
            addGroup(Arrays.asList(items));
    }

    public void addItem(T t) {
        if (t != null && mMax > mGroup.size()) {
            mGroup.add(t);
            notifyDataSetChanged();
        }
    }

    public void clear() {
        mGroup.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mGroup.size();
    }

    @Override
    public T getItem(int position) {
        // Out-of-range positions give null, which getView then treats as an empty item.
        return position >= 0 && position < mGroup.size() ? mGroup.get(position)
                : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public int getMax() {
        return mMax;
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A null item, or any item a subclass's isItemEmpty rejects, returns convertView
        // untouched, which may itself be null.
        T t = getItem(position);
        if (isItemEmpty(t))
            return convertView;
        if (convertView == null) {
            // Inflated without a parent and only when nothing is recycled, so initView must reset
            // every field of a reused view.
            convertView = View.inflate(mContext, initLayout(), null);
        }
        return initView(position, convertView, parent, t);
    }

    protected abstract int initLayout();
    
    protected abstract View initView(int position, View convertView,
            ViewGroup parent, T item);

    @Override
    public boolean isEmpty() {
        return mGroup.isEmpty();
    }

    public boolean isFull() {
        return mMax == mGroup.size();
    }

    protected boolean isItemEmpty(T t) {
        return t == null;
    }

    public void removeItem(int position) {
        if (position >= 0 && position < mGroup.size()) {
            mGroup.remove(position);
            notifyDataSetChanged();
        }
    }

    public void replaceItem(int index, T t) {
        if (t != null && index >= 0 && index < mGroup.size()) {
            mGroup.set(index, t);
            notifyDataSetChanged();
        }
    }

    public void setGroup(List<T> list) {
        mGroup.clear();
        if (list != null && list.size() > 0 && mMax > 0) {
            List<T> subs = list.subList(0, Math.min(list.size(), mMax));
            for (T t : subs)
                if (t != null)
                    mGroup.add(t);
        }
        notifyDataSetChanged();
    }

    public void setGroup(T[] items) {
        setGroup(items != null ? Arrays.asList(items) : new ArrayList<T>());
    }

}
