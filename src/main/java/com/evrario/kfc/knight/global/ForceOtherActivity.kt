/*
 * Displays a blocking notice whose text, and optionally a title, arrive as intent extras from
 * show. After setContentView, init binds the views and initView fills them. A single acknowledge
 * button is left, which requests fresh rider info through RiderManager and then closes the screen.
 */
package com.evrario.kfc.knight.global

import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.View
import android.widget.TextView
import com.evrario.kfc.knight.KFCKnightApplication
import com.evrario.kfc.knight.R
import com.evrario.kfc.knight.managers.RiderManager

class ForceOtherActivity : AppCompatActivity() {

    private lateinit var mTvTitle: TextView
    private lateinit var mTvContent: TextView
    private lateinit var mViewSeparateVertical: View
    private lateinit var mBtnCancel: TextView
    private lateinit var mBtnOk: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_global_dialog)
        init()
        initView()
    }

    private fun init() {
        mTvTitle = findViewById(R.id.title)
        mTvContent = findViewById(R.id.tvContent)
        mViewSeparateVertical = findViewById(R.id.viewSeparateVertical)
        mBtnCancel = findViewById(R.id.btnCancel)
        mBtnOk = findViewById(R.id.btnOk)
    }

    private var mShowTitle: Boolean = false
    private fun initView() {
        // The title is shown only when showTitle is true; a missing extra falls back to false and
        // hides it.
        mShowTitle = intent.getBooleanExtra("showTitle", false)
        if (!mShowTitle) {
            mTvTitle.visibility = View.GONE
        } else {
            mTvTitle.visibility = View.VISIBLE
            mTvTitle.text = intent.getStringExtra("title")
        }
        mTvContent.text = intent.getCharSequenceExtra("content")

        mBtnCancel.text = "我知道了"
        mBtnCancel.setOnClickListener {
            RiderManager.getInstance().requestRiderInfo()
            finish()
        }
        // The separator and OK button are hidden so the cancel button is the only action.
        mViewSeparateVertical.visibility = View.GONE
        mBtnOk.visibility = View.GONE

    }

    companion object {
        /**
         * title defaults to an empty string and showTitle to false, so a call with only content
         * gives an untitled notice; NEW_TASK is set because the start comes from the application
         * context.
         */
        fun show(content: CharSequence, title: String = "", showTitle: Boolean? = false) {
            val intent = Intent(KFCKnightApplication.getInstance().applicationContext, ForceOtherActivity::class.java).apply {
                putExtra("content", content)
                putExtra("title", title)
                putExtra("showTitle", showTitle)
                flags = Intent.FLAG_ACTIVITY_NEW_TASK
            }
            KFCKnightApplication.getInstance().applicationContext.startActivity(intent)
        }
    }
}
