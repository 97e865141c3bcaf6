/*
 * Opens the help center screen and owns the process-wide config subscriber that supplies its list.
 * Callers go through startActivity, which creates the subscriber on first use, invalidates it and
 * then launches the activity. The activity wires a search entry, attaches HelpListFragment and
 * asks it to load the list behind a loading dialog. The fragment reads the subscriber through
 * getSubscriber, so startActivity must have run in the process before any list request.
 */
package com.evrario.kfc.knight.mycenter.helpcenter

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.constraint.ConstraintLayout
import android.view.View
import com.evrario.kfc.knight.R
import com.evrario.kfc.knight.ResourceIds
import com.evrario.kfc.knight.base.BaseTitleActivityDelegate
import com.evrario.kfc.knight.base.KnightBaseActivity
import com.pelverix.android.conf.subscription.BlockedConfigSubscriber
import java.util.Locale

class HelpCenterActivity : KnightBaseActivity<BaseTitleActivityDelegate>(){
    /**
     * Set once in init, either to the fragment restored under listFl or to a newly added one.
     */
    private lateinit var listFragment: HelpListFragment

    override fun createActivityDelegate(): BaseTitleActivityDelegate {
        return BaseTitleActivityDelegate(this@HelpCenterActivity, R.layout.activity_help_center).apply {
            setTransparentTitle(false)
            setShowTitleBar(true)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        init()
    }

    private fun init(){
        mDelegate.setTitle("帮助中心")

        findViewById<ConstraintLayout>(ResourceIds.ViewIds.searchCl).setOnClickListener(object: View.OnClickListener{
            override fun onClick(v: View?) {
                HelpSearchActivity.startActivity(this@HelpCenterActivity)
            }
        })

        // The fragment is restored or added before the request so the UI-thread callback can find
        // its recycler view once the view is created.
        listFragment = supportFragmentManager.findFragmentById(R.id.listFl) as? HelpListFragment
            ?: HelpListFragment().also {
                supportFragmentManager.beginTransaction().add(R.id.listFl, it).commitNow()
            }
        // The completion callback closes the dialog. The fragment runs it on the UI thread both
        // after a finished request and after an uncaught error on its worker thread.
        mDelegate.showLoadingDialog()
        listFragment.requestHelpList {
            mDelegate.dismissLoadingDialog()
        }
    }

    companion object {
        private const val HELP_LIST_CONF_SUBSCRIBE_PATH = "/ruleConfig/jsonFile/d3HelpCenter.json"
        private const val TAG = "HelpCenterActivity"

        /**
         * Shared by every launch in the process; reading it before loadConfSubscriber has run
         * throws UninitializedPropertyAccessException.
         */
        private lateinit var mSubscriber: HelpListConfSubscriber
        private var subscriberInited = false
        private fun loadConfSubscriber(context: Context) {
            // The flag keeps one subscriber per process; later launches reuse it and only call
            // invalidate.
            if (!subscriberInited) {
                mSubscriber = HelpListConfSubscriber(context,
                    "HelpList",
                    getConfSubscriptionUrl(),
                    6 * 1000 * 1000L,
                    BlockedConfigSubscriber.Method.GET,
                    null,
                    null
                )
                subscriberInited = true
            }
            mSubscriber.invalidate()
        }

        private fun getConfSubscriptionUrl(): String {
            // The lower-cased literal is compared with the three listed names; on a match the
            // result is the help center host joined with HELP_LIST_CONF_SUBSCRIBE_PATH.
            if ("prd".toLowerCase(Locale.CHINA).run {
                    this == "prod"
                        || this == "prd"
                        || this == "pre"
                }) {
                return "https://res.helpcenter.example$HELP_LIST_CONF_SUBSCRIBE_PATH"
            }
            "com.evrario.kfc.knight".apply {
                return when {
                    contains("kfc") -> "null$HELP_LIST_CONF_SUBSCRIBE_PATH"
                    contains("pizzahut") -> "null$HELP_LIST_CONF_SUBSCRIBE_PATH"
                    else -> "null$HELP_LIST_CONF_SUBSCRIBE_PATH"
                }
            }
        }

        fun getSubscriber(): HelpListConfSubscriber {
            return mSubscriber
        }

        /**
         * The subscriber is prepared before the intent is sent, so the new screen's list request
         * can reach it through getSubscriber.
         */
        fun startActivity(activity: Activity) {
            loadConfSubscriber(activity)
            activity.startActivity(Intent(activity, HelpCenterActivity::class.java).apply {
                flags = Intent.FLAG_ACTIVITY_NEW_TASK
            })
        }
    }
}
