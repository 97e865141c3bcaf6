package com.evrario.kfc.knight.mycenter.helpcenter

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText
import com.evrario.kfc.knight.R
import com.evrario.kfc.knight.ResourceIds
import com.evrario.kfc.knight.base.BaseTitleActivityDelegate
import com.evrario.kfc.knight.base.KnightBaseActivity

/**
 * Searches the help articles by title: the list shows the articles whose title contains the
 * typed text.
 */
class HelpSearchActivity : KnightBaseActivity<BaseTitleActivityDelegate>() {
    private lateinit var listFragment: HelpListFragment

    override fun createActivityDelegate(): BaseTitleActivityDelegate {
        return BaseTitleActivityDelegate(this, R.layout.activity_help_search).apply {
            setTransparentTitle(false)
            setShowTitleBar(true)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mDelegate.setTitle("搜索问题")
        listFragment = supportFragmentManager.findFragmentById(R.id.listFl) as? HelpListFragment
            ?: HelpListFragment().also { supportFragmentManager.beginTransaction().add(R.id.listFl, it).commit() }
        findViewById<EditText>(ResourceIds.ViewIds.searchEt).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                listFragment.requestHelpList(s?.toString())
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })
    }

    companion object {
        fun startActivity(activity: Activity) {
            activity.startActivity(Intent(activity, HelpSearchActivity::class.java))
        }
    }
}
