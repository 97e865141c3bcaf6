/*
 * Base class for the sections of the order detail page. Every constructor stores the context and
 * calls initLayout before returning. setOrderInter either just stores the page callback, or also
 * stores the model and refreshes the view with it straight away.
 */
package com.evrario.kfc.knight.orderdetail.view

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import com.evrario.kfc.knight.model.OrderModel
import com.evrario.kfc.knight.orderdetail.OrderItemInterface
import com.evrario.kfc.knight.orderdetail.OrderPageInterface

abstract class OrderItemView : LinearLayout, OrderItemInterface {
    constructor(context: Context) : super(context) {
        init(context)
    }

    constructor(context: Context, attributeSet: AttributeSet) : super(context, attributeSet) {
        init(context)
    }

    constructor(context: Context, attributeSet: AttributeSet, defStyle: Int) : super(context, attributeSet, defStyle) {
        init(context)
    }

    protected var mOrderPageInter: OrderPageInterface? = null
    protected var mModel: OrderModel? = null
    protected lateinit var mContext: Context
    /**
     * This runs inside the constructor, before the subclass's property initializers run. An
     * initLayout implementation must therefore not rely on subclass fields that are set where they
     * are declared.
     */
    private fun init(context: Context) {
        mContext = context
        initLayout()
    }

    override fun setOrderInter(inter: OrderPageInterface): OrderItemInterface {
        mOrderPageInter = inter
        return this
    }

    /**
     * The model is stored before refresh is called, and this is returned so that calls can be
     * chained.
     */
    override fun setOrderInter(inter: OrderPageInterface, orderModel: OrderModel): OrderItemInterface {
        mOrderPageInter = inter
        mModel = orderModel
        refresh(orderModel)
        return this
    }

    abstract fun initLayout()
}
