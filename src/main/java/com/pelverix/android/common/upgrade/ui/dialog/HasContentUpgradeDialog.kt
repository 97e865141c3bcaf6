/*
 * Shows an upgrade prompt built from an Upgrade's title, version and release notes, sized and
 * placed relative to the display, then switched among four button and progress states. The
 * constructor inflates the layout and fills the text. It sets the width, caps the notes area and
 * measures the whole view to place it vertically, then calls initUI to apply colors from
 * UIProxy.uiOptions. No state method runs during construction, so a caller must invoke one of the
 * IUpgradeDialogActions methods to configure the buttons. Each of those methods rewrites the
 * visibility, text and listener of the same shared views, so the latest call decides what shows.
 * Each click callback runs with this dialog as its receiver.
 */
package com.pelverix.android.common.upgrade.ui.dialog

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.os.Build
import android.support.constraint.ConstraintLayout
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.ScrollView
import android.widget.TextView
import com.pelverix.android.common.upgrade.R
import com.pelverix.android.common.upgrade.network.model.Upgrade
import com.pelverix.android.common.upgrade.ui.UIProxy
import com.pelverix.android.common.upgrade.ui.UpgradeProgressBar
import com.pelverix.android.common.upgrade.utils.dp2px

class HasContentUpgradeDialog(
    context: Activity,
    val upgrade: Upgrade?,
    val onCancelClick: (Dialog.() -> Unit)?,
    val onDownloadClick: (Dialog.() -> Unit)?,
    val onBackgroundDownloadClick: (Dialog.() -> Unit)?,
    val onToInstallClick: (Dialog.() -> Unit)?
) : Dialog(context, R.style.LibUpgradeDialog), IUpgradeDialogActions {

    /**
     * Scroll view holding the notes; init fixes its height so that long notes scroll instead of
     * growing the dialog.
     */
    private val slContentWrapper: ScrollView
    private val tvContent: TextView

    companion object {
        /**
         * Fraction of display height where the dialog's vertical center is placed.
         */
        const val DIALOG_CENTER_PERCENT = 0.44f

        /**
         * Fraction of display width given to the dialog and used as the width for measuring the
         * notes.
         */
        const val DIALOG_WIDTH_PERCENT = 0.76f

        const val TIP_RADIUS_DP = 3f

        const val BUTTON_RADIUS_DP = 3f

        /**
         * Upper bound for the notes area, converted with dp2px before each comparison.
         */
        const val MAX_CONTENT_HEIGHT_DP = 140
    }

    init {
        val rootView = LayoutInflater.from(context).inflate(R.layout.lib_upgrade_dialog_has_content, null, false)
        setContentView(rootView)

        slContentWrapper = rootView.findViewById(R.id.slContentWrapper) as ScrollView
        tvContent = rootView.findViewById(R.id.tvContent) as TextView
        // A null upgrade or a null r_content leaves the notes empty.
        tvContent.text = upgrade?.r_content ?: ""
        findViewById<TextView>(R.id.tvVersionName)?.apply {
            // Falls back to a fixed version string when upgrade or r_version is null.
            text = "v${upgrade?.r_version ?: "1.8.2"}"
        }
        findViewById<TextView>(R.id.tvTitle)?.apply {
            text = "${upgrade?.r_title ?: "有新版本啦"}"
        }
        // 屏蔽返回键
        setCanceledOnTouchOutside(false)
        // Neither an outside touch nor back can dismiss the dialog, so closing is left to the
        // click callbacks.
        setCancelable(false)

        // 窗口属性
        val window = this.window
        val wm = context.windowManager
        val deviceDisplay = wm.defaultDisplay
        val windowWidth = deviceDisplay.width
        val windowHeight = deviceDisplay.height
        val params = window!!.attributes
        // Example: a display 1080 px wide gives 1080 × 0.76 = 820.8, truncated to 820 px.
        params.width = (windowWidth * DIALOG_WIDTH_PERCENT).toInt()

        // Assigning the attributes back is what applies the new width to the window.
        window.attributes = params
        window.setWindowAnimations(R.style.lib_upgrade_upgradeDialogAnim)

        // 获取原始布局高度, 计算出内容显示的高度是否超出限制的最大高度
        val scrollLayoutParams = slContentWrapper.layoutParams as ConstraintLayout.LayoutParams
        // marginStart and marginEnd need API 17; older devices fall back to left and right
        // margins.
        val startMarginScroll: Int =
            if (Build.VERSION.SDK_INT >= 17) scrollLayoutParams.marginStart else scrollLayoutParams.leftMargin
        val endMarginScroll: Int =
            if (Build.VERSION.SDK_INT >= 17) scrollLayoutParams.marginEnd else scrollLayoutParams.rightMargin
        // Measures the notes at the exact usable width with unbounded height, so measuredHeight is
        // the full text height before any layout pass.
        tvContent.measure(
            View.MeasureSpec.makeMeasureSpec(
                params.width - (startMarginScroll) - (endMarginScroll),
                View.MeasureSpec.EXACTLY
            ),
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        );

        // Takes the smaller of the text height and the cap. Example: if the cap is 420 px, notes
        // measuring 900 px give 420, and notes measuring 300 px give 300.
        val rawHeight = if (tvContent.measuredHeight < dp2px(
                context,
                MAX_CONTENT_HEIGHT_DP.toFloat()
            )
        ) tvContent.measuredHeight else dp2px(context, MAX_CONTENT_HEIGHT_DP.toFloat())
        val contentParams = slContentWrapper.layoutParams as ConstraintLayout.LayoutParams
        contentParams.height = rawHeight
        slContentWrapper.layoutParams = contentParams
        // The mask shows only when the notes reach or exceed the cap, which is exactly when the
        // scroll area is clipped.
        findViewById<View>(R.id.viewMask)?.let {
            it.visibility =
                if (tvContent.measuredHeight < dp2px(context, MAX_CONTENT_HEIGHT_DP.toFloat())) {
                    View.GONE
                } else {
                    View.VISIBLE
                }
        }

        // Runs after the scroll height is set, so the root's measured height includes the capped
        // notes area.
        rootView.measure(
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(
                0,
                View.MeasureSpec.UNSPECIFIED
            )
        )
        // Example: display height 1920 and root height 600 give 1920 × 0.44 − 300 = 544.8. The
        // integer division halves odd heights downward.
        val centerY = windowHeight * DIALOG_CENTER_PERCENT - rootView.measuredHeight / 2
        val lp = window.attributes
        // With TOP gravity, lp.y becomes the offset from the top edge.
        lp.gravity = Gravity.TOP
        lp.y = centerY.toInt()
        // Carries over the width computed earlier so this second attributes write keeps it.
        lp.width = params.width
        window.attributes = lp
        initUI()
    }

    @SuppressLint("ResourceType")
    private fun initUI() {
        findViewById<TextView>(R.id.tvVersionName)?.apply {
            setTextColor(
                this@HasContentUpgradeDialog.context.resources.getColor(
                    UIProxy.uiOptions.tipTextColorRes
                )
            )
        }
        val themeRadius = dp2px(context, TIP_RADIUS_DP).toFloat()
        val bgDrawable = RoundDrawable(
            themeRadius,
            context.resources.getColor(UIProxy.uiOptions.tipBackgroundColorRes)
        )
        val btnRadius = dp2px(context, BUTTON_RADIUS_DP).toFloat()
        val btnBgDrawable = RoundDrawable(
            btnRadius,
            context.resources.getColor(UIProxy.uiOptions.themeColorRes)
        )

        // Uses the background setter from API 17 and setBackgroundDrawable below that, so both
        // paths get the same drawables.
        if (Build.VERSION.SDK_INT >= 17) {
            findViewById<TextView>(R.id.tvVersionName)?.apply {
                background = bgDrawable
            }
            findViewById<TextView>(R.id.btnConfirmFirst)?.apply {
                background = btnBgDrawable
            }
        } else {
            findViewById<TextView>(R.id.tvVersionName)?.apply {
                setBackgroundDrawable(bgDrawable)
            }
            findViewById<TextView>(R.id.btnConfirmFirst)?.apply {
                setBackgroundDrawable(btnBgDrawable)
            }
        }

        findViewById<TextView>(R.id.btnConfirmFirst)?.apply {
            setTextColor(
                this@HasContentUpgradeDialog.context.resources.getColor(
                    UIProxy.uiOptions.themeTextColorRes
                )
            )
        }

        findViewById<TextView>(R.id.btnConfirmSecond)?.apply {
            setTextColor(
                this@HasContentUpgradeDialog.context.resources.getColor(
                    UIProxy.uiOptions.themeColorRes
                )
            )
        }
    }

    @SuppressLint("ResourceType")
    override fun showToDownload() {
        findViewById<TextView>(R.id.btnConfirmFirst)?.apply {
            visibility = View.VISIBLE
            text = "立即升级"
            setOnClickListener {
                onDownloadClick?.invoke(this@HasContentUpgradeDialog)
            }
        }
        findViewById<TextView>(R.id.btnConfirmSecond)?.apply {
            visibility = View.GONE
        }
        findViewById<TextView>(R.id.btnCancel)?.apply {
            visibility = if (upgrade?.isForce() == true) View.GONE else View.VISIBLE
            text = "暂不升级"
            setOnClickListener {
                onCancelClick?.invoke(this@HasContentUpgradeDialog)
            }
        }
        findViewById<UpgradeProgressBar>(R.id.progressBar)?.apply {
            visibility = View.GONE
        }
        findViewById<TextView>(R.id.tvProgress)?.apply {
            visibility = View.GONE
        }
    }

    @SuppressLint("SetTextI18n", "ResourceType")
    override fun showDownloading(progress: Int) {
        findViewById<TextView>(R.id.btnConfirmFirst)?.apply {
            visibility = View.GONE
        }
        findViewById<TextView>(R.id.btnConfirmSecond)?.apply {
            // A forced upgrade hides the background-download option, so the dialog stays up during
            // the download.
            visibility = if (upgrade?.isForce() == true) View.GONE else View.VISIBLE
            text = "后台下载"
            setOnClickListener {
                onBackgroundDownloadClick?.invoke(this@HasContentUpgradeDialog)
            }
        }
        findViewById<TextView>(R.id.btnCancel)?.apply {
            visibility = View.GONE
        }

        findViewById<UpgradeProgressBar>(R.id.progressBar)?.apply {
            visibility = View.VISIBLE
            setProgressColorRes(UIProxy.uiOptions.themeColorRes)
            setProgress(progress)
        }

        findViewById<TextView>(R.id.tvProgress)?.apply {
            visibility = View.VISIBLE
            text = "$progress%"
            setTextColor(
                context.resources.getColor(
                    UIProxy.uiOptions.themeColorRes
                )
            )
        }
    }

    @SuppressLint("ResourceType")
    override fun showDownloadError() {
        findViewById<TextView>(R.id.btnConfirmFirst)?.apply {
            visibility = View.GONE
        }
        findViewById<TextView>(R.id.btnConfirmSecond)?.apply {
            visibility = View.VISIBLE
            text = "重新下载"
            setOnClickListener {
                onDownloadClick?.invoke(this@HasContentUpgradeDialog)
            }
        }
        findViewById<TextView>(R.id.btnCancel)?.apply {
            visibility = if (upgrade?.isForce() == true) View.GONE else View.VISIBLE
            text = "取消"
            setOnClickListener {
                onCancelClick?.invoke(this@HasContentUpgradeDialog)
            }
        }

        findViewById<UpgradeProgressBar>(R.id.progressBar)?.apply {
            visibility = View.VISIBLE
            setProgressColorRes(R.color.lib_upgrade_color_progress_error)
        }
        findViewById<TextView>(R.id.tvProgress)?.apply {
            visibility = View.VISIBLE
            text = "下载失败"
            setTextColor(
                context.resources.getColor(
                    R.color.lib_upgrade_color_progress_error
                )
            )
        }
    }

    /**
     * Also replaces the title; no other state method restores it afterwards.
     */
    override fun showToInstall() {
        findViewById<TextView>(R.id.tvTitle)?.apply {
            text = "新版本下载成功啦"
        }
        findViewById<TextView>(R.id.btnConfirmFirst)?.apply {
            visibility = View.VISIBLE
            text = "立即安装"
            setOnClickListener {
                onToInstallClick?.invoke(this@HasContentUpgradeDialog)
            }
        }
        findViewById<TextView>(R.id.btnConfirmSecond)?.apply {
            visibility = View.GONE
        }
        findViewById<TextView>(R.id.btnCancel)?.apply {
            text = "暂不安装"
            visibility = if (upgrade?.isForce() == true) View.GONE else View.VISIBLE
            setOnClickListener {
                onCancelClick?.invoke(this@HasContentUpgradeDialog)
            }
        }
        findViewById<UpgradeProgressBar>(R.id.progressBar)?.apply {
            visibility = View.GONE
        }
        findViewById<TextView>(R.id.tvProgress)?.apply {
            visibility = View.GONE
        }
    }
}
