package com.torbevo.blbs.beans

/**
 * 数据bean
 */
data class OnlineTime(val id: String? = "", var month: String? = "", var time: Float? = 0f)
