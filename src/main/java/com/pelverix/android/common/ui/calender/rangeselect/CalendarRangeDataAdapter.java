/*
 * Shows a month of days in a grid, one square cell per day, each styled by whether it is enabled
 * and where it sits in a selected range. setGroup copies the supplied cells into an internal list
 * and calls notifyDataSetChanged. getView then inflates or reuses an item view, tags its container
 * with the cell, and chooses the background, text colour, click listener and order-count label.
 * Counts come from a static map keyed by cell.getDate(), shared by every adapter instance and
 * replaced through setOrderCountMap.
 */
package com.pelverix.android.common.ui.calender.rangeselect;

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
import com.pelverix.android.common.ui.calender.CalendarHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * Title: CalendarRangeDataAdapter <br/>
 * Description: 日历网格View适配器类<br/>
 * 
 */
public class CalendarRangeDataAdapter extends BaseAdapter implements Serializable
{

    /**
     * Holds the three views found in a newly inflated item, stored as that item's tag, so a
     * recycled convertView skips the findViewById lookups.
     */
    private class ViewHolder
    {
        LinearLayout container;

        TextView textView;

        TextView textViewCount;
    }

    /**
     * 订单数
     */
    private static HashMap<String, String> orderCountMap = null;

    private Context mContext;

    /**
     * Owned copy of the cells: setGroup copies into it, so later edits to the caller's list show
     * only after setGroup is called again.
     */
    private List<CalendarRangeCell> mGroup = new ArrayList<CalendarRangeCell>();

    /**
     * Background used for SINGLE, HEAD, TAIL and IN cells.
     */
    private int mHighLightResid;

    private int mDefaultResid;

    /**
     * Put on the container of enabled cells; the container's tag is the bound CalendarRangeCell,
     * which the listener can read back.
     */
    private View.OnClickListener mOnClickListener;

    public CalendarRangeDataAdapter(Context context)
    {
        mContext = context;
    }

    /**
     * Only stores the ids; cells already drawn keep their old background until getView runs again,
     * for example after setGroup or notifyDataSetChanged.
     */
    public void setHighLightResid(int highLightResid, int defaultResid)
    {
        mHighLightResid = highLightResid;
        mDefaultResid = defaultResid;
    }

    public void setOnItemClickListener(View.OnClickListener clickListener)
    {
        mOnClickListener = clickListener;
    }

    /**
     * Null or empty input leaves the adapter empty, so getCount returns 0 and the grid shows no
     * cells.
     */
    public void setGroup(List<CalendarRangeCell> group)
    {
        mGroup.clear();
        if (group != null && group.size() > 0)
        {
            mGroup.addAll(group);
        }
        notifyDataSetChanged();
    }

    /**
     * Arrays.asList only wraps the array, and setGroup copies its elements, so the adapter keeps
     * no reference to the array itself.
     */
    public void setGroup(CalendarRangeCell[] group)
    {
        if (group != null)
        {
            setGroup(Arrays.asList(group));
        }
        else
        {
            // The cast picks the List overload; a bare null would be ambiguous between the two
            // setGroup methods and would not compile.
            setGroup((List<CalendarRangeCell>)null);
        }
    }

    @Override
    public int getCount()
    {
        return mGroup.size();
    }

    @Override
    public Object getItem(int position)
    {
        // Out-of-range positions return null, which getView treats as nothing to bind.
        if (position < 0 || position >= mGroup.size())
        {
            return null;
        }
        return mGroup.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        // The position doubles as the id, so ids change whenever setGroup reorders or replaces the
        // cells.
        return position;
    }

