package com.pelverix.android.common.ui.recyclerview.adapter

/**
 * Entry animation applied to data rows the first time each one is attached after a reload.
 */
enum class ItemAnimationType {
	/** 不进行动画 */
	None,
	/** 向左边动画移入 */
	LeftIn,
	/** 向右边动画移入 */
	RightIn
}
