/*
 * Lays out one set-meal dish: its name and count on a title row and, when it has sub-items, a
 * collapsible list of their names and counts. The constructors inflate view_food_package and cache
 * its child views. initWithModel then fills them, rebuilding the sub-item list on every call.
 * Tapping the title row flips the detail section between shown and hidden and swaps the arrow icon
 * to match.
 */
package com.evrario.kfc.knight.orderdetail.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.evrario.kfc.knight.R
import com.evrario.kfc.knight.ResourceIds.ViewIds
import com.evrario.kfc.knight.model.Dish

/**
 * explain：套餐菜品布局
 */
class FoodPackageView : LinearLayout {

    private lateinit var mLlFoodTitle: LinearLayout

    private lateinit var mTvFoodName: TextView

    private lateinit var mTvFoodNumber: TextView

    private lateinit var mLlFoodDetail: LinearLayout

    private lateinit var mLlFoodListContainer: LinearLayout

    private lateinit var mIvExpand: ImageView

    constructor(context: Context) : super(context) {
        initView(context)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        initView(context)
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initView(context)
    }

    /**
     * 初始化控件
     */
    private fun initView(context: Context) {
        inflate(context, R.layout.view_food_package, this)
        mLlFoodTitle = findViewById(R.id.ll_food_title)
        mTvFoodName = findViewById(R.id.tv_food_name)
        mTvFoodNumber = findViewById(R.id.tv_food_number)
        mLlFoodDetail = findViewById(R.id.ll_food_detail)
        mLlFoodListContainer = findViewById(R.id.ll_food_package_list)
        mIvExpand = findViewById(R.id.iv_expand)
    }

    /**
     * 初始化赋值
     */
    fun initWithModel(model: Dish) {
        mTvFoodName.text = model.productName
        // For example, productNum 2 shows as "x2".
        mTvFoodNumber.text = "x${model.productNum}"
        // Clearing first keeps repeated calls on the same view from stacking duplicate sub-item
        // rows.
        mLlFoodListContainer.removeAllViews()
        if (model.itemDetail != null && model.itemDetail!!.isNotEmpty()) {
            mLlFoodDetail.visibility = View.VISIBLE
            findViewById<ImageView>(ViewIds.iv_expand).visibility = View.VISIBLE
            // The when handles only VISIBLE and GONE, the two states this code sets on the detail
            // section.
            mLlFoodTitle.setOnClickListener {
                when (mLlFoodDetail.visibility) {
                    View.VISIBLE -> {
                        mLlFoodDetail.visibility = View.GONE
                        findViewById<ImageView>(ViewIds.iv_expand).setImageResource(R.drawable.icon_list_arrow_down_xxhdpi)
                    }
                    View.GONE -> {
                        mLlFoodDetail.visibility = View.VISIBLE
                        findViewById<ImageView>(ViewIds.iv_expand).setImageResource(R.drawable.icon_list_arrow_up_xxhdpi)
                    }
                }
            }
            // The section starts collapsed, overriding the VISIBLE set above, so the list opens
            // only on a tap.
            mLlFoodDetail.visibility = View.GONE
            for (item in model.itemDetail!!) {
                // Each row is inflated with a null parent and then attached through addView below.
                val childItem = inflate(context, R.layout.view_food_item, null)
                val tvName: TextView = childItem.findViewById(R.id.tv_item_name)
                val tvNumber: TextView = childItem.findViewById(R.id.tv_item_number)
                tvName.text = item.productName
                tvNumber.text = "x${item.productNum}"
                mLlFoodListContainer.addView(childItem)
            }
        } else {
            mLlFoodDetail.visibility = View.GONE
            // INVISIBLE rather than GONE keeps the arrow's space, so the title row is laid out as
            // for dishes with sub-items.
            findViewById<ImageView>(ViewIds.iv_expand).visibility = View.INVISIBLE
        }
    }

}
