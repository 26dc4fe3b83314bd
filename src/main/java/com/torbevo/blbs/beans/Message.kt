/*
 * Holds one notice and formats its creation time for display, showing only the clock time for
 * entries created today.
 */
package com.torbevo.blbs.beans

import cn.kt.baselib.utils.parserTime
import cn.kt.baselib.utils.toTime

import com.google.gson.annotations.SerializedName

import java.util.Calendar

/**
 * 消息
 */
class Message( val tNoticeId: String? = "") {
    val content: String? = ""
    val tUserHelperMerchantNoticeId: String? = ""
    val title: String? = ""
    val coverPlan: String? = ""
    val createTime: String? = ""
    val count: Int? = 0
    @SerializedName("messageTypeCode")
    val type: Int? = count
    var isRead: Int? = type

    /**
     * Returns HH:mm when createTime begins with today's yyyy-MM-dd text and yyyy-MM-dd HH:mm
     * otherwise; a null createTime never matches, so it takes the full format.
     */
    fun parseTime(): String {
        val date = Calendar.getInstance()
        val today = date.timeInMillis.toTime("yyyy-MM-dd")
        val time = createTime.parserTime()
        return if (createTime?.startsWith(today) == true) {
            time.toTime("HH:mm")
        } else {
            time.toTime("yyyy-MM-dd HH:mm")
        }
    }
}
