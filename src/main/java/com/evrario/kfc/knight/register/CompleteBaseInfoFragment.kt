/*
 * Collects the rider's work type, city, supplier and station for one registration step, writing
 * each choice into infoViewModel.completeInfoModel and showing it in four InfoInputView rows.
 * Choices cascade: the type picker clears city, supplier and station; the city dialog clears
 * supplier and station. For OWN the city's first supplier and its first station are filled in
 * automatically and the supplier and station rows ignore taps. Otherwise the supplier dialog fills
 * stationPickerList for the station picker. Each row reports text changes to afterTextChanged,
 * which enables the next button only when all four rows have text.
 */
package com.evrario.kfc.knight.register

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.evrario.kfc.knight.R
import com.evrario.kfc.knight.ResourceIds
import com.evrario.kfc.knight.register.CompleteInfoActivity.StepEnum
import com.evrario.kfc.knight.register.model.BaseInfoModel
import com.evrario.kfc.knight.register.model.BaseInfoStationModel
import com.evrario.kfc.knight.register.model.BaseInfoSupplyModel
import com.evrario.kfc.knight.register.model.BaseInfoZoneModel
import com.evrario.kfc.knight.register.model.WorkType
import com.evrario.kfc.knight.register.view.InfoInputView
import com.evrario.kfc.knight.register.view.SearchDialogFragment
import com.evrario.kfc.knight.register.view.SearchDialogFragment.SearchDialogModel
import com.evrario.kfc.knight.widget.pickerview.NXPicker
import com.evrario.kfc.knight.widget.pickerview.views.PickerModel
import com.evrario.kfc.knight.widget.pickerview.views.PickerView
import com.pelverix.android.common.mvp.base.kotlin.BaseFragment
import com.pelverix.android.common.ui.toast.ToastHelper

//完善信息
class CompleteBaseInfoFragment : BaseFragment(), TextWatcher {

    /**
     * isFixMode lives in the companion, so it is one value shared by every instance; each
     * newInstance call overwrites it.
     */
    companion object {
        /**
         * Serializes the view model into the arguments; initView reads it back under the same key.
         */
        fun newInstance(infoViewModel: CompleteInfoActivity.InfoViewModel, isFixMode: Boolean = false): CompleteBaseInfoFragment {
            this.isFixMode = isFixMode
            val fragment = CompleteBaseInfoFragment()
            val bundle = Bundle()
            bundle.putSerializable("infoViewModel", infoViewModel)
            fragment.arguments = bundle
            return fragment
        }

        private var isFixMode: Boolean = false
    }

    /**
     * Assigned in initView from the arguments; reading it before onViewCreated throws.
     */
    lateinit var infoViewModel: CompleteInfoActivity.InfoViewModel

    /**
     * Built in initView. The four views must exist before the pickers, because their callbacks
     * look them up with requireView.
     */
    private lateinit var typePickerView: PickerView<RiderPickerModel>
    private lateinit var stationPickerView: PickerView<StationPickerModel>

    /**
     * Wraps a WorkType as a picker row. isChoose is always false for the three rows built in
     * initView.
     */
    class RiderPickerModel(var isChoose: Boolean = false, val type: WorkType) : PickerModel {
        override fun isSelected() = isChoose
        override val showText get() = type.desc
    }

    /**
     * Wraps one station from the chosen supplier; a null station name is shown as empty text.
     */
    class StationPickerModel(var isChoose: Boolean = false, val model: BaseInfoStationModel) : PickerModel {
        override fun isSelected() = isChoose
        override val showText get() = model.name ?: ""
    }

