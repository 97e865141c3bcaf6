/*
 * Binds one month's CalendarCell list to a GridView. Each cell shows its day number and an order
 * count read from a map that is static and so shared by every instance, keyed by cell.getDate().
 * Backgrounds, text colours and clickability follow the cell's witchMonth, isEnable and isSelected
 * flags. Clicks reach whatever listener the owning page set, which reads the cell back from the
 * container's tag.
 */
package com.pelverix.android.common.ui.calender;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelverix.android.common.ui.CommonUiUtil;
import com.pelverix.android.common.ui.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class CalendarDataAdapter extends BaseAdapter implements Serializable {
    private List<CalendarCell> mGroup;
    private View.OnClickListener mOnClickListener;
    private int mHighLightResid;
    private int mDefaultResid;

    private Context mContext;
    /**
     * Static, so one map feeds the counts of every adapter instance; a date missing from it or
     * mapped to an empty string hides the count view.
     */
    private static HashMap<String, String> orderCountMap;

    public CalendarDataAdapter(Context context) {
        mGroup = new ArrayList<CalendarCell>();
        this.mContext = context;
    }

    public void setHighLightResid(int highLightResid, int defaultResid) {
        mHighLightResid = highLightResid;
        mDefaultResid = defaultResid;
    }

    public void setOnItemClickListener(View.OnClickListener l) {
        mOnClickListener = l;
    }

    /**
     * Copies the elements into this adapter's own list, so later changes to the caller's list do
     * not show until setGroup runs again; null or empty input clears the grid.
     */
    public void setGroup(List<CalendarCell> group) {
        mGroup.clear();
        if (group != null && group.size() > 0) {
            mGroup.addAll(group);
        }
        notifyDataSetChanged();
    }

    public void setGroup(CalendarCell[] groups) {
        if (groups != null) {
            setGroup(Arrays.asList(groups));
        } else {
            // The cast picks the List overload, so a null array clears the grid as well.
            setGroup((List<CalendarCell>) null);
        }
    }

    @Override
    public int getCount() {
        return this.mGroup.size();
    }

    @Override
    public Object getItem(int position) {
        // Out-of-range positions give null, and getView then returns the view without rebinding
        // it.
        if (position >= 0 && position < mGroup.size()) {
            return mGroup.get(position);
        } else {
            return null;
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Inflates once per recycled view and fixes the cell container to 45dp square.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(mContext, R.layout.calendar_grid_item, null);
            holder.container = (LinearLayout) convertView
                    .findViewById(R.id.ll_item_calendar);
            holder.textView = (TextView) convertView
                    .findViewById(R.id.calendar_grid_item_tv);
            holder.textViewCount = (TextView) convertView
                .findViewById(R.id.calendar_grid_item_tv_count);
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) holder.container.getLayoutParams();
            params.height = CommonUiUtil.dp2px(mContext, 45f);
            params.width = CommonUiUtil.dp2px(mContext, 45f);
            holder.container.setLayoutParams(params);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
            // 避免viewHolder频繁访问findViewById，节省资源
            // 1: 自定义一个“容器”ViewHolder
            // 2: 将findViewById的对象放到该ViewHolder中
            // 3: 保存ViewHolder对象，并放到父类的tag数据类型中
            // 4: 当convertView变量不为null时，通过getTag方法来取ViewHolder，这样就不需要重新全部做findViewById操作
        }
        CalendarCell cell = (CalendarCell) getItem(position);
        if (cell != null) {
            // The page's click listener reads this tag back to find which cell was tapped.
            holder.container.setTag(cell);
            // Recycled views may have had the count hidden by an earlier cell, so each bind shows
            // it again first.
            holder.textViewCount.setVisibility(View.VISIBLE);
            holder.textView.setText("" + cell.day);
            // Padding days show no text and take no clicks; their isEnable is false, so they also
            // take the disabled styling below.
            if(cell.witchMonth!=CalendarHelper.CUR_MONTH){
                holder.textView.setText("");
                holder.textViewCount.setText("");
                holder.container.setOnClickListener(null);
            }

            //不可选判断
            if(cell.isEnable){
                //可选
                //是否选中
                if(cell.isSelected){
                    // The highlight resource comes from setHighLightResid; unset, it is 0.
                    holder.container.setBackgroundResource(mHighLightResid);
                    holder.textView.setTextColor(mContext.getResources().getColor(R.color.white));
                    // The count view is hidden for dates without a count and made visible again
                    // above for each bound cell.
                    if (orderCountMap != null && !TextUtils.isEmpty(orderCountMap.get(cell.getDate()))) {
                        if ("0".equals(orderCountMap.get(cell.getDate())) || TextUtils.isEmpty(orderCountMap.get(cell.getDate()))) {
                            holder.textViewCount.setText("0单");
                        } else {
                            holder.textViewCount.setText(orderCountMap.get(cell.getDate())+"单");
                        }
                    } else {
                        holder.textViewCount.setVisibility(View.GONE);
                    }
                    holder.container.setOnClickListener(mOnClickListener);
                    holder.textViewCount.setTextColor(mContext.getResources().getColor(R.color.white));
                }else{
                    holder.container.setBackgroundColor(mContext.getResources().getColor(R.color.white));
                    holder.textView.setTextColor(Color.parseColor("#333333"));
                    //设置点击事件
                    holder.container.setOnClickListener(mOnClickListener);

                    if (orderCountMap != null && !TextUtils.isEmpty(orderCountMap.get(cell.getDate()))) {
                        if ("0".equals(orderCountMap.get(cell.getDate())) || TextUtils.isEmpty(orderCountMap.get(cell.getDate()))) {
                            holder.textViewCount.setText("0单");
                            holder.textViewCount.setTextColor(mContext.getResources().getColor(R.color.gray));
                        } else {
                            holder.textViewCount.setText(orderCountMap.get(cell.getDate())+"单");
                            holder.textViewCount.setTextColor(mContext.getResources().getColor(R.color.red));
                        }
                    } else {
                        holder.textViewCount.setVisibility(View.GONE);
                    }
                    // Set after the plain white colour, so the selector drawable is the background
                    // that stays.
                    holder.container.setBackgroundResource(R.drawable.calendar_grid_item_normal_selector);
                }
            }else{
                //不可选状态
                holder.container.setBackgroundResource(R.color.white);
                holder.textView.setTextColor(Color.parseColor("#d9d9d9"));
                holder.container.setOnClickListener(null);
                holder.textViewCount.setText("");
            }
        }
        return convertView;
    }

    private class ViewHolder {
        LinearLayout container;
        TextView textView;
        TextView textViewCount;
    }

    /**
     * Does not notify any adapter, so grids show new counts only when their cells are bound again.
     */
    public static void setOrderCountMap(HashMap<String, String> orderCountMap) {
        CalendarDataAdapter.orderCountMap = orderCountMap;
    }
}
