/*
 * Collects degree and working experience through single-wheel pickers, and native place and plate
 * through length-limited text fields, writing each value into infoViewModel.completeInfoModel. The
 * view model comes from the arguments bundle filled by newInstance. onViewCreated runs initView
 * before initAction because the click handlers show the picker views that initView builds. The
 * back and commit buttons ask the hosting CompleteInfoActivity to move from the current step to
 * BASE or ENSURE, then record that step. When fix mode is on and the fragment becomes visible
 * again, refreshPage copies the model's values back into the inputs.
 */
package com.evrario.kfc.knight.register

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import com.evrario.kfc.knight.R
import com.evrario.kfc.knight.ResourceIds.ViewIds
import com.evrario.kfc.knight.register.view.InfoInputView
import com.evrario.kfc.knight.widget.pickerview.NXPicker
import com.evrario.kfc.knight.widget.pickerview.views.PickerModel
import com.evrario.kfc.knight.widget.pickerview.views.PickerView
import com.pelverix.android.common.image.upload.dp2px
import com.pelverix.android.common.mvp.base.kotlin.BaseFragment
import com.pelverix.android.common.ui.toast.ToastHelper
import com.pelverix.android.foundation.Screens
import com.pelverix.android.foundation.utils.SizeUtils

class CertificateInfoFragment : BaseFragment() {

    companion object {
        private val experienceList = arrayListOf("1年以内", "1-3年", "3-5年", "5年以上")

        private val degreeList = arrayListOf("初中", "中专", "大专", "本科", "硕士", "博士", "其他")

        /**
         * This flag lives in the companion, so every instance shares it and the latest newInstance
         * call decides it for all of them.
         */
        private var isFixMode = false

        /**
         * Stores the model under the key "infoViewModel", which initView and initAction both read
         * back. fixMode defaults to false.
         */
        fun newInstance(infoViewModel: CompleteInfoActivity.InfoViewModel, fixMode: Boolean = false): CertificateInfoFragment {
            isFixMode = fixMode
            return CertificateInfoFragment().apply {
                arguments = Bundle().apply { putSerializable("infoViewModel", infoViewModel) }
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_certificate_info, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        initView()
        initAction()
    }

    private lateinit var infoViewModel: CompleteInfoActivity.InfoViewModel

    private fun initView() {
        // If the arguments or the entry are missing, the non-nullable cast throws instead of
        // yielding null.
        infoViewModel = arguments?.getSerializable("infoViewModel") as CompleteInfoActivity.InfoViewModel

        val dwidth = (Screens.getScreenWidth() - dp2px(activity!!, 60f)) / 2f
        SizeUtils.px2dp(dwidth)

        // Each label is wrapped with isChoose false, so isSelected reports no row as chosen. The
        // list keeps the order of the companion list, seven entries for degree.
        val degreeList = mutableListOf<DegreePickerModel>()
        Companion.degreeList.forEach {
            degreeList.add(DegreePickerModel(isChoose = false, name = it))
        }
        // On a pick, the label is shown in the degree input and its name is stored. A null model
        // clears the text to "" and stores null.
        degreePickerView = NXPicker.with<DegreePickerModel>(activity!!).setData(degreeList).wheelCount(1).result { model, _, _, _ ->
            requireView().findViewById<InfoInputView>(ViewIds.degreeView).apply {
                setContentText(model?.showText ?: "")
            }
            infoViewModel.completeInfoModel.degree = model?.name
        }.build()

        // The same setup as degree, built from the four experience labels, with results going to
        // workingExperience.
        val experienceList = mutableListOf<ExperiencePickerModel>()
        Companion.experienceList.forEach {
            experienceList.add(ExperiencePickerModel(isChoose = false, name = it))
        }
        experiencePickerView = NXPicker.with<ExperiencePickerModel>(activity!!).setData(experienceList).wheelCount(1).result { model, _, _, _ ->
            requireView().findViewById<InfoInputView>(ViewIds.experienceView).apply {
                setContentText(model?.showText ?: "")
            }
            infoViewModel.completeInfoModel.workingExperience = model?.name
        }.build()
    }

    /**
     * Both pickers are assigned only in initView. Any show() call before initView has run would
     * throw.
     */
    private lateinit var degreePickerView: PickerView<DegreePickerModel>
    private lateinit var experiencePickerView: PickerView<ExperiencePickerModel>

    private fun initAction() {
        infoViewModel = arguments?.getSerializable("infoViewModel") as CompleteInfoActivity.InfoViewModel
        // changeStepTo gets the old step because infoViewModel.step is overwritten only
        // afterwards. If the host is not a CompleteInfoActivity, the call is skipped but the step
        // still changes.
        requireView().findViewById<TextView>(ViewIds.lastStepBtn).setOnClickListener {
            (activity as? CompleteInfoActivity)
                    ?.changeStepTo(infoViewModel.step, CompleteInfoActivity.StepEnum.BASE)
            infoViewModel.step = CompleteInfoActivity.StepEnum.BASE
        }

        requireView().findViewById<TextView>(ViewIds.commitBtn).setOnClickListener {
            // Degree and experience are already stored by the picker callbacks, so commit only
            // copies the two free-text fields, read from each input's inner EditText.
            infoViewModel.completeInfoModel.nativePlace = requireView().findViewById<InfoInputView>(ViewIds.nativePlaceView).findViewById<EditText>(ViewIds.contentTv).text.toString()
            infoViewModel.completeInfoModel.ePlate = requireView().findViewById<InfoInputView>(ViewIds.plateView).findViewById<EditText>(ViewIds.contentTv).text.toString()

            (activity as? CompleteInfoActivity)
                    ?.changeStepTo(infoViewModel.step, CompleteInfoActivity.StepEnum.ENSURE)
            infoViewModel.step = CompleteInfoActivity.StepEnum.ENSURE
        }

        requireView().findViewById<InfoInputView>(ViewIds.degreeView).setOnClickListener {
            degreePickerView.show()
        }

        requireView().findViewById<InfoInputView>(ViewIds.experienceView).setOnClickListener {
            experiencePickerView.show()
        }

        (requireView().findViewById<InfoInputView>(ViewIds.nativePlaceView)).apply {
            // Inside apply, the receiver is the input view, so the label points the call at the
            // fragment's helper.
            this@CertificateInfoFragment.addTextChangedListener(this)
        }
        (requireView().findViewById<InfoInputView>(ViewIds.plateView)).apply {
            this@CertificateInfoFragment.addTextChangedListener(this)
        }
    }

    private fun addTextChangedListener(inputView: InfoInputView) {
        inputView.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // The limit is chosen by comparing the watched view with the views found by id: 30
                // for native place, 50 for plate or any other view.
                val max = if (inputView == requireView().findViewById<InfoInputView>(ViewIds.nativePlaceView)) {
                    30
                } else if (inputView == requireView().findViewById<InfoInputView>(ViewIds.plateView)) {
                    50
                } else {
                    50
                }
                // Example: pasting 35 characters into native place deletes positions 30 to 35 and
                // shows the limit 30 in a toast. The delete fires this watcher again, but the
                // length then equals max, so the trim stops there.
                if ((s?.length ?: 0) > max) {
                    s?.delete(max, s.length)
                    ToastHelper.getInstance().showToast("最多只能填写${max}个字")
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }
        })
    }

