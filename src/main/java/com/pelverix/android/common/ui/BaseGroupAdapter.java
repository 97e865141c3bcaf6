/*
 * Backs an Android list adapter with an in-memory list that holds at most mMax non-null items.
 * Every mutator edits mGroup and then calls notifyDataSetChanged so the attached view redraws, and
 * input that would pass the cap is cut short rather than rejected. getView reuses the recycled row
 * when there is one, otherwise inflates the layout id from initLayout, and then hands the row to
 * the subclass's initView to bind the item.
 */
package com.pelverix.android.common.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 通用的适配器基类
 */
public abstract class BaseGroupAdapter<T> extends BaseAdapter {
	protected final Context mContext;
	protected final List<T> mGroup = new ArrayList<T>();
	/**
	 * Upper bound on mGroup's size; the one-argument constructor makes it effectively unlimited,
	 * and a value of zero or less makes setGroup keep nothing.
	 */
	private final int mMax;

	public BaseGroupAdapter(Context context, int max) {
		this.mContext = context;
		this.mMax = max;
	}

	public BaseGroupAdapter(Context context) {
		this(context, Integer.MAX_VALUE);
	}

	/**
	 * 获取最大数量限制
	 * @return
	 */
	public int getMax() {
		return mMax;
	}

	/**
	 * 判断数据是否满了
	 * @return
	 */
	public boolean isFull() {
		// Uses equality, so it reports full only when the size matches the cap exactly.
		return mMax == mGroup.size();
	}

	@Override
	public int getCount() {
		return mGroup.size();
	}

	@Override
	public T getItem(int position) {
		// Out-of-range positions give null instead of throwing, which getView then treats as an
		// empty item.
		if (position < 0 || position >= mGroup.size()) return null;
		return mGroup.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public boolean isEmpty() {
		return mGroup.isEmpty();
	}

	/**
	 * 清空数据
	 */
	public void clear() {
		mGroup.clear();
		notifyDataSetChanged();
	}

	/**
	 * 设置数据 清除原有数据
	 * @param group
	 */
	public void setGroup(List<T> group) {
		mGroup.clear();
		if (group != null && group.size() > 0 && mMax > 0) {
			// Takes at most mMax entries from the front: with mMax 10 and 15 inputs only the first
			// 10 are considered, and nulls among them are skipped, so fewer than 10 may be kept.
			for (T item : group.subList(0, Math.min(group.size(), mMax))) {
				if (item != null) mGroup.add(item);
			}
		}
		notifyDataSetChanged();
	}

	/**
	 * 设置数据 清除原有数据
	 * @param group
	 */
	public void setGroup(T[] group) {
		if (group != null) setGroup(Arrays.asList(group));
		else setGroup(new ArrayList<T>());
	}

	/**
	 * 添加数据 不清除原有数据
	 * @param group
	 */
	public void addGroup(List<T> group) {
		if (group == null || group.size() <= 0 || mMax <= mGroup.size()) return;
		// Takes only as many entries as there are free slots: with mMax 10 and 7 held, at most 3
		// are considered and nulls among them are dropped. The early return above skips the
		// notify.
		for (T item : group.subList(0, Math.min(group.size(), mMax - mGroup.size()))) {
			if (item != null) mGroup.add(item);
		}
		notifyDataSetChanged();
	}

	/**
	 * 添加数据 不清除原有数据
	 * @param group
	 */
	public void addGroup(T[] group) {
		if (group != null) addGroup(Arrays.asList(group));
	}

	/**
	 * 添加数据项 不清除原有数据  有可能刷新
	 * @param item
	 */
	public void addItem(T item) {
		if (item == null || mMax <= mGroup.size()) return;
		mGroup.add(item);
		notifyDataSetChanged();
	}

	/**
	 * 删除数据项
	 * @param index
	 */
	public void removeItem(int index) {
		if (index < 0 || index >= mGroup.size()) return;
		mGroup.remove(index);
		notifyDataSetChanged();
	}

	/**
	 * 替换数据项
	 * @param index 位置
	 * @param item
	 */
	public void replaceItem(int index, T item) {
		if (item == null || index < 0 || index >= mGroup.size()) return;
		mGroup.set(index, item);
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		T item = getItem(position);
		// An item judged empty gets the recycled row back unchanged, possibly null, and initView
		// is not called.
		if (isItemEmpty(item)) return convertView;
		View view = convertView;
		if (view == null) view = View.inflate(mContext, initLayout(), null);
		view = initView(position, view, parent, item);
		return view;
	}

	/**
	 * 判断 元素是否可用
	 * @param item
	 * @return
	 */
	protected boolean isItemEmpty(T item) {
		return item == null;
	}

	/**
	 * 返回布局资源
	 * @return
	 */
	protected abstract int initLayout();

	/**
	 * 初始化数据
	 * @param position
	 * @param convertView
	 * @param parent
	 * @param item
	 * @return
	 */
	protected abstract View initView(int position, View convertView, ViewGroup parent, T item);
}
