/*
 * Closes the dialog, then opens WebActivity at BASE_HTTP_URL joined to the exam's exam_link by one
 * slash, e.g. an exam_link of "a/b" gives BASE_HTTP_URL + "/a/b".
 */
package com.evrario.kfc.knight.home

import android.content.DialogInterface
import com.evrario.kfc.knight.model.RiderExam
import com.evrario.kfc.knight.net.NetworkAPIs
import com.evrario.kfc.knight.web.WebActivity

internal class ExamLinkClickListener(private val exam: RiderExam, private val activity: HomeActivity) : DialogInterface.OnClickListener {

    override fun onClick(di: DialogInterface, i: Int) {
        di.dismiss()
        WebActivity.startActivity(activity,
                "${NetworkAPIs.BASE_HTTP_URL}/${exam.exam_link}")
    }
}
