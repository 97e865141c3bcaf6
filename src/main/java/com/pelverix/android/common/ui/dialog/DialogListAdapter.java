/*
 * Binds DialogItemModel rows for a list dialog, showing each value in a text view and choosing
 * which divider lines appear by position.
 */
package com.pelverix.android.common.ui.dialog;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelverix.android.common.ui.BaseGroupAdapter;
import com.pelverix.android.common.ui.R;
import com.pelverix.android.common.ui.ViewHolder;
import com.pelverix.android.common.ui.model.DialogItemModel;

public class DialogListAdapter extends BaseGroupAdapter<DialogItemModel> {

    private boolean hasTitle;

    public DialogListAdapter(Context context, boolean hasTitle) {
        super(context);
        this.hasTitle = hasTitle;
    }

    @Override
    public View initView(int position, View convertView, ViewGroup parent, DialogItemModel model) {

        View vLine = ViewHolder.get(convertView, R.id.v_top_line);
        View vBottomLine = ViewHolder.get(convertView, R.id.v_bottom_line);

        // With a title, row 0 shows both lines, the last row shows neither, and every other row
        // shows only the bottom line. A one-row list with hasTitle takes the first case and shows
        // both.
        if(hasTitle&&position==0){
            vLine.setVisibility(View.VISIBLE);
            vBottomLine.setVisibility(View.VISIBLE);
        } else if(position==getCount()-1){
            vLine.setVisibility(View.GONE);
            vBottomLine.setVisibility(View.GONE);
        }else{
            vLine.setVisibility(View.GONE);
            vBottomLine.setVisibility(View.VISIBLE);
        }

        TextView tvName = (TextView) ViewHolder.get(convertView, R.id.tv_name);
        tvName.setText(model.getValue());

        // Returns the same convertView it filled.
        return convertView;
    }

    @Override
    public int initLayout() {
        return R.layout.item_dialog_list;
    }
}
