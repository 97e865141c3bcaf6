/*
 * Collects a rider's daily epidemic-prevention report: vaccination status, NAT result and date,
 * health code and body temperature. It then uploads the report. Three spinners, a date dialog and
 * a temperature field all feed one shared flag, btnSubmitEnabled, which the temperature watcher,
 * the spinner listener and the date dialog's confirm button each recompute with the same chain of
 * checks. Submitting checks the form again and shows a confirmation dialog; only its confirm
 * button calls reportHealthInfo. reportHealthInfo builds a model from spinner positions and field
 * text, sends it as a task, and reports the outcome through setResult and bus messages that carry
 * one of the result codes. An optional saved model from the intent can prefill the form.
 */
package com.evrario.kfc.knight.global.epdprv

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.AdapterView
import android.widget.BaseAdapter
import android.widget.Button
import android.widget.DatePicker
import android.widget.TextView
import android.widget.Toast
import com.evrario.kfc.knight.R
import com.evrario.kfc.knight.base.BaseActivityDelegate
import com.evrario.kfc.knight.base.KnightBaseActivity
import com.evrario.kfc.knight.managers.BusMessageManager
import com.evrario.kfc.knight.model.BussMsgType
import com.evrario.kfc.knight.model.RiderInfo
import com.evrario.kfc.knight.net.KnightOnSubscriberListener
import com.evrario.kfc.knight.net.MotherModel
import com.pelverix.android.common.http.rx.TasksRepository
import com.pelverix.android.common.ui.dialog.CommonConfirmDialog
import com.pelverix.android.foundation.Encryption
import kotlinx.android.synthetic.main.activity_epidemic_prevention_info_report.*
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

/**
 * The layout's views are reached through synthetic properties such as spinnerNat, editYear and
 * txtTemperature, so a view id renamed in the layout must also be renamed here.
 */
class EpidemicPreventionInfoReportActivity : KnightBaseActivity<BaseActivityDelegate>() {

    companion object {
        private const val INTENT_KEY_RIDER_ID = "INTENT_KEY_RIDER_ID"
        private const val INTENT_KEY_INFO_MODEL = "INTENT_KEY_INFO_MODEL"
        /**
         * Outcome codes sent with EPIDEMIC_PREVENTION_INFO_REPORT_RESULT bus messages. CONFORM and
         * INCONFORM are also passed to setResult, while REPORT_FAIL only goes on the bus.
         */
        const val RESULT_CODE_CONFORM = 1               // 防疫合规
        const val RESULT_CODE_INCONFORM = 2             // 上传成功，但不符合防疫要求
        const val RESULT_CODE_REPORT_FAIL = 3           // 上传失败
        /**
         * Temperatures at or above this value are drawn in red: 37.4 turns red, 37.3 stays
         * black_333333. It only affects colors; the submit checks never compare against it.
         */
        private const val FEVER_TEMPERATURE = 37.4f     // 发烧温度

        /**
         * Puts the rider id in the intent, or an empty string when riderInfo or its rider_id is
         * null. The saved model is added only when given, and onCreate reads it back with
         * getSerializableExtra.
         */
        fun navigate(context: Context, riderInfo: RiderInfo?, epidemicPreventionInfoViewModel: EpidemicPreventionInfoViewModel? = null) {
            context.startActivity(Intent(context, EpidemicPreventionInfoReportActivity::class.java).apply {
                putExtra(INTENT_KEY_RIDER_ID, riderInfo?.rider_id ?: "")
                epidemicPreventionInfoViewModel?.let {
                    putExtra(INTENT_KEY_INFO_MODEL, it)
                }
            })
        }
    }

    /**
     * 疫苗接种spinner选项
     */
    private val vaccinationChoices = arrayListOf(
            ColoredItem("请选择", R.color.gray_cccccc),
            ColoredItem("已接种1针", R.color.green_64b93c),
            ColoredItem("已接种2针", R.color.green_64b93c),
            ColoredItem("已接种3针以上", R.color.green_64b93c),
            ColoredItem("未接种", R.color.red_d62f35)
    )

    /**
     * 核酸spinner选项
     */
    private val natChoices = arrayListOf(
            ColoredItem("请选择", R.color.gray_cccccc),
            ColoredItem("阴性", R.color.green_64b93c),
            ColoredItem("阳性", R.color.red_d62f35)
    )