    /**
     * Zones from the base info, filled only by refreshBaseInfo; while it is empty, a tap on the
     * city row asks the activity for base info instead of opening the dialog.
     */
    var cityList = ArrayList<BaseInfoZoneModel>()
    /**
     * This same list instance is given to stationPickerView and is cleared and refilled in place,
     * never replaced.
     */
    var stationPickerList = ArrayList<StationPickerModel>()
    /**
     * Non-OWN supplier choices for the chosen city: every supply entry except the first.
     */
    var supplierList = ArrayList<BaseInfoSupplyModel>()

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_complete_base_info, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        initView()
        initAction()
    }

    private fun initView() {
        // The cast to a non-null type throws if the fragment was not made through newInstance.
        infoViewModel = arguments?.getSerializable("infoViewModel") as CompleteInfoActivity.InfoViewModel
        requireView()
            .findViewById<TextView>(ResourceIds.ViewIds.phoneTv)
            .text = infoViewModel.completeInfoModel.bindPhone
        // The type picker offers OWN, FULL_TIME and PART_TIME. A pick clears the dependent rows
        // and lists, because they depend on the type. A null model stores OWN.
        typePickerView = NXPicker
            .with<RiderPickerModel>(activity!!)
            .setData(listOf(RiderPickerModel(type = WorkType.OWN), RiderPickerModel(type = WorkType.FULL_TIME), RiderPickerModel(type = WorkType.PART_TIME)))
            .wheelCount(1)
            .result { model, _, _, _ ->
                requireView()
                    .findViewById<InfoInputView>(ResourceIds.ViewIds.riderTypeView)
                    .setContentText(model?.showText)
                requireView()
                    .findViewById<InfoInputView>(ResourceIds.ViewIds.cityView)
                    .setContentText("")
                requireView()
                    .findViewById<InfoInputView>(ResourceIds.ViewIds.supplierView)
                    .setContentText("")
                requireView()
                    .findViewById<InfoInputView>(ResourceIds.ViewIds.stationView)
                    .setContentText("")
                supplierList.clear()
                stationPickerList.clear()
                infoViewModel.completeInfoModel.workType = model?.type ?: WorkType.OWN
            }
            .build()
        // The station picker uses stationPickerList, which the supplier dialog refills. A null
        // pick stores station id 0 and an empty name.
        stationPickerView = NXPicker
            .with<StationPickerModel>(activity!!)
            .setData(stationPickerList)
            .wheelCount(1)
            .result { model, _, _, _ ->
                requireView()
                    .findViewById<InfoInputView>(ResourceIds.ViewIds.stationView)
                    .setContentText(model?.showText)
                infoViewModel.completeInfoModel.stationId = model?.model?.id ?: 0
                infoViewModel.completeInfoModel.stationName = model?.showText ?: ""
            }
            .build()
    }

    /**
     * Uses only the first supplier and that supplier's first station. Example: for suppliers
     * [A(stations S1,S2), B], it shows A and S1. An empty list, or a supplier with no stations,
     * gives empty text, id 0 and an empty name.
     */
    internal fun showOwnSupplierAndStation(list: List<BaseInfoSupplyModel>) {
        requireView()
                .findViewById<InfoInputView>(ResourceIds.ViewIds.supplierView)
                .setContentText(list.firstOrNull()?.name)
        infoViewModel.completeInfoModel.supplierId = list.firstOrNull()?.id
                ?: 0
        infoViewModel.completeInfoModel.supplierName = list.firstOrNull()?.name ?: ""

        val station = list.firstOrNull()?.station?.firstOrNull()
        requireView()
                .findViewById<InfoInputView>(ResourceIds.ViewIds.stationView)
                .setContentText(station?.name)
        infoViewModel.completeInfoModel.stationId = station?.id ?: 0
        infoViewModel.completeInfoModel.stationName = station?.name ?: ""
    }

    private fun initAction() {
        // Each of the four rows reports edits here, so the next button is recomputed whenever a
        // row's text changes.
        requireView().findViewById<InfoInputView>(ResourceIds.ViewIds.riderTypeView).addTextChangedListener(this)
        requireView().findViewById<InfoInputView>(ResourceIds.ViewIds.cityView).addTextChangedListener(this)
        requireView().findViewById<InfoInputView>(ResourceIds.ViewIds.supplierView).addTextChangedListener(this)
        requireView().findViewById<InfoInputView>(ResourceIds.ViewIds.stationView).addTextChangedListener(this)
        requireView().findViewById<InfoInputView>(ResourceIds.ViewIds.riderTypeView).setOnClickListener {
            typePickerView.show()
        }
        requireView().findViewById<InfoInputView>(ResourceIds.ViewIds.cityView).setOnClickListener {
            // Without zones the tap only requests base info and returns; the user must tap again
            // once cityList is filled.
            if (cityList.isEmpty()) {
                (activity as? CompleteInfoActivity)?.requestBaseInfo()
                return@setOnClickListener
            }
            val list = ArrayList<SearchDialogModel<BaseInfoZoneModel>>()
            cityList.forEach {
                list.add(SearchDialogModel(it.name, it))
            }
            SearchDialogFragment.newInstance(list, "请选择城市", true) {
                requireView().findViewById<InfoInputView>(ResourceIds.ViewIds.cityView).setContentText(it.name)
                requireView().findViewById<InfoInputView>(ResourceIds.ViewIds.supplierView).setContentText("")
                requireView().findViewById<InfoInputView>(ResourceIds.ViewIds.stationView).setContentText("")

                supplierList.clear()
                stationPickerList.clear()

                infoViewModel.completeInfoModel.cityId = it.id ?: 0
                infoViewModel.completeInfoModel.cityName = it.name ?: ""

                // The city's supply list splits by type. Example: supplies [A, B, C] gives A
                // automatically for OWN, and a choice of B and C otherwise. A city with one supply
                // leaves supplierList empty for non-OWN, so the supplier row shows the toast.
                if (infoViewModel.completeInfoModel.workType == WorkType.OWN) {
                    // A city with no supplies passes an empty BaseInfoSupplyModel, so the rows are
                    // cleared and the ids set to 0.
                    val supplyList = it.supply?.firstOrNull() ?: BaseInfoSupplyModel()
                    showOwnSupplierAndStation(listOf(supplyList))
                } else {
                    val subList = it.supply?.drop(1) ?: ArrayList()
                    supplierList.addAll(subList)
                }
            }.show(fragmentManager, "")
        }
        requireView().findViewById<InfoInputView>(ResourceIds.ViewIds.supplierView).setOnClickListener {
            // OWN supplier and station are set by showOwnSupplierAndStation, so taps on these rows
            // do nothing.
            if (infoViewModel.completeInfoModel.workType == WorkType.OWN) return@setOnClickListener
            // supplierList is empty until a non-OWN city is chosen, and again after any type or
            // city change.
            if (supplierList.isEmpty()) {
                ToastHelper.getInstance().showToast("请先选择城市")
                return@setOnClickListener
            }
            val list = ArrayList<SearchDialogModel<BaseInfoSupplyModel>>()
            supplierList.forEach {
                list.add(SearchDialogModel(it.name, it))
            }
            SearchDialogFragment.newInstance(list, "请选择供应商") {
                requireView().findViewById<InfoInputView>(ResourceIds.ViewIds.supplierView).setContentText(it.name)
                requireView().findViewById<InfoInputView>(ResourceIds.ViewIds.stationView).setContentText("")

                // Rebuilds the station choices from this supplier with none marked selected. The
                // stored station id and name stay as they were until a station is picked.
                infoViewModel.completeInfoModel.supplierId = it.id ?: 0
                val stationList = it.station
                stationPickerList.clear()
                stationList?.forEach { supplyModel ->
                    stationPickerList.add(StationPickerModel(false, supplyModel))
                }
                infoViewModel.completeInfoModel.supplierName = it.name ?: ""
            }.show(fragmentManager, "")
        }
        requireView().findViewById<InfoInputView>(ResourceIds.ViewIds.stationView).setOnClickListener {
            if (infoViewModel.completeInfoModel.workType == WorkType.OWN) return@setOnClickListener
            // Stations exist only after a supplier is chosen in the dialog above.
            if (stationPickerList.isEmpty()) {
                ToastHelper.getInstance().showToast("请先选择供应商")
                return@setOnClickListener
            }
            stationPickerView.show()
        }
        // The activity gets the current step before it is overwritten, so it can move from that
        // step to CERTIFICATE.
        requireView().findViewById<TextView>(ResourceIds.ViewIds.btnNext).setOnClickListener {
            (activity as? CompleteInfoActivity)?.changeStepTo(infoViewModel.step, StepEnum.CERTIFICATE)
            infoViewModel.step = StepEnum.CERTIFICATE
        }
    }

    /**
     * The next button is enabled only when all four rows have non-null, non-empty text. Clearing
     * any row through setContentText("") disables it again, if that row reports the change.
     */
    override fun afterTextChanged(p0: Editable?) {
        requireView().findViewById<TextView>(ResourceIds.ViewIds.btnNext).isEnabled =
            requireView().findViewById<InfoInputView>(ResourceIds.ViewIds.riderTypeView).getContentText().isNullOrEmpty().not() &&
                    requireView().findViewById<InfoInputView>(ResourceIds.ViewIds.cityView).getContentText().isNullOrEmpty().not() &&
                    requireView().findViewById<InfoInputView>(ResourceIds.ViewIds.supplierView).getContentText().isNullOrEmpty().not() &&
                    requireView().findViewById<InfoInputView>(ResourceIds.ViewIds.stationView).getContentText().isNullOrEmpty().not()
    }

    override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
    }

    override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
    }

    /**
     * In fix mode the rows are refilled from the stored model each time the fragment is shown
     * again.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        if (!hidden && isFixMode) {
            refreshPage()
        }
        super.onHiddenChanged(hidden)
    }

    /**
     * Replaces cityList with the model's zones; a null zone list leaves it empty.
     */
    fun refreshBaseInfo(model: BaseInfoModel) {
        cityList.clear()
        model.zone?.forEach { baseInfoZoneModel ->
            cityList.add(baseInfoZoneModel)
        }
    }

    /**
     * Shows completeInfoModel.phone, whereas initView shows bindPhone. A null workType leaves the
     * type row with null text, which keeps the next button disabled.
     */
    fun refreshPage() {
        requireView()
            .findViewById<TextView>(ResourceIds.ViewIds.phoneTv)
            .text = infoViewModel.completeInfoModel.phone
        val workType = infoViewModel.completeInfoModel.workType
        requireView()
            .findViewById<InfoInputView>(ResourceIds.ViewIds.riderTypeView)
            .setContentText(workType?.desc)
        requireView()
            .findViewById<InfoInputView>(ResourceIds.ViewIds.cityView)
            .setContentText(infoViewModel.completeInfoModel.cityName)
        requireView()
            .findViewById<InfoInputView>(ResourceIds.ViewIds.supplierView)
            .setContentText(infoViewModel.completeInfoModel.supplierName)
        requireView()
            .findViewById<InfoInputView>(ResourceIds.ViewIds.stationView)
            .setContentText(infoViewModel.completeInfoModel.stationName)
    }
}
