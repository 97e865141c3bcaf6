/*
 * Clears the view to transparent and draws a black right triangle in its top-left corner, with
 * vertices (0, 60dp), (0, 0) and (15dp, 0). The coordinates come from dpToPx and do not depend on
 * the view's size, so any part that falls outside the view's bounds is clipped.
 */
package com.evrario.kfc.knight.views

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import android.view.View
import com.evrario.kfc.knight.R
import com.evrario.kfc.knight.util.dpToPx

class ViewTrapezoid : View {

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        //设置背景颜色
        canvas!!.drawColor(resources.getColor(R.color.transparent))

        //设置画笔颜色
        val pt = Paint()
        pt.color = resources.getColor(R.color.black)
        pt.style = Paint.Style.FILL /*设置画笔模式为填充*/

        //画直角三角形
        val path1 = Path()
        // The path starts 60 dp down the left edge, goes up to the origin, then goes 15 dp along
        // the top.
        path1.moveTo(0f, dpToPx(context,60f).toFloat())  //开始点
        path1.lineTo(0f, 0f)  // 第二个点
        path1.lineTo(dpToPx(context,15f).toFloat(), 0f)  // 第三个点
        // Closing adds the hypotenuse from (15dp, 0) back to (0, 60dp).
        path1.close() // 形成封闭区域
        canvas.drawPath(path1, pt)
    }
}
