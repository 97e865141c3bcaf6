/*
 * Binds DialogItemModel entries into list rows. Each row shows the item's value and two divider
 * views, whose visibility depends on the row's position and on whether the first row acts as a
 * title.
 */
package com.solrodor.commonui.dialog;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solrodor.commonui.BaseGroupAdapter;
import com.solrodor.commonui.R;
import com.solrodor.commonui.ViewHolder;
import com.solrodor.commonui.model.DialogItemModel;

public class DialogListAdapter extends BaseGroupAdapter<DialogItemModel>{
    private boolean hasTitle;
    
    public DialogListAdapter(Context paramContext, boolean paramBoolean){
        super(paramContext);
        this.hasTitle = paramBoolean;
    }
    
    @Override
    public int initLayout(){
        return R.layout.item_dialog_list;
    }
    
    @Override
    public View initView(int paramInt, View paramView, ViewGroup paramViewGroup, DialogItemModel paramDialogItemModel){
        View vTopLine = ViewHolder.get(paramView, R.id.v_top_line);
        View vBottomLine = ViewHolder.get(paramView, R.id.v_bottom_line);
        
        // With a title, row 0 shows both lines, the last row shows none, and the other rows show
        // only the bottom line. Example with a title and 3 rows: row 0 shows both, row 1 the
        // bottom line, row 2 none. A single row with a title still takes the first branch.
        if (hasTitle && paramInt == 0){
            vTopLine.setVisibility(View.VISIBLE);
            vBottomLine.setVisibility(View.VISIBLE);
        } else if (paramInt == getCount() - 1){
            vTopLine.setVisibility(View.GONE);
            vBottomLine.setVisibility(View.GONE);
        } else{
            vTopLine.setVisibility(View.GONE);
            vBottomLine.setVisibility(View.VISIBLE);
        }
        
        TextView textView = (TextView)ViewHolder.get(paramView, R.id.tv_name);
        textView.setText(paramDialogItemModel.getValue());
        return paramView;
    }
}
