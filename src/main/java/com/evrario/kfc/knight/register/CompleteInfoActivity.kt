/*
 * Runs the three-step rider information screen: basic info, certificates, then confirmation. It
 * hosts one fragment per step inside a single container and switches between them by hiding and
 * showing. All three fragments share one InfoViewModel. On open, the screen loads basic info, and
 * in fix mode it also loads the rider's saved record, copies it into the shared model and asks
 * each fragment to redraw. The back key is ignored, so the logout dialog is the screen's own way
 * out.
 */
package com.evrario.kfc.knight.register

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.support.constraint.ConstraintLayout
import android.widget.ImageView
import android.widget.TextView
import com.google.gson.annotations.SerializedName
import com.evrario.kfc.knight.R
import com.evrario.kfc.knight.base.BaseActivityDelegate
import com.evrario.kfc.knight.base.KnightBaseActivity
import com.evrario.kfc.knight.login.LoginActivity
import com.evrario.kfc.knight.managers.RiderManager
import com.evrario.kfc.knight.model.RiderOrgInfo
import com.evrario.kfc.knight.net.KnightOnSubscriberListener
import com.evrario.kfc.knight.net.MotherModel
import com.evrario.kfc.knight.net.task.GetRiderOrgInfoTask
import com.evrario.kfc.knight.register.model.BaseInfoModel
import com.evrario.kfc.knight.register.model.CompleteInfoModel
import com.evrario.kfc.knight.register.model.WorkType
import com.evrario.kfc.knight.register.task.BaseInfoTask
import com.evrario.kfc.knight.track.Tracking
import com.evrario.kfc.knight.util.PhoneUtils
import com.pelverix.android.common.http.rx.TasksRepository
import com.pelverix.android.common.permission.kotlin.YMPermission
import com.pelverix.android.common.ui.dialog.CommonDialogUtil
import com.pelverix.android.common.wrapper.kotlin.utils.StatusBarHelper
import java.io.Serializable

class CompleteInfoActivity : KnightBaseActivity<BaseActivityDelegate>() {
    override fun createActivityDelegate(): BaseActivityDelegate = BaseActivityDelegate(this, R.layout.activity_complete_info)


    companion object {
        // Callers set the mode through fixMode. isFixMode is assigned after startActivity returns,
        // but that still happens before the new activity's onCreate runs, since both run on the
        // main thread.
        fun startActivity(activity: Activity, fixMode: Boolean = false) {
            val intent = Intent(activity, CompleteInfoActivity::class.java)
            activity.startActivity(intent)
            isFixMode = fixMode
        }

        // This is held in the companion, so it is shared by all instances and keeps its value
        // until the next startActivity call. initView reads it when it builds the fragments and
        // decides whether to load the rider record.
        private var isFixMode = false
    }