    /**
     * The count view is made visible for each bound cell; the branches below set its text and
     * hide it when the date has no count.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        ViewHolder holder = null;
        View view = convertView;
        if (convertView == null)
        {
            holder = new ViewHolder();
            view = View.inflate(mContext,R.layout.calendar_grid_item, null);
            holder.container = (LinearLayout)view.findViewById(R.id.ll_item_calendar);
            holder.textView = (TextView)view.findViewById(R.id.calendar_grid_item_tv);
            holder.textViewCount = (TextView)view.findViewById(R.id.calendar_grid_item_tv_count);
            // The cast requires the container's parent in calendar_grid_item to be a FrameLayout;
            // the side is screen width / 7 with integer division, so 1080 px gives 154 px squares.
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)holder.container.getLayoutParams();
            params.height = CommonUiUtil.getScreenWidth(mContext) / 7;
            params.width = CommonUiUtil.getScreenWidth(mContext) / 7;
            // Size is set only when a view is inflated; recycled views keep the size they already
            // have.
            holder.container.setLayoutParams(params);
            view.setTag(holder);
        }
        else
        {
            holder = (ViewHolder)view.getTag();
        }
        // A null cell leaves the view unbound, so a recycled view keeps whatever it showed before.
        CalendarRangeCell cell = (CalendarRangeCell)getItem(position);
        if (cell != null)
        {
            holder.container.setTag(cell);
            holder.textView.setText(cell.day + "");
            holder.textViewCount.setVisibility(View.VISIBLE);
            // Days from other months lose their text and listener here; if such a cell is also
            // enabled, the branches below set a listener and count text on it again.
            if (cell.witchMonth != CalendarHelper.CUR_MONTH)
            {
                holder.textView.setText("");
                holder.textViewCount.setText("");
                holder.container.setOnClickListener(null);
            }
            
            if(cell.isEnable){
                
                // 日历范围显示判断
                if(cell.inRangeType == CalendarRangeCell.InRangeType.SINGLE){
                    
                    holder.container.setBackgroundResource(mHighLightResid);
                    holder.container.setOnClickListener(mOnClickListener);
                    holder.textView.setTextColor(mContext.getResources().getColor(R.color.white));
                    // A non-empty value other than "0" is shown with the suffix, so "3" becomes
                    // "3单"; "0" shows "0单"; a null map or a missing or empty value hides the
                    // label. The inner isEmpty check repeats the outer one and never changes the
                    // result.
                    if(orderCountMap != null && !TextUtils.isEmpty(orderCountMap.get(cell.getDate()))){
                        if(!"0".equals(orderCountMap.get(cell.getDate()))&&!TextUtils.isEmpty(orderCountMap.get(cell.getDate()))){
                            holder.textViewCount.setText(orderCountMap.get(cell.getDate())+"单");
                        }else{
                            holder.textViewCount.setText("0单");
                        }
                       
                    }else{
                        holder.textViewCount.setVisibility(View.GONE);
                    }
                    holder.textViewCount.setTextColor(mContext.getResources().getColor(R.color.white));
                }else if(cell.inRangeType == CalendarRangeCell.InRangeType.HEAD){
                    
                    // Same styling and count rules as SINGLE; only the range type differs.
                    holder.container.setBackgroundResource(mHighLightResid);
                    holder.container.setOnClickListener(mOnClickListener);
                    holder.textView.setTextColor(mContext.getResources().getColor(R.color.white));
                    if(orderCountMap != null && !TextUtils.isEmpty(orderCountMap.get(cell.getDate()))){
                        if(!"0".equals(orderCountMap.get(cell.getDate()))&&!TextUtils.isEmpty(orderCountMap.get(cell.getDate()))){
                            holder.textViewCount.setText(orderCountMap.get(cell.getDate())+"单");
                        }else{
                            holder.textViewCount.setText("0单");
                        }
                       
                    }else{
                        holder.textViewCount.setVisibility(View.GONE);
                        
                    }
                    holder.textViewCount.setTextColor(mContext.getResources().getColor(R.color.white));
                }else if(cell.inRangeType == CalendarRangeCell.InRangeType.TAIL){
                    
                    // Same styling and count rules as SINGLE.
                    holder.container.setBackgroundResource(mHighLightResid);
                    holder.container.setOnClickListener(mOnClickListener);
                    holder.textView.setTextColor(mContext.getResources().getColor(R.color.white));
                    if(orderCountMap != null && !TextUtils.isEmpty(orderCountMap.get(cell.getDate()))){
                        if(!"0".equals(orderCountMap.get(cell.getDate()))&&!TextUtils.isEmpty(orderCountMap.get(cell.getDate()))){
                            holder.textViewCount.setText(orderCountMap.get(cell.getDate())+"单");
                        }else{
                            holder.textViewCount.setText("0单");
                        }
                       
                    }else{
                        holder.textViewCount.setVisibility(View.GONE);
                    }
                    holder.textViewCount.setTextColor(mContext.getResources().getColor(R.color.white));
                }else if(cell.inRangeType == CalendarRangeCell.InRangeType.IN){
                    
                    // Same styling and count rules as SINGLE, for days strictly inside the range.
                    holder.container.setBackgroundResource(mHighLightResid);
                    holder.container.setOnClickListener(mOnClickListener);
                    holder.textView.setTextColor(mContext.getResources().getColor(R.color.white));
                    
                    if(orderCountMap != null && !TextUtils.isEmpty(orderCountMap.get(cell.getDate()))){
                        if(!"0".equals(orderCountMap.get(cell.getDate()))&&!TextUtils.isEmpty(orderCountMap.get(cell.getDate()))){
                            holder.textViewCount.setText(orderCountMap.get(cell.getDate())+"单");
                        }else{
                            holder.textViewCount.setText("0单");
                        }
                       
                    }else{
                        holder.textViewCount.setVisibility(View.GONE);
                    }
                    holder.textViewCount.setTextColor(mContext.getResources().getColor(R.color.white));
                }else if(cell.inRangeType == CalendarRangeCell.InRangeType.NOT){
                    holder.container.setBackgroundColor(mContext.getResources().getColor(R.color.white));
                    holder.container.setOnClickListener(mOnClickListener);
                    // This selector replaces the white colour set just before it as the container
                    // background.
                    holder.container.setBackgroundResource(R.drawable.calendar_grid_item_normal_selector);
                    holder.textView.setTextColor(Color.parseColor("#333333"));
                    if(orderCountMap != null && !TextUtils.isEmpty(orderCountMap.get(cell.getDate()))){
                        // Outside a range, a non-zero count is red and a "0" count is gray,
                        // instead of the white used on highlighted cells.
                        if(!"0".equals(orderCountMap.get(cell.getDate()))&&!TextUtils.isEmpty(orderCountMap.get(cell.getDate()))){
                            holder.textViewCount.setText(orderCountMap.get(cell.getDate())+"单");
                            holder.textViewCount.setTextColor(mContext.getResources().getColor(R.color.red));
                        }else{
                            holder.textViewCount.setText("0单");
                            holder.textViewCount.setTextColor(mContext.getResources().getColor(R.color.gray));
                        }
                    }else{
                        holder.textViewCount.setVisibility(View.GONE);
                    }
                }
            }else{
                // Disabled days get no listener, so taps on them do nothing. The count text is
                // cleared, but the label stays visible.
                holder.container.setBackgroundResource(R.color.white);
                holder.textView.setTextColor(Color.parseColor("#d9d9d9"));
                holder.container.setOnClickListener(null);
                holder.textViewCount.setText("");
            }
        }
        return view;
    }

    //只显示Count的集合
    public static void setOrderCountMap(HashMap<String, String> orderCountMap2) {
        // Stores only the reference and does not call notifyDataSetChanged, so new counts appear
        // when cells are next bound.
        orderCountMap = orderCountMap2;
        
    }
    
}
