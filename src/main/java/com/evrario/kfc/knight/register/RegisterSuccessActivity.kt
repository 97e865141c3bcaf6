/*
 * Shows the registration-complete screen and sends the user to login from each exit it wires up:
 * the back arrow, the go-login text and the system back action.
 */
package com.evrario.kfc.knight.register

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import com.evrario.kfc.knight.R
import com.evrario.kfc.knight.ResourceIds
import com.evrario.kfc.knight.base.BaseTitleActivityDelegate
import com.evrario.kfc.knight.login.LoginActivity
import com.pelverix.android.common.mvp.base.kotlin.BaseActivity

class RegisterSuccessActivity : BaseActivity<BaseTitleActivityDelegate>() {

    companion object {
        /**
         * Opens the screen with a plain Intent that carries no extras, so callers pass nothing
         * beyond the current activity.
         */
        fun startActivity(activity: Activity) {
            val intent = Intent(activity, RegisterSuccessActivity::class.java)
            activity.startActivity(intent)
        }
    }

    /**
     * Builds the delegate that inflates activity_register_success and shows a title bar that is
     * not transparent.
     */
    override fun createActivityDelegate(): BaseTitleActivityDelegate {
        return BaseTitleActivityDelegate(this, R.layout.activity_register_success).apply {
            setTransparentTitle(false)
            setShowTitleBar(true)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mDelegate.setTitle("注册")
        initView()
    }

    private fun initView() {
        // The back arrow calls onBackPressed so it shares the override's jump to login instead of
        // finishing the screen.
        findViewById<ImageView>(ResourceIds.ViewIds.backArrow).setOnClickListener {
            onBackPressed()
        }

        findViewById<TextView>(ResourceIds.ViewIds.tvGoLogin).setOnClickListener {
            LoginActivity.navigateLogin(this)
        }
    }

    // Back always leads to the login screen instead of the previous page
    override fun onBackPressed() {
        LoginActivity.navigateLogin(this)
    }

}