    /**
     * Both picker models only expose name as the shown text. isChoose is mutable, though nothing
     * here sets it to true.
     */
    class DegreePickerModel constructor(var isChoose: Boolean = false, val name: String) : PickerModel {
        override fun isSelected(): Boolean = isChoose
        override val showText: String get() = name
    }

    class ExperiencePickerModel constructor(var isChoose: Boolean = false, val name: String) : PickerModel {
        override fun isSelected(): Boolean = isChoose
        override val showText: String get() = name
    }

    override fun onHiddenChanged(hidden: Boolean) {
        // Runs only when the fragment is shown again, not when it is hidden, and only in fix mode.
        if (hidden.not() && isFixMode) {
            refreshPage()
        }
        super.onHiddenChanged(hidden)
    }

    /**
     * Each null model field is shown as an empty string. The text inputs go through the same
     * length watchers as typed text.
     */
    fun refreshPage() {
        requireView().findViewById<InfoInputView>(ViewIds.nativePlaceView).apply {
            setContentText(infoViewModel.completeInfoModel.nativePlace ?: "")
        }

        requireView().findViewById<InfoInputView>(ViewIds.degreeView).apply {
            setContentText(infoViewModel.completeInfoModel.degree ?: "")
        }

        requireView().findViewById<InfoInputView>(ViewIds.experienceView).apply {
            setContentText(infoViewModel.completeInfoModel.workingExperience ?: "")
        }

        requireView().findViewById<InfoInputView>(ViewIds.plateView).apply {
            setContentText(infoViewModel.completeInfoModel.ePlate ?: "")
        }
    }
}
