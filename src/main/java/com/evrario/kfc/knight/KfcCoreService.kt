/*
 * Persistent service started from the application; it only supplies the fixed title, text and
 * small icon that the base CoreService asks for.
 */
package com.evrario.kfc.knight

import com.pelverix.android.common.shadow.CoreService

class KfcCoreService : CoreService() {
    override fun getContentText(): String {
        return "骑手助手正在为您服务"
    }

    override fun getContentTitle(): String {
        return "骑手助手为您服务"
    }


    override fun getSmallIcon(): Int {
        return R.mipmap.ic_launcher
    }

}
