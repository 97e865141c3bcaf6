package com.evrario.kfc.knight.home

import android.content.DialogInterface
import com.evrario.kfc.knight.model.RiderExam
import com.evrario.kfc.knight.net.NetworkAPIs
import com.evrario.kfc.knight.web.WebActivity

internal class ExamLinkClickListener2(private val exam: RiderExam, private val activity: HomeActivity) : DialogInterface.OnClickListener {

    /**
     * Builds the same base URL plus slash plus exam link as the other exam listener, after closing
     * the dialog.
     */
    override fun onClick(di: DialogInterface, i: Int) {
        di.dismiss()
        WebActivity.startActivity(activity,
                "${NetworkAPIs.BASE_HTTP_URL}/${exam.exam_link}")
    }
}
