/*
 * Shows the outcome of a face check from the Boolean "success" extra. On success it shows a
 * success icon and a completion button that closes the screen. On failure it shows the tips text
 * and a button that opens `ActivityIdCard` so the user can edit and resubmit. `finish` is
 * overridden so that closing this screen also launches `HomeActivity`.
 */
package com.evrario.kfc.knight.auth

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.evrario.kfc.knight.R
import com.evrario.kfc.knight.ResourceIds
import com.evrario.kfc.knight.base.BaseTitleActivityDelegate
import com.evrario.kfc.knight.base.KnightBaseActivity
import com.evrario.kfc.knight.home.HomeActivity

class FaceIdentifyResultActivity : KnightBaseActivity<BaseTitleActivityDelegate>() {
    companion object {
        fun startActivity(activity: Activity, success: Boolean) {
            activity.startActivity(Intent(activity, FaceIdentifyResultActivity::class.java).apply { putExtra("success", success) })
        }
    }

    override fun createActivityDelegate(): BaseTitleActivityDelegate = BaseTitleActivityDelegate(this, R.layout.activity_auth_face_result).apply {
        setTransparentTitle(false)
        setShowTitleBar(true)
    }

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        mDelegate.setTitle("实名认证")
        // A missing extra reads as false, so the screen falls back to the failure layout.
        initView(intent.getBooleanExtra("success", false))
    }

    private fun initView(success: Boolean) {
        if (success) {
            findViewById<ImageView>(ResourceIds.Id.statusIv).setImageResource(R.drawable.icon_regist_success)
            findViewById<TextView>(ResourceIds.Id.statusTv).text = getString(R.string.auth_success)
            findViewById<TextView>(ResourceIds.Id.tipsTv).visibility = View.GONE
            findViewById<TextView>(ResourceIds.Id.ensureTv).text = getString(R.string.auth_complete)
        } else {
            findViewById<ImageView>(ResourceIds.Id.statusIv).setImageResource(R.drawable.icon_auth_failed)
            findViewById<TextView>(ResourceIds.Id.statusTv).text = getString(R.string.auth_failed)
            findViewById<TextView>(ResourceIds.Id.tipsTv).visibility = View.VISIBLE
            findViewById<TextView>(ResourceIds.Id.ensureTv).text = getString(R.string.edit_and_commit)
        }
        findViewById<TextView>(ResourceIds.Id.ensureTv).setOnClickListener {
            // Only the success path closes the screen here. The failure button opens
            // `ActivityIdCard` and leaves this screen in place.
            if (success) {
                finish()
            } else {
                ActivityIdCard.startActivity(this@FaceIdentifyResultActivity)
            }
        }
    }

    /**
     * Any finish, including the success button's, also starts the home screen after this activity
     * closes.
     */
    override fun finish() {
        super.finish()
        HomeActivity.startHomeActivity(this)
    }
}
