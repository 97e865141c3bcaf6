package com.evrario.kfc.knight.jpush

import android.content.Context
import cn.jpush.android.api.JPushInterface

/**
 * Sends alias requests to the push SDK; each request carries its own sequence number.
 */
class TagAliasOperatorHelper private constructor() {

    class TagAliasBean {
        var action: Int = 0
        var alias: String? = null
        var isAliasAction: Boolean = false
    }

    fun handleAction(context: Context, sequence: Int, bean: TagAliasBean?) {
        // A null bean or a non-alias request does nothing.
        if (bean == null || !bean.isAliasAction) {
            return
        }
        when (bean.action) {
            // A null or empty alias is ignored without a log.
            ACTION_SET -> if (!bean.alias.isNullOrEmpty()) JPushInterface.setAlias(context, sequence, bean.alias)
            ACTION_DELETE -> JPushInterface.deleteAlias(context, sequence)
            else -> Logger.w(TAG, "unsupported alias action ${bean.action}")
        }
    }

    companion object {
        private const val TAG = "TagAliasOperatorHelper"
        const val ACTION_SET = 2
        const val ACTION_DELETE = 3

        /**
         * Never advanced here; handleAction uses only its sequence argument.
         */
        var sequence = 1

        private val instance = TagAliasOperatorHelper()

        fun getInstance(): TagAliasOperatorHelper = instance
    }
}