    /**
     * This one instance is handed to all three fragments. An update written through it by one
     * fragment, or by requestRiderInfo, is visible to the others.
     */
    private val infoModel = InfoViewModel()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_complete_info)
        initView()
        initAction()
    }

    private fun initView() {
        // On KitKat and later, the title bar gets top padding equal to the status bar height so
        // its content sits below the immersive status bar. Both branches add the same 20dp bottom
        // padding.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            //沉浸式状态栏
            findViewById<ConstraintLayout>(R.id.clTitle).setPadding(0, StatusBarHelper.getStatusbarHeight(this), 0, PhoneUtils.dpToPx(this, 20f))
        } else {
            findViewById<ConstraintLayout>(R.id.clTitle).setPadding(0, 0, 0, PhoneUtils.dpToPx(this, 20f))
        }
        baseInfoFragment = CompleteBaseInfoFragment.newInstance(infoModel, isFixMode)
        certificateFragment = CertificateInfoFragment.newInstance(infoModel, isFixMode)
        ensureInfoFragment = EnsureInfoFragment.newInstance(infoModel)
        // The base fragment replaces whatever is in contentFl, and the other two are added and
        // hidden. All three stay attached, so a step change only toggles visibility and each
        // fragment keeps its state.
        supportFragmentManager.beginTransaction()
                .replace(R.id.contentFl,baseInfoFragment)
                .add(R.id.contentFl,certificateFragment)
                .add(R.id.contentFl,ensureInfoFragment)
                .hide(certificateFragment)
                .hide(ensureInfoFragment)
                .commit()
        // This must run after the fragments are assigned, because both request callbacks use the
        // lateinit fragment fields.
        requestBaseInfo()
        if (isFixMode) {
            //修改模式下，还需请求骑手信息
            requestRiderInfo()
        }
        // The permission result is ignored by the empty callback, so the screen carries on whether
        // or not access is granted.
        YMPermission.request(this, listOf(android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.CAMERA)) { }

    }

    private fun initAction() {
        findViewById<ImageView>(R.id.logOutIv).setOnClickListener {
            // Only the confirm button leaves, by sending the user to login through the application
            // context. Cancel just closes the dialog.
            CommonDialogUtil.createConfirmDialog(this, "确认退出？", "退出", R.color.red_d62f35, "取消",
                    DialogInterface.OnClickListener { dialog, which ->
                        dialog.dismiss()
                        LoginActivity.navigateLogin(application)
                    },
                    DialogInterface.OnClickListener { dialog, which ->
                        dialog.dismiss()
                    }).show()
        }
    }

    /**
     * 获取基础信息
     */
    fun requestBaseInfo() {
        this.mDelegate.showLoadingDialog()
        val task = BaseInfoTask()
        // The loading dialog shown above is dismissed in onsuccess, onFinish and onfailure.
        // onFinish and onfailure also remove the task from the repository.
        TasksRepository.getInstance().buildTask(task).activateTask(object : KnightOnSubscriberListener<BaseInfoModel>() {
            override fun onFinish() {
                this@CompleteInfoActivity.mDelegate.dismissLoadingDialog()
                TasksRepository.getInstance().deleteTask(task)
            }

            override fun onsuccess(model: MotherModel<BaseInfoModel>?) {
                this@CompleteInfoActivity.mDelegate.dismissLoadingDialog()
                // A null response is skipped. A response whose data is null is still passed on to
                // the base fragment.
                model?.let {
                    baseInfoFragment.refreshBaseInfo(it.data)
                }
            }

            override fun onStart() {
            }

            override fun onfailure(e: Throwable?) {
                this@CompleteInfoActivity.mDelegate.dismissLoadingDialog()
                TasksRepository.getInstance().deleteTask(task)
            }
        })
    }

    private fun requestRiderInfo() {
        this.mDelegate.showLoadingDialog()
        val task = GetRiderOrgInfoTask()
        TasksRepository.getInstance().buildTask(task).activateTask(object : KnightOnSubscriberListener<RiderOrgInfo>() {
            override fun onsuccess(model: MotherModel<RiderOrgInfo>?) {
                mDelegate.dismissLoadingDialog()
                // Tracking receives the data even when it is null. The form itself is rebuilt only
                // when data is present.
                Tracking.onUpdateRiderCompleteInfo(model?.data)
                model?.data?.let {
                    // Null fields become 0 or an empty string. workType maps 200 to PART_TIME and
                    // 300 to OWN, and any other value, null included, becomes FULL_TIME. mainId
                    // comes from the locally held rider's main_id, not from the response.
                    val newData = CompleteInfoModel(
                            mainId = RiderManager.getInstance().riderInfo?.main_id ?: 0L,
                            stationId = it.stationId ?: 0,
                            cityId = it.cityid ?: 0,
                            supplierId = it.supplierId ?: 0,
                            workType = when (it.workType) {
                                200 -> WorkType.PART_TIME
                                300 -> WorkType.OWN
                                else -> {
                                    WorkType.FULL_TIME
                                }
                            },
                            nativePlace = it.nativePlace ?: "",
                            degree = it.degree ?: "",
                            workingExperience = it.workingExperience ?: "",
                            ePlate = it.ePlate ?: "",
                            phone = it.phone ?: "",
                            cityName = it.cityName ?: "",
                            supplierName = it.supplierName ?: "",
                            stationName = it.stationName ?: ""
                    )
                    // The whole model object is swapped inside the shared holder, so every
                    // fragment holding this InfoViewModel now reads the new record. bindPhone is
                    // then aligned with the fetched phone before each step redraws.
                    infoModel.completeInfoModel = newData
                    infoModel.completeInfoModel.bindPhone = newData.phone
                    baseInfoFragment.refreshPage()
                    certificateFragment.refreshPage()
                    ensureInfoFragment.refreshView(infoModel.completeInfoModel)
                }
            }

            override fun onStart() {

            }

            override fun onFinish() {
                this@CompleteInfoActivity.mDelegate.dismissLoadingDialog()
                TasksRepository.getInstance().deleteTask(task)
            }

            override fun onfailure(e: Throwable?) {
                this@CompleteInfoActivity.mDelegate.dismissLoadingDialog()
                TasksRepository.getInstance().deleteTask(task)
            }
        })
    }

    /**
     * This holder is shared by the three step fragments. Its initial model takes bindPhone from
     * the stored rider_phone and copies it into phone. mainId is parsed from rider_id, so a
     * missing or non-numeric id gives 0L.
     */
    class InfoViewModel : Serializable {
        var completeInfoModel = CompleteInfoModel().apply {
            bindPhone = RiderManager.getInstance().riderInfo?.rider_phone ?: ""
            mainId = RiderManager.getInstance().riderInfo?.rider_id?.toLongOrNull() ?: 0L
            phone = bindPhone
        }
        /**
         * The step starts at BASE. changeStepTo takes its steps as arguments and does not write
         * this field.
         */
        var step = StepEnum.BASE
    }

    /**
     * When serialized with Gson, the SerializedName annotations make the constants appear as "1",
     * "2" and "3" instead of their names.
     */
    enum class StepEnum(val step: Int) : Serializable {
        @SerializedName("1")
        BASE(1),
        @SerializedName("2")
        CERTIFICATE(2),
        @SerializedName("3")
        ENSURE(3)
    }

    /**
     * These fields are assigned only in initView. Reading them before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var baseInfoFragment: CompleteBaseInfoFragment
    private lateinit var certificateFragment: CertificateInfoFragment
    private lateinit var ensureInfoFragment: EnsureInfoFragment


    /**
     * The method first hides the current step's fragment, then restyles the three step indicators
     * and shows the next fragment. Each hide and show is its own committed transaction. For
     * example, going from BASE to CERTIFICATE hides base, gives step 1 the completed icon with
     * empty text, turns step 2 red with "2", leaves step 3 gray, and shows the certificate
     * fragment. If both steps are the same, that fragment is hidden and then shown again.
     */
    fun changeStepTo(currentStep: StepEnum, nextStep: StepEnum) {
        when (currentStep) {
            StepEnum.BASE -> {
                supportFragmentManager.beginTransaction()
                        .hide(baseInfoFragment).commit()
            }
            StepEnum.CERTIFICATE -> {
                supportFragmentManager.beginTransaction()
                        .hide(certificateFragment).commit()
            }
            StepEnum.ENSURE -> {
                supportFragmentManager.beginTransaction()
                        .hide(ensureInfoFragment).commit()
            }
        }
        when (nextStep) {
            StepEnum.BASE -> {
                findViewById<TextView>(R.id.tvStep1).run {
                    setBackgroundResource(R.drawable.bg_round_red_gradient)
                    text = "1"
                }
                findViewById<TextView>(R.id.tvStep2).run {
                    setBackgroundResource(R.drawable.bg_round_gray_gradient)
                    text = "2"
                }
                findViewById<TextView>(R.id.tvStep3).run {
                    setBackgroundResource(R.drawable.bg_round_gray_gradient)
                    text = "3"
                }
                // The active step's description is colored C6000A and the others 333333. The
                // CERTIFICATE and ENSURE branches follow the same pattern.
                findViewById<TextView>(R.id.tvStep1Desc).setTextColor(resources.getColor(R.color.color_C6000A))
                findViewById<TextView>(R.id.tvStep2Desc).setTextColor(resources.getColor(R.color.color_333333))
                findViewById<TextView>(R.id.tvStep3Desc).setTextColor(resources.getColor(R.color.color_333333))
                supportFragmentManager.beginTransaction()
                        .show(baseInfoFragment).commit()
            }
            StepEnum.CERTIFICATE -> {
                findViewById<TextView>(R.id.tvStep1).run {
                    setBackgroundResource(R.drawable.icon_step_completed)
                    text = ""
                }
                findViewById<TextView>(R.id.tvStep2).run {
                    setBackgroundResource(R.drawable.bg_round_red_gradient)
                    text = "2"
                }
                findViewById<TextView>(R.id.tvStep3).run {
                    setBackgroundResource(R.drawable.bg_round_gray_gradient)
                    text = "3"
                }
                findViewById<TextView>(R.id.tvStep1Desc).setTextColor(resources.getColor(R.color.color_333333))
                findViewById<TextView>(R.id.tvStep2Desc).setTextColor(resources.getColor(R.color.color_C6000A))
                findViewById<TextView>(R.id.tvStep3Desc).setTextColor(resources.getColor(R.color.color_333333))
                supportFragmentManager.beginTransaction()
                        .show(certificateFragment).commit()
            }
            StepEnum.ENSURE -> {
                // Steps 1 and 2 both show the completed icon, and step 2's text is cleared so only
                // the icon is visible.
                findViewById<TextView>(R.id.tvStep1).setBackgroundResource(R.drawable.icon_step_completed)
                findViewById<TextView>(R.id.tvStep2).text = ""
                findViewById<TextView>(R.id.tvStep2).run {
                    setBackgroundResource(R.drawable.icon_step_completed)
                    text = ""
                }
                findViewById<TextView>(R.id.tvStep3).run {
                    setBackgroundResource(R.drawable.bg_round_red_gradient)
                    text = "3"
                }
                findViewById<TextView>(R.id.tvStep1Desc).setTextColor(resources.getColor(R.color.color_333333))
                findViewById<TextView>(R.id.tvStep2Desc).setTextColor(resources.getColor(R.color.color_333333))
                findViewById<TextView>(R.id.tvStep3Desc).setTextColor(resources.getColor(R.color.color_C6000A))
                supportFragmentManager.beginTransaction()
                        .show(ensureInfoFragment).commit()
            }
        }
    }

    /**
     * super is not called, so the back key never closes this screen.
     */
    override fun onBackPressed() {
        // 屏蔽返回键
    }
}
