/*
 * Shows the agreement-rules screen under a visible title bar, with two rows that each open an H5
 * protocol page through GlobalRouter. A caller opens it with the companion's startActivity. The
 * base class builds the screen from createActivityDelegate, and onCreate then sets the title and
 * wires the two click handlers.
 */
package com.evrario.kfc.knight.mycenter.agreement

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.constraint.ConstraintLayout
import com.evrario.kfc.knight.R
import com.evrario.kfc.knight.ResourceIds
import com.evrario.kfc.knight.base.BaseTitleActivityDelegate
import com.evrario.kfc.knight.base.KnightBaseActivity
import com.evrario.kfc.knight.global.GlobalRouter
import com.evrario.kfc.knight.net.NetworkAPIs

class AgreementActivity : KnightBaseActivity<BaseTitleActivityDelegate>() {

    companion object {
        /**
         * The intent carries FLAG_ACTIVITY_NEW_TASK, so the screen is launched as a new task.
         */
        fun startActivity(activity: Activity) {
            Intent(activity, AgreementActivity::class.java).apply {
                flags = Intent.FLAG_ACTIVITY_NEW_TASK
            }.let {
                activity.startActivity(it)
            }
        }
    }

    override fun createActivityDelegate(): BaseTitleActivityDelegate {
        // The delegate gets this screen's layout and is set to show a non-transparent title bar.
        return BaseTitleActivityDelegate(this, R.layout.activity_agreement).apply {
            setTransparentTitle(false)
            setShowTitleBar(true)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // init runs only after the base onCreate has returned.
        super.onCreate(savedInstanceState)
        init()
    }

    private fun init() {
        mDelegate.setTitle("协议规则")
        initView()
    }

    private fun initView() {
        // Both rows open the same yumc-h5 protocol URL on BASE_H5_SERVER, and only the key differs
        // (register here, privacy below).
        findViewById<ConstraintLayout>(ResourceIds.Id.registerCl).setOnClickListener {
            GlobalRouter.route(
                this,
                "yumc-h5://${NetworkAPIs.BASE_H5_SERVER}/d3/#/protocol?brand=d3&key=register&showNav=true&hideTitle=true"
            )
        }

        findViewById<ConstraintLayout>(ResourceIds.Id.privacyCl).setOnClickListener {
            GlobalRouter.route(
                this,
                "yumc-h5://${NetworkAPIs.BASE_H5_SERVER}/d3/#/protocol?brand=d3&key=privacy&showNav=true&hideTitle=true"
            )
        }
    }

}
