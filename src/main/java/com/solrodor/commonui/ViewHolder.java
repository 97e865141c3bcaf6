/*
 * Caches findViewById results per parent in a SparseArray stored as the parent's tag; that tag
 * must be unset or such an array, or the cast throws.
 */
package com.solrodor.commonui;

import android.util.SparseArray;
import android.view.View;

public class ViewHolder {
	@SuppressWarnings("unchecked")
	public static <T extends View> T get(View parent, int id) {
		SparseArray<View> holder = (SparseArray<View>) parent.getTag();
		if (holder == null) {
			holder = new SparseArray<View>();
			parent.setTag(holder);
		}

		View item = holder.get(id);
		if (item == null) {
			item = parent.findViewById(id);
			holder.put(id, item);
		}

		return (T) item;
	}
}
