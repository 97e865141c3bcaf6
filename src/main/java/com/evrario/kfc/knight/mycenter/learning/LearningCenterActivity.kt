/*
 * Opens a web container screen on a learning list page. The companion's start puts the page url
 * and display flags into an intent for this WebViewActivity subclass and launches it.
 */
package com.evrario.kfc.knight.mycenter.learning

import android.content.Context
import android.content.Intent

import com.evrario.kfc.knight.net.NetworkAPIs
import com.pelverix.android.webcontainer.WebViewActivity

class LearningCenterActivity : WebViewActivity() {

    companion object {

        /**
         * This is a mutable var, so start sends whatever value it holds at call time.
         */
        var url: String = "${NetworkAPIs.BASE_H5_SERVER}/d3/#/cordovaPages/learnList/pages/home/index?title=" +
                "dddd"

        fun start(context: Context) {
            val intent = Intent(context, LearningCenterActivity::class.java)
            intent.putExtra("url", url)
            intent.putExtra("isShowTitle", false)
            intent.putExtra("title", "")
            intent.putExtra("useHtmlTitle", true)
            intent.putExtra("type", 0)

            context.startActivity(intent)
        }
    }

}