    /**
     * 健康码spinner选项
     */
    private val healthCodeChoices = arrayListOf(
            ColoredItem("请选择", R.color.gray_cccccc),
            ColoredItem("绿码", R.color.green_64b93c),
            ColoredItem("黄码", R.color.orange_cd8244),
            ColoredItem("红码", R.color.red_d62f35)

    )

    /**
     * 所有输入项是否合格
     */
    private var btnSubmitEnabled = false

    var spinnerNatSelectInManual = false

    /**
     * 快速填写
     */
    private var mEpidemicPreventionInfoModel: EpidemicPreventionInfoViewModel? = null


    /**
     * SHA-1 digest string of the rider id taken from the intent, set once in onCreate.
     */
    private var mDigestedRiderId: String = ""

    override fun createActivityDelegate(): BaseActivityDelegate {
        return BaseActivityDelegate(this, R.layout.activity_epidemic_prevention_info_report)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_epidemic_prevention_info_report)
        mDigestedRiderId = Encryption.encryptSHA1ToString(intent.getStringExtra(INTENT_KEY_RIDER_ID))
        // The let body runs only when the extra exists, so without a saved model the field stays
        // null and the fast-fill button is hidden below.
        intent.getSerializableExtra(INTENT_KEY_INFO_MODEL)?.let {
            mEpidemicPreventionInfoModel = it as EpidemicPreventionInfoViewModel?
        }

        // In each list the first entry is the gray placeholder at position 0. Every check treats
        // position 0 as "not chosen", and the chosen position is itself the value that
        // reportHealthInfo sends and loadSavedInfo restores, so reordering entries changes what
        // gets reported.
        spinnerVaccination.adapter = MySpinnerAdapter(this, vaccinationChoices)
        spinnerNat.adapter = MySpinnerAdapter(this, natChoices)
        spinnerHealthCode.adapter = MySpinnerAdapter(this, healthCodeChoices)

        // One listener serves all three spinners and re-evaluates the whole form, not just the
        // spinner that changed.
        spinnerVaccination.onItemSelectedListener = spinnerSelectChangeListener
        spinnerNat.onItemSelectedListener = spinnerSelectChangeListener
        spinnerHealthCode.onItemSelectedListener = spinnerSelectChangeListener

