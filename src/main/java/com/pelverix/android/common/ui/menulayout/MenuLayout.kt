/*
 * Lays out children in a grid of numbersPerLine columns, with gaps between cells. onMeasure
 * measures every child at one exact cell width, and onLayout gives every child the first child's
 * size. The first child's measured height sets the row height in both passes. In compact mode the
 * first child's width sets the cell width and the grid is centred horizontally. Each setter calls
 * requestLayout, so both passes run again with the new value.
 */
package com.pelverix.android.common.ui.menulayout

import android.content.Context
import android.util.AttributeSet
import android.util.Log
import android.view.View
import android.view.ViewGroup

class MenuLayout @JvmOverloads
constructor(context: Context, attributeSet: AttributeSet? = null, defStyleAttr: Int = 0) :
    ViewGroup(context, attributeSet, defStyleAttr) {
    private var unitHeight = 0
    private var unitWidth = 0

    private var numbersPerLine: Int = 3

    private var deviderHorizontal: Float = 0.0f
    private var deviderVertical: Float = 0.0f
    private var isCompact: Boolean = false

    init {
        // XML attributes default to 3 columns, zero gaps and non-compact mode.
        val typearray = context.obtainStyledAttributes(attributeSet, R.styleable.MenuLayout)
        numbersPerLine = typearray.getInt(R.styleable.MenuLayout_numberperline, 3)
        deviderHorizontal = typearray.getDimension(R.styleable.MenuLayout_deviderWidthHorizontal, 0.0f)
        deviderVertical = typearray.getDimension(R.styleable.MenuLayout_deviderWidthVertical, 0.0f)
        isCompact = typearray.getBoolean(R.styleable.MenuLayout_isCompact, false)
        typearray.recycle()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val widthSize: Int = MeasureSpec.getSize(widthMeasureSpec)
        val heightSize: Int = MeasureSpec.getSize(heightMeasureSpec)
        // For example, width 1000, no padding, a 20 gap and 3 columns give (1000 - 40) / 3 = 320
        // per cell.
        val needwidth =
                if (isCompact && childCount > 0 && getChildAt(0).layoutParams.width >= 0) {
                    getChildAt(0).layoutParams.width
                } else {
                    ((widthSize - paddingLeft - paddingRight - deviderHorizontal * (numbersPerLine - 1)) / numbersPerLine).toInt()
                }
        // Goes through the overridden measureChild with an EXACTLY width spec, so a MATCH_PARENT
        // child gets exactly the cell width.
        measureChildren(MeasureSpec.makeMeasureSpec(needwidth, MeasureSpec.EXACTLY), heightMeasureSpec)
        when (layoutParams.height) {
            LayoutParams.WRAP_CONTENT -> {
                if (childCount > 0) {
                    // Ceiling division, so 7 children at 3 per line make 3 rows.
                    val row = (childCount + numbersPerLine - 1) / numbersPerLine
                    // Uses the first child's measured height; every row is assumed as tall as it.
                    val theheightofallColumn =
                            getChildAt(0).measuredHeight * row + (row - 1) * deviderVertical + paddingTop + paddingBottom
                    setMeasuredDimension(widthSize, theheightofallColumn.toInt())
                } else {
                    setMeasuredDimension(widthSize, paddingTop + paddingBottom)
                }
            }
            else -> super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        }
    }

    override fun measureChild(child: View, parentWidthMeasureSpec: Int, parentHeightMeasureSpec: Int) {
        Log.e("menulayout", "measurechild")
        // Passes zero padding, so the child's spec comes straight from the parent spec and the
        // child's own width and height.
        val lp: LayoutParams = child.layoutParams
        child.measure(
                getChildMeasureSpec(
                        parentWidthMeasureSpec,
                        0,
                        lp.width
                ), getChildMeasureSpec(parentHeightMeasureSpec, 0, lp.height)
        )
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        Log.e("menulayout", "onlayout")
        val count: Int = childCount
        if (count > 0) {
            // In compact mode the cell width is the first child's measured width, not the share of
            // the available width.
            unitWidth = if (isCompact) {
                getChildAt(0).measuredWidth
            } else
                ((measuredWidth - paddingLeft - paddingRight - deviderHorizontal * (numbersPerLine - 1)) / numbersPerLine).toInt()
            unitHeight = getChildAt(0).measuredHeight
        }
        for (item in 0 until childCount) {
            // The row is item / numbersPerLine, so item 4 at 3 per line sits in row 1, one row
            // height plus one gap below the top padding.
            val t: Int = (paddingTop + item / numbersPerLine * (unitHeight + deviderVertical)).toInt()
            // Compact rows are centred and ignore horizontal padding: width 1000, cells 200, gap
            // 20 and 3 columns give a start of (1000 - 600 - 40) / 2 = 180.
            val l: Int = if (isCompact) {
                ((measuredWidth - numbersPerLine * unitWidth - (numbersPerLine - 1) * deviderHorizontal) / 2 + item % numbersPerLine * (unitWidth + deviderHorizontal)).toInt()
            } else {
                (paddingLeft + item % numbersPerLine * (unitWidth + deviderHorizontal)).toInt()
            }
            getChildAt(item).layout(l, t, l + unitWidth, t + unitHeight)

        }
    }

    fun setNumberPerLine(numbersPerLine: Int) {
        Log.e("menulayout", "setNumberPerLine")
        this.numbersPerLine = numbersPerLine
        requestLayout()
    }

    fun setDeviderHorizontal(deviderHorizontal: Float) {
        this.deviderHorizontal = deviderHorizontal
        requestLayout()
    }

    fun setDeviderVertical(deviderVertical: Float) {
        this.deviderVertical = deviderVertical
        requestLayout()
    }

    fun setIsCompact(isCompact: Boolean) {
        this.isCompact = isCompact
        requestLayout()
    }
}
