package com.pelverix.android.common.ui.wheel.adapters;

import android.content.Context;

/**
 * @Title: 数组适配器
 * @Package com.pelverix.android.common.ui.wheel.adapters
 */
public class ArrayWheelAdapter<T> extends AbstractWheelTextAdapter {

    // items
    private T items[];

    /**
     * Constructor
     * 
     * @param context the current context
     * @param items the items
     */
    public ArrayWheelAdapter(Context context, T items[]) {
        super(context);

        this.items = items;
    }

    /**
     * Constructor
     * 
     * @param context the current context
     * @param items the items
     * @param itemResource the resource ID for a layout file containing a TextView to use when instantiating items views
     * @param itemTextResource the resource ID for a text view in the item layout
     */
    public ArrayWheelAdapter(Context context, T items[], int itemResource, int itemTextResource) {
        // Passes 0 as the text-view resource to the parent, then sets the real text-view ID
        // through setItemTextResource.
        super(context, itemResource, 0);
        setItemTextResource(itemTextResource);
        this.items = items;
    }

    @Override
    public CharSequence getItemText(int index) {
        // Out-of-range indexes return null instead of throwing. A null element inside the range
        // still reaches toString and fails.
        if (index >= 0 && index < items.length) {
            T item = items[index];
            // CharSequence items are returned as they are, so styled text keeps its spans.
            if (item instanceof CharSequence) {
                return (CharSequence) item;
            }
            return item.toString();
        }
        return null;
    }

    @Override
    public int getItemsCount() {
        return items.length;
    }
}
