package com.evrario.kfc.knight.widget.pickerview.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Abstract wheel adapter that shows its items as text
 * 
 */
public abstract class AbstractWheelTextAdapter extends AbstractWheelAdapter {

    /** The default text color */
    private static final int DEFAULT_TEXT_COLOR = 0xFF101010;
    /** The default text size */
    private static final int DEFAULT_TEXT_SIZE = 24;
    /** Text view resource. Used as a default view for adapter. */
    private static final int TEXT_VIEW_ITEM_RESOURCE = -1;
    /** No resource constant. */
    private static final int NO_RESOURCE = 0;
    /** The text color used to draw items */
    private int textColor = DEFAULT_TEXT_COLOR;
    /** The text size used to draw items */
    private int textSize = DEFAULT_TEXT_SIZE;
    /** The context */
    protected Context context;
    /**
     * Item View Resource.
     * 使用自己设定的布局做一些Item的UI修改。
     */
    private int itemResourceId;
    private int itemTextResourceId;
    private int unSelectedColor;
    private int selectedColor;

    private int currentIndex;
    /** Empty items resource. */
    private int emptyItemResourceId;
    /** Cache of textViews */
    private ArrayList<View> textViewList = new ArrayList<>();

    /**
     * Constructor
     * 
     * @param context
     *            the current context
     */
    protected AbstractWheelTextAdapter(Context context, int itemResourceId, int itemTextResourceId,
            int currentIndex, int selectedColor, int unSelectedColor) {
        this.context = context;
        this.itemResourceId = itemResourceId;
        this.itemTextResourceId = itemTextResourceId;
        this.selectedColor = selectedColor;
        this.unSelectedColor = unSelectedColor;
        this.currentIndex = currentIndex;
    }

    /**
     * get text color
     * 
     * @return the text color
     */
    public int getTextColor() {
        return textColor;
    }

    /**
     * set text color
     * 
     * @param textColor
     *            the text color to set
     */
    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    /**
     * get text size
     * 
     * @return the text size
     */
    public int getTextSize() {
        return textSize;
    }

    /**
     * set text size
     * 
     * @param textSize
     *            the text size to set
     */
    public void setTextSize(int textSize) {
        this.textSize = textSize;
    }

    @Override
    public View getItem(int index, View cachedView, ViewGroup parent) {
        // Indices outside 0 to getItemsCount()-1 get no view at all; the caller receives null.
        if (index >= 0 && index < getItemsCount()) {
            if (cachedView == null) {
                // A null cachedView is replaced by a fresh view from itemResourceId, which is null
                // when that id is NO_RESOURCE (0).
                cachedView = getView(itemResourceId);
            }
            TextView textView = getTextView(cachedView, itemTextResourceId);
            // Every TextView handed out is remembered once, so updateCurrentItemStyle can restyle
            // views that are still on screen; the list only grows.
            if(!textViewList.contains(textView)){
                textViewList.add(textView);
            }
            if (textView != null) {
                CharSequence text = getItemText(index);
                // Concatenating with "" turns a null item text into the literal "null" rather than
                // failing.
                textView.setText(""+text);
                // The selected style is only chosen by comparing with the currentIndex given at
                // construction; later moves are restyled by updateCurrentItemStyle.
                if(index == currentIndex){
                    setSelectedTextViewStyle(textView);
                }else{
                    setUnSelectedTextViewStyle(textView);
                }
                // Only the built-in TextView (-1) gets the default colour, size and font, and this
                // runs after the selection style, so its textColor replaces the selected or
                // unselected colour.
                if (itemResourceId == TEXT_VIEW_ITEM_RESOURCE) {
                    configureTextView(textView);
                }
            }
            return cachedView;
        }
        return null;
    }

    /**
     * Restyles cached views by matching their text, not their index, so every item whose text
     * equals currentText is shown as selected; a null currentText throws.
     */
    public void updateCurrentItemStyle(String currentText){
        int size = textViewList.size();
        for(int i = 0;i<size;i++){
            TextView textView = (TextView) textViewList.get(i);
            if(currentText.equals(textView.getText().toString())){
                setSelectedTextViewStyle(textView);
            }else{
                setUnSelectedTextViewStyle(textView);
            }
        }
    }

    /**
     * Returns text for specified item
     * 
     * @param index
     *            the item index
     * @return the text of specified items
     */
    protected abstract CharSequence getItemText(int index);

    @Override
    public View getEmptyItem(View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = getView(emptyItemResourceId);
        }
        // Empty items are styled only when the built-in TextView is used; with the default
        // emptyItemResourceId of 0 this returns null for a null convertView.
        if (emptyItemResourceId == TEXT_VIEW_ITEM_RESOURCE && convertView instanceof TextView) {
            configureTextView((TextView)convertView);
        }

        return convertView;
    }

    /**
     * Configures text view. Is called for the TEXT_VIEW_ITEM_RESOURCE views.
     * 
     * @param view
     *            the text view to be configured
     */
    private void configureTextView(TextView view) {
        view.setTextColor(textColor);
        view.setGravity(Gravity.CENTER);
        // setTextSize(int) is in scaled pixels, so the default of 24 follows the user's font
        // scale.
        view.setTextSize(textSize);
        view.setLines(1);
        view.setTypeface(Typeface.SANS_SERIF,Typeface.BOLD);
    }

    /**
     * Loads a text view from view
     * 
     * @param view
     *            the text view or layout containing it
     * @param textResource
     *            the text resource Id in layout
     * @return the loaded text view
     */
    private TextView getTextView(View view, int textResource) {
        TextView text = null;
        try {
            // With no text id the item view itself must be the TextView; with an id the TextView
            // is looked up inside it and may be null if absent.
            if (textResource == NO_RESOURCE && view instanceof TextView) {
                text = (TextView) view;
            } else if (textResource != NO_RESOURCE) {
                text = (TextView) view.findViewById(textResource);
            }
        } catch (ClassCastException e) {
            Log.e("AbstractWheelAdapter", "You must supply a resource ID for a TextView");
            throw new IllegalStateException("AbstractWheelAdapter requires the resource ID to be a TextView", e);
        }
        return text;
    }

    /**
     * Loads view from resources
     * 
     * @param resource
     *            the resource Id
     * @return the loaded view or null if resource is not set
     */
    private View getView(int resource) {
        switch (resource) {
            case NO_RESOURCE:
                return null;
            case TEXT_VIEW_ITEM_RESOURCE:
                // The -1 marker needs no layout file, so a plain TextView is built in code.
                return new TextView(context); //默认使用TextView
            default:
                // Inflated without a parent, so layout params from the root of the item layout are
                // not applied.
                return LayoutInflater.from(context).inflate(resource, null);
        }
    }

    private void setSelectedTextViewStyle(TextView textview){
        textview.getPaint().setFakeBoldText(true);
        // selectedColor and unSelectedColor are colour resource ids, not ARGB values, since they
        // are resolved through Resources.
        textview.setTextColor(context.getResources().getColor(selectedColor));
    }

    private void setUnSelectedTextViewStyle(TextView textview){
        textview.getPaint().setFakeBoldText(false);
        textview.setTextColor(context.getResources().getColor(unSelectedColor));
    }

}