        btnSelectNatDate.setOnClickListener {
            showNatDatePicker()
        }
        btnSubmit.setOnClickListener {
            onSubmitButtonClicked()
        }
        // Only afterTextChanged does work: each edit recolors the temperature and re-runs the form
        // check.
        txtTemperature.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                changeTextColorAfterTemperatureChanged(s)
            }

            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

            }
        })

        // Without a saved model the fast-fill button is disabled, gray and gone. With one it is
        // shown in orange and copies the model into the form when pressed.
        if (mEpidemicPreventionInfoModel == null) {
            btnFastFill.isEnabled = false
            btnFastFill.setBackgroundResource(R.drawable.background_recangle_gray)
            btnFastFill.visibility = View.GONE
        } else {
            btnFastFill.isEnabled = true
            btnFastFill.setBackgroundResource(R.drawable.shape_recangle_5corners_orange)
            btnFastFill.visibility = View.VISIBLE
        }

        btnFastFill.setOnClickListener {
            loadSavedInfo()
        }
    }

    /**
     * 加载已保存的信息
     */
    private fun loadSavedInfo() {
        // Returns at once when no saved model was passed.
        val epidemicInfoModel =
            mEpidemicPreventionInfoModel ?: return
        val vacc = epidemicInfoModel.vaccination
        val nat = epidemicInfoModel.nat
        try {
            // natDate is expected in yyyyMMdd form, the same shape reportHealthInfo builds. A
            // value that fails to parse throws into the empty catch, leaving the date fields as
            // they were while the spinners and temperature still load.
            val sdf = SimpleDateFormat("yyyyMMdd", Locale.CHINA)
            val natTime = sdf.parse("${epidemicInfoModel.natDate}")

            val calendar = Calendar.getInstance(Locale.CHINA)
            calendar.time = natTime
            val year = calendar.get(Calendar.YEAR)
            val month = calendar.get(Calendar.MONTH) + 1  // Calendar的月份从0开始
            val day = calendar.get(Calendar.DAY_OF_MONTH)
            if (year != -1 && month != -1 && day != -1) {
                this.editYear.setText("$year")
                this.editMonth.setText("$month")
                this.editDay.setText("$day")
            }
        } catch (e: Exception) {
        }
        val code = epidemicInfoModel.healthCode
        val temperature = epidemicInfoModel.temperature

        // Saved values are spinner positions, and -1 means "not set". A changed selection reaches
        // spinnerSelectChangeListener, which re-checks the form.
        if (vacc != -1) this.spinnerVaccination.setSelection(vacc, true)
        if (nat != -1) this.spinnerNat.setSelection(nat, true)
        if (code != -1) this.spinnerHealthCode.setSelection(code, true)
        // -1.0 marks a missing temperature, and the float is compared within 1e-6 rather than with
        // ==. Setting the text fires the temperature watcher; a saved 36.5 becomes the text 36.5,
        // which passes textIsValidTemperature.
        if (Math.abs(temperature - -1.0f) > 1e-6) this.txtTemperature.setText("$temperature")
    }

    /**
     * 温度改变后同步更改文字颜色
     */
    private fun changeTextColorAfterTemperatureChanged(s: Editable?) {
        if (!s.isNullOrEmpty()) {
            val t = s.toString()
            // Text that is not a float, such as 3a, throws here and falls to the catch below.
            try {
                val tempNum = t.toFloat()
                // Recolors on every parseable edit, using the same threshold as the confirmation
                // dialog.
                if (tempNum >= FEVER_TEMPERATURE) {
                    this.txtTemperature.setTextColor(resources.getColor(R.color.red_d62f35))
                } else {
                    this.txtTemperature.setTextColor(resources.getColor(R.color.black_333333))
                }
                // 判断是否已填写完毕，是则更改btnSubmit样式
                this.btnSubmitEnabled = if (!textIsValidTemperature(t, tempNum)) {
                    // Checks run in a fixed order: temperature, NAT date (only editYear is
                    // tested), vaccination, NAT result, health code. The first failure grays the
                    // button and yields false; only when all pass does the button turn red and the
                    // flag become true. The same chain is repeated in showNatDatePicker and
                    // spinnerSelectChangeListener, so a new field must be added to all three.
                    btnSubmit.setBackgroundResource(R.drawable.background_recangle_gray)
                    false
                } else if (editYear.text.toString().isEmpty()) {
                    btnSubmit.setBackgroundResource(R.drawable.background_recangle_gray)
                    false
                } else if (spinnerVaccination.selectedItemPosition == 0) {
                    btnSubmit.setBackgroundResource(R.drawable.background_recangle_gray)
                    false
                } else if (spinnerNat.selectedItemPosition == 0) {
                    btnSubmit.setBackgroundResource(R.drawable.background_recangle_gray)
                    false
                } else if (spinnerHealthCode.selectedItemPosition == 0) {
                    btnSubmit.setBackgroundResource(R.drawable.background_recangle_gray)
                    false
                } else {
                    btnSubmit.setBackgroundResource(R.drawable.shape_recangle_5corners_red)
                    true
                }

            } catch (e: Exception) {
                // Unparseable temperature text grays the button and blocks submission.
                btnSubmit.setBackgroundResource(R.drawable.background_recangle_gray)
                this.btnSubmitEnabled = false

            }
        }
    }

    /**
     * 显示核酸检测日期的datepicker
     */
    private fun showNatDatePicker() {
        // Title-less date dialog. setCancelable(false) stops the back key and outside touches from
        // closing it, so only the back and ensure views dismiss it.
        Dialog(this).apply Dialog@{
            setCancelable(false)
            requestWindowFeature(Window.FEATURE_NO_TITLE)
            setContentView(R.layout.dialog_pick_date)
            val title = findViewById<TextView>(R.id.title).apply {
                text = "选择最近一次核酸检测日期"
            }

            val datePicker = findViewById<DatePicker>(R.id.date_picker).apply {
                // Caps the picker at the current time so a future test date can't be picked.
                maxDate = Date().time
            }
            val txt_back = findViewById<TextView>(R.id.back)
            val txt_ensure = findViewById<TextView>(R.id.ensure)
            txt_back.setOnClickListener {
                dismiss()
            }

            txt_ensure.setOnClickListener {
                // DatePicker months start at 0, hence the + 1. Month and day are written without
                // leading zeros; reportHealthInfo pads them later.
                this@EpidemicPreventionInfoReportActivity.editYear.setText("${datePicker.year}")
                this@EpidemicPreventionInfoReportActivity.editMonth.setText("${datePicker.month + 1}")
                this@EpidemicPreventionInfoReportActivity.editDay.setText("${datePicker.dayOfMonth}")
                // 同时判断提交按钮是否可点击
                this@EpidemicPreventionInfoReportActivity.btnSubmitEnabled =
                    try {
                        // The date fields have no listener of their own, so the form check is
                        // re-run here. An empty temperature makes toFloat throw, and the button
                        // stays gray.
                        val t = this@EpidemicPreventionInfoReportActivity.txtTemperature.text.toString()
                        val tempNum = t.toFloat()
                        if (!textIsValidTemperature(t, tempNum)) {
                            this@EpidemicPreventionInfoReportActivity.btnSubmit.setBackgroundResource(R.drawable.background_recangle_gray)
                            false
                        } else if (this@EpidemicPreventionInfoReportActivity.editYear.text.toString().isEmpty()) {
                            this@EpidemicPreventionInfoReportActivity.btnSubmit.setBackgroundResource(R.drawable.background_recangle_gray)
                            false
                        } else if (this@EpidemicPreventionInfoReportActivity.spinnerVaccination.selectedItemPosition == 0) {
                            this@EpidemicPreventionInfoReportActivity.btnSubmit.setBackgroundResource(R.drawable.background_recangle_gray)
                            false
                        } else if (this@EpidemicPreventionInfoReportActivity.spinnerNat.selectedItemPosition == 0) {
                            this@EpidemicPreventionInfoReportActivity.btnSubmit.setBackgroundResource(R.drawable.background_recangle_gray)
                            false
                        } else if (this@EpidemicPreventionInfoReportActivity.spinnerHealthCode.selectedItemPosition == 0) {
                            this@EpidemicPreventionInfoReportActivity.btnSubmit.setBackgroundResource(R.drawable.background_recangle_gray)
                            false
                        } else {
                            this@EpidemicPreventionInfoReportActivity.btnSubmit.setBackgroundResource(R.drawable.shape_recangle_5corners_red)
                            true
                        }
                    } catch (e: Exception) {
                        this@EpidemicPreventionInfoReportActivity.btnSubmit.setBackgroundResource(R.drawable.background_recangle_gray)
                        false
                    }
                dismiss()
            }
            show()
        }

    }

    /**
     * 提交按钮的点击处理
     */
    private fun onSubmitButtonClicked() {
        // With the flag false, one message is chosen and toasted. Each later check overwrites the
        // earlier message, so the final priority is vaccination, NAT result, NAT date, health
        // code, then temperature. For example, text 36 with no vaccination chosen toasts the
        // vaccination message, not the decimal-place one.
        if (!this.btnSubmitEnabled) {
            var msg = ""
            val t = this.txtTemperature.text.toString()
            try {
                val tempNum = t.toFloat()
                if (!textIsValidTemperature(t, tempNum)) {
                    msg = "体温必须精确到小数点后一位"
                }
            } catch (e: Exception) {
                // An empty or non-numeric temperature throws here and yields the fill-in message.
                msg = "请填写今日体温"
            }
            msg = if (this.spinnerHealthCode.selectedItemPosition == 0) {
                "请选择今日健康码"
            } else msg

            msg = if (this.editYear.text.isNullOrEmpty()) {
                "请选择最新核算检测日期"
            } else msg

            msg = if (this.spinnerNat.selectedItemPosition == 0) {
                "请选择最新核酸检测结果"
            } else msg

            msg = if (this.spinnerVaccination.selectedItemPosition == 0) {
                "请选择疫苗接种状态"
            } else msg

            Toast.makeText(this@EpidemicPreventionInfoReportActivity, msg, Toast.LENGTH_LONG).show()
            return
        } else {
            // With the flag set, the temperature is still parsed and checked again. A parse
            // failure or an invalid value toasts and returns before any confirmation dialog
            // appears.
            val t = this.txtTemperature.text.toString()
            val tempFromTextBox = try {
                val tempNum = t.toFloat()
                tempNum
            } catch (e: Exception) {
                Toast.makeText(this@EpidemicPreventionInfoReportActivity, "体温必须是数字", Toast.LENGTH_LONG).show()
                return
            }
            if (!textIsValidTemperature(t, tempFromTextBox)) {
                Toast.makeText(this@EpidemicPreventionInfoReportActivity, "体温必须精确到小数点后一位", Toast.LENGTH_LONG).show()
                return
            }
            // 确认弹窗
            Dialog(this).apply dialog@{
                // Each summary row takes the text and color of the list entry at its spinner's
                // current position, so each list must stay in the order its spinner shows.
                setTitle("请确认您所填报的健康信息")
                requestWindowFeature(Window.FEATURE_NO_TITLE)
                setContentView(R.layout.dialog_edidemic_prevention_info_upload_confirm)
                val vaccination =
                    findViewById<TextView>(R.id.txt_vaccination)
                        .apply {
                            val theOne =
                                vaccinationChoices[this@EpidemicPreventionInfoReportActivity.spinnerVaccination.selectedItemPosition]
                            this.setTextColor(this.resources.getColor(theOne.color))
                            this.text = theOne.text
                        }
                val nat = findViewById<TextView>(R.id.txt_nat).apply {
                    val theOne =
                        natChoices[this@EpidemicPreventionInfoReportActivity.spinnerNat.selectedItemPosition]
                    this.setTextColor(this.resources.getColor(theOne.color))
                    text = theOne.text
                }
                val code =
                    findViewById<TextView>(R.id.txt_health_code).apply {
                        val theOne =
                            healthCodeChoices[this@EpidemicPreventionInfoReportActivity.spinnerHealthCode.selectedItemPosition]
                        this.setTextColor(this.resources.getColor(theOne.color))
                        this.text = theOne.text
                    }
                val temperature = findViewById<TextView>(R.id.txtTemperature).apply {
                    // Only temperatures below FEVER_TEMPERATURE are colored green; others keep the
                    // layout's color. The raw field text is shown with a degree sign, so 36.50 is
                    // displayed as typed.
                    if (tempFromTextBox < FEVER_TEMPERATURE) {
                        this.setTextColor(resources.getColor(R.color.green_64b93c))
                    }
                    this.text = "${t}℃"
                }
                val ok = findViewById<Button>(R.id.btn_confirm).apply {
                    // The upload starts only from this button. The dialog closes right after
                    // reportHealthInfo has shown its loading dialog and started the request.
                    this.setOnClickListener {
                        reportHealthInfo()
                        dismiss()
                    }
                }
                val cancel = findViewById<Button>(R.id.btn_cancel).apply {
                    this.setOnClickListener {
                        dismiss()
                    }
                }

                show()
            }

        }
    }

    /**
     * 检测温度是否合法
     */
    private fun textIsValidTemperature(t: String, tempFromTextBox: Float): Boolean {
        // Valid means at least four characters and a value strictly between 10 and 100. 36.5
        // passes; 36 fails on length; 365.0 fails on range. Characters are counted, not decimal
        // places, so 36.50 also passes.
        return (t.length >= 4 && tempFromTextBox > 10 && tempFromTextBox < 100)
    }

    private fun reportHealthInfo() {
        this.getMDelegate().showLoadingDialog()
        // Month and day are left-padded to two digits, so month 3 and day 7 become 03 and 07 after
        // the year. This gives the yyyyMMdd digits that are parsed to a Long and later read back
        // by loadSavedInfo.
        val month = "${if (editMonth.text.length < 2) "0" else ""}${editMonth.text}"
        val day = "${if (editDay.text.length < 2) "0" else ""}${editDay.text}"
        val natData =
            "${editYear.text}$month$day"
        // The spinner positions themselves are sent as the values, with 0 being the placeholder
        // entry.
        val vaccine = spinnerVaccination.selectedItemPosition

        val modelToReport = EpidemicPreventionInfoViewModel(
            vaccination = vaccine,
            nat = spinnerNat.selectedItemPosition,
            natDate = java.lang.Long.parseLong(natData),
            healthCode = spinnerHealthCode.selectedItemPosition,
            temperature = txtTemperature.text.toString().toFloat()
        )
        // The view model is turned into the upload payload by EpidemicPreventionModelConverter,
        // then wrapped in a task that TasksRepository builds and activates.
        val toReportInfo =
            EpidemicPreventionModelConverter.toReportInfo(
                modelToReport
            )
        val reportTask =
            EpidemicPreventionInfoReportTask(
                toReportInfo
            )
        TasksRepository.getInstance().buildTask(reportTask)
            .activateTask(object : KnightOnSubscriberListener<EpidemicPreventionReportResult>() {
                // Removes the finished task from the repository and hides the loading dialog.
                override fun onFinish() {
                    TasksRepository.getInstance().deleteTask(reportTask)
                    this@EpidemicPreventionInfoReportActivity.getMDelegate().dismissLoadingDialog()
                }

                override fun onsuccess(model: MotherModel<EpidemicPreventionReportResult>?) {
                    this@EpidemicPreventionInfoReportActivity.getMDelegate().dismissLoadingDialog()
                    if (model != null) {
                        // A nonzero errno is toasted with its errmsg and posted with
                        // RESULT_CODE_REPORT_FAIL. The screen stays open so the rider can submit
                        // again.
                        if (model.errno != 0) {
                            val msg = "上传失败: ${model.errno} -- ${model.errmsg}"
                            Toast.makeText(this@EpidemicPreventionInfoReportActivity, msg, Toast.LENGTH_LONG)
                                .show()
                            BusMessageManager.getInstance()
                                .notifyWhatMsg(
                                    BussMsgType.EPIDEMIC_PREVENTION_INFO_REPORT_RESULT,
                                    msg,
                                    RESULT_CODE_REPORT_FAIL
                                )
                            return
                        } else {
                            // errno 0 with is_legal 1 sets RESULT_CODE_CONFORM, posts it on the
                            // bus and closes the screen. Any other is_legal, including missing
                            // data, opens showInConformDialog instead.
                            if (model.data?.is_legal == 1) {
                                this@EpidemicPreventionInfoReportActivity.setResult(RESULT_CODE_CONFORM)
                                BusMessageManager.getInstance()
                                    .notifyWhat(BussMsgType.EPIDEMIC_PREVENTION_INFO_REPORT_RESULT, RESULT_CODE_CONFORM)
                                this@EpidemicPreventionInfoReportActivity.finish()
                            } else {
                                this@EpidemicPreventionInfoReportActivity.showInConformDialog()
                            }
                            return
                        }
                    } else {
                        // A null response counts as a failed upload and is reported the same way
                        // as a nonzero errno.
                        val msg = "上传失败: 响应错误"
                        Toast.makeText(this@EpidemicPreventionInfoReportActivity, msg, Toast.LENGTH_LONG).show()
                        BusMessageManager.getInstance()
                            .notifyWhatMsg(
                                BussMsgType.EPIDEMIC_PREVENTION_INFO_REPORT_RESULT,
                                msg,
                                RESULT_CODE_REPORT_FAIL
                            )
                        return
                    }
                }

                override fun onStart() {
                }

                // Request errors toast the exception message, remove the task and post
                // RESULT_CODE_REPORT_FAIL, leaving the form open.
                override fun onfailure(e: Throwable?) {
                    this@EpidemicPreventionInfoReportActivity.getMDelegate().dismissLoadingDialog()
                    TasksRepository.getInstance().deleteTask(reportTask)
                    val msg = "上传失败: ${e?.message}"
                    Toast.makeText(this@EpidemicPreventionInfoReportActivity, msg, Toast.LENGTH_LONG).show()
                    BusMessageManager.getInstance()
                        .notifyWhatMsg(BussMsgType.EPIDEMIC_PREVENTION_INFO_REPORT_RESULT, msg, RESULT_CODE_REPORT_FAIL)

                }

            })


    }

    /**
     * 所有输入框是否填写完毕的监听
     */
    private val spinnerSelectChangeListener = object : AdapterView.OnItemSelectedListener {
        override fun onNothingSelected(parent: AdapterView<*>?) {

        }

        // Ignores the position argument and reads the current positions of all three spinners. It
        // repeats the temperature recoloring and the same check chain used by the text watcher, so
        // changing any spinner can enable or disable submit.
        override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
            val t = this@EpidemicPreventionInfoReportActivity.txtTemperature.text.toString()
            try {
                val tempNum = t.toFloat()
                if (tempNum >= FEVER_TEMPERATURE) {
                    this@EpidemicPreventionInfoReportActivity.txtTemperature.setTextColor(resources.getColor(R.color.red_d62f35))
                } else {
                    this@EpidemicPreventionInfoReportActivity.txtTemperature.setTextColor(resources.getColor(R.color.black_333333))
                }
                btnSubmitEnabled =
                    when {
                        !textIsValidTemperature(
                            t,
                            tempNum
                        ) -> {
                            btnSubmit.setBackgroundResource(R.drawable.background_recangle_gray)
                            false
                        }
                        this@EpidemicPreventionInfoReportActivity.editYear.text.toString().isEmpty() -> {
                            btnSubmit.setBackgroundResource(R.drawable.background_recangle_gray)
                            false
                        }
                        this@EpidemicPreventionInfoReportActivity.spinnerVaccination.selectedItemPosition == 0 -> {
                            btnSubmit.setBackgroundResource(R.drawable.background_recangle_gray)
                            false
                        }
                        this@EpidemicPreventionInfoReportActivity.spinnerNat.selectedItemPosition == 0 -> {
                            btnSubmit.setBackgroundResource(R.drawable.background_recangle_gray)
                            false
                        }
                        this@EpidemicPreventionInfoReportActivity.spinnerHealthCode.selectedItemPosition == 0 -> {
                            btnSubmit.setBackgroundResource(R.drawable.background_recangle_gray)
                            false
                        }
                        else -> {
                            btnSubmit.setBackgroundResource(R.drawable.shape_recangle_5corners_red)
                            true
                        }
                    }
            } catch (e: Exception) {
                this@EpidemicPreventionInfoReportActivity.btnSubmit.setBackgroundResource(R.drawable.background_recangle_gray)
                btnSubmitEnabled = false
            }
        }
    }

    /**
     * Shown when the upload succeeded but is_legal was not 1. The re-enter choice dismisses the
     * dialog and sets RESULT_CODE_INCONFORM, but keeps the form open for another attempt. The
     * acknowledge choice closes the screen and posts RESULT_CODE_INCONFORM on the bus.
     */
    private fun showInConformDialog() {
        val alertDialogBuilder = CommonConfirmDialog.Builder(this).also {
            builder ->
            builder.setTitle("提示")
            builder.setMessage("因为您所填报信息不符合防疫要求，今日将无法上岗")
            builder.setOKText("知道了")
            builder.setCancelText("重新录入")
            builder.setCancelClickListener(DialogInterface.OnClickListener { dialog, which ->
                dialog.dismiss()
                this@EpidemicPreventionInfoReportActivity.setResult(RESULT_CODE_INCONFORM)
            })
            builder.setOkClickListener(DialogInterface.OnClickListener { dialog: DialogInterface?, which: Int ->
                dialog?.dismiss()
                this@EpidemicPreventionInfoReportActivity.finish()
                BusMessageManager.getInstance()
                    .notifyWhat(BussMsgType.EPIDEMIC_PREVENTION_INFO_REPORT_RESULT, RESULT_CODE_INCONFORM, null)
            })

        }
        alertDialogBuilder.create().show()
    }

    /**
     * Spinner entry: display text plus a color resource id, which is resolved with getColor when
     * the entry is drawn.
     */
    inner class ColoredItem(var text: String, var color: Int)
    /**
     * Backs all three spinners. BaseAdapter's drop-down view falls back to getView, so both the
     * closed spinner and its open list show each entry in its own color.
     */
    inner class MySpinnerAdapter(var context: Activity, var objects: List<ColoredItem>) : BaseAdapter() {
        override fun getCount(): Int {
            return objects.size
        }

        override fun getItem(position: Int): Any {
            return objects[position]
        }

        /**
         * Item ids are simply the positions.
         */
        override fun getItemId(position: Int): Long {
            return position.toLong()
        }

        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
            // Reuses convertView when the spinner supplies one, and otherwise inflates the item
            // layout without a parent.
            val v = convertView ?: this.context.layoutInflater.inflate(R.layout.spiner_item_colord_text, null)
            val textView = v.findViewById<TextView>(R.id.txt)
            textView?.setTextColor(context.resources.getColor(objects[position].color))
            textView?.text = objects[position].text
            return v
        }
    }

    /**
     * Empty override that does not call super, so the back key does nothing; the screen is left
     * through the finish calls that follow a report.
     */
    override fun onBackPressed() {

    }
}
