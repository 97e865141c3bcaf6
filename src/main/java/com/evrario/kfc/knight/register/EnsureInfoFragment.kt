/*
 * Shows a read-only summary of a rider's registration info and, inside the step flow, submits it
 * for review. The fragment is built with one of two arguments: an InfoViewModel shared with
 * CompleteInfoActivity, which holds the model edited in earlier steps, or a bare
 * CompleteInfoModel. In the view-model mode, a bottom bar offers a back-step button and a commit
 * button; in the bare-model mode, that bar is hidden. Each time the fragment is shown again, the
 * fields are redrawn.
 */
package com.evrario.kfc.knight.register

import android.os.Bundle
import android.support.constraint.ConstraintLayout
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.evrario.kfc.knight.R
import com.evrario.kfc.knight.ResourceIds
import com.evrario.kfc.knight.base.KnightBaseActivity
import com.evrario.kfc.knight.home.HomeActivity
import com.evrario.kfc.knight.net.KnightOnSubscriberListener
import com.evrario.kfc.knight.net.MotherModel
import com.evrario.kfc.knight.register.model.CompleteInfoModel
import com.evrario.kfc.knight.register.task.CommitCheckTask
import com.pelverix.android.common.http.rx.TasksRepository
import com.pelverix.android.common.mvp.base.kotlin.BaseFragment
import com.pelverix.android.common.ui.toast.ToastHelper
import com.pelverix.android.pass.restfull.core.model.BaseModel

/**
 * 确认信息的Fragment
 */
class EnsureInfoFragment : BaseFragment() {

    /**
     * This is set only when the fragment is built with an InfoViewModel. When it is non-null, it
     * turns on the bottom bar and is the first source for the model.
     */
    private var infoViewModel: CompleteInfoActivity.InfoViewModel? = null
    /**
     * This is set only in the bare-model mode and is used as the fallback wherever the view model
     * is absent.
     */
    private var completeInfoModel: CompleteInfoModel? = null

    override fun onHiddenChanged(hidden: Boolean) {
        if (!hidden) {
            // The view model's completeInfoModel is read at show time, so changes made while the
            // fragment was hidden appear.
            refreshView(infoViewModel?.completeInfoModel ?: completeInfoModel)
        }
        super.onHiddenChanged(hidden)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_ensure_info, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        initView()
        initAction()
    }

    private fun initView() {
        // Arguments must be set, so the fragment has to come from a newInstance method, and the
        // keys checked here must match the keys those methods write.
        if (arguments!!.containsKey("infoViewModel")) {
            infoViewModel = arguments!!.getSerializable("infoViewModel") as CompleteInfoActivity.InfoViewModel
            refreshView(infoViewModel?.completeInfoModel)
        } else {
            completeInfoModel = arguments!!.getSerializable("completeInfoModel") as CompleteInfoModel
            refreshView(completeInfoModel)
        }
    }

    /**
     * This needs the fragment's view, so it throws if called before onViewCreated or after the
     * view is destroyed.
     */
    fun refreshView(model: CompleteInfoModel?) {
        view!!.findViewById<TextView>(ResourceIds.ViewIds.phoneTv).text = model?.phone
        view!!.findViewById<TextView>(ResourceIds.ViewIds.typeTv).text = model?.workType?.desc
        view!!.findViewById<TextView>(ResourceIds.ViewIds.nativePlaceTv).text = model?.nativePlace
        view!!.findViewById<TextView>(ResourceIds.ViewIds.degreeTv).text = model?.degree
        view!!.findViewById<TextView>(ResourceIds.ViewIds.experienceTv).text = model?.workingExperience
        view!!.findViewById<TextView>(ResourceIds.ViewIds.ePlateTv).text = model?.ePlate
        // Kotlin's toString on a nullable value gives the text "null" when the model or the field
        // is null, whereas the fields above show empty text.
        view!!.findViewById<TextView>(ResourceIds.ViewIds.cityTv).text = model?.cityName.toString()
        view!!.findViewById<TextView>(ResourceIds.ViewIds.supplierTv).text = model?.supplierName.toString()
        view!!.findViewById<TextView>(ResourceIds.ViewIds.stationTv).text = model?.stationName.toString()

    }

    private fun initAction() {
        view!!.findViewById<TextView>(ResourceIds.ViewIds.lastStepBtn).setOnClickListener {
            (activity as? CompleteInfoActivity)?.let {
                // The old step is read before the next line overwrites it. The activity moves from
                // the current step, or from BASE when there is no view model, back to CERTIFICATE.
                // A host of any other type is skipped.
                it.changeStepTo(infoViewModel?.step ?: CompleteInfoActivity.StepEnum.BASE, CompleteInfoActivity.StepEnum.CERTIFICATE)
            }
            infoViewModel?.step = CompleteInfoActivity.StepEnum.CERTIFICATE
        }
        view!!.findViewById<ConstraintLayout>(ResourceIds.ViewIds.bottomCl).visibility = if (infoViewModel != null) View.VISIBLE else View.GONE
        view!!.findViewById<TextView>(ResourceIds.ViewIds.btnCommit).setOnClickListener {
            requestCommitCheck()
        }
    }

    /**
     * 提交信息审核请求
     */
    private fun requestCommitCheck() {
        // The hard cast requires the host to be a KnightBaseActivity, whose delegate owns the
        // loading dialog.
        val mDelegate = (activity as KnightBaseActivity<*>).mDelegate
        mDelegate.showLoadingDialog()
        // The model comes from the view model first, then from the bare model, then from an empty
        // CompleteInfoModel, so the task always gets a non-null model.
        val model = (infoViewModel?.completeInfoModel ?: completeInfoModel) ?: CompleteInfoModel()
        val task = CommitCheckTask(model)
        TasksRepository.getInstance()
            .buildTask(task)
            .activateTask(object : KnightOnSubscriberListener<BaseModel>() {
                override fun onStart() {
                }

                override fun onFinish() {
                    mDelegate.dismissLoadingDialog()
                    TasksRepository.getInstance().deleteTask(task)
                }

                override fun onsuccess(t: MotherModel<BaseModel>?) {
                    mDelegate.dismissLoadingDialog()
                    // Only errno 0 counts as success and opens the home screen; any other errno,
                    // or a null response, shows errmsg in a failure toast.
                    if (t != null && t.errno == 0) {
                        HomeActivity.startHomeActivity(activity!!)
                    } else {
                        ToastHelper.getInstance().showIconToast(R.drawable.toast_icon_failed_xxhdpi, t?.errmsg)
                    }
                }

                override fun onfailure(e: Throwable?) {
                    mDelegate.dismissLoadingDialog()
                    TasksRepository.getInstance().deleteTask(task)
                }
            })
    }

    companion object {
        /**
         * Builds the step-flow mode, which shows the bottom bar.
         */
        fun newInstance(infoViewModel: CompleteInfoActivity.InfoViewModel): EnsureInfoFragment {
            val fragment = EnsureInfoFragment()
            val bundle = Bundle()
            bundle.putSerializable("infoViewModel", infoViewModel)
            fragment.arguments = bundle
            return fragment
        }

        /**
         * Builds the read-only mode, which hides the bottom bar.
         */
        fun newInstance(completeInfoModel: CompleteInfoModel): EnsureInfoFragment {
            val fragment = EnsureInfoFragment()
            val bundle = Bundle()
            bundle.putSerializable("completeInfoModel", completeInfoModel)
            fragment.arguments = bundle
            return fragment
        }
    }

}
