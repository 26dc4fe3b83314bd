/*
 * Holds a rider's profile parsed by Gson; the JSON key helperId fills id, and absent fields keep
 * their declared defaults.
 */
package com.torbevo.blbs.beans

import com.google.gson.annotations.SerializedName

/**
 * 骑手个人信息
 */
class User (
    @SerializedName("helperId")
    val id: String? = ""
){
    var name: String? = ""
    var isWorking: Int? = 1
    var isPlatformHelper: Int? = 1
    var isHandle: Int? = 0
    /**
     * These amounts start at zero but are nullable, so readers must still handle null.
     */
    var totalIncomeAmount: Double? = 0.0
    var monthIncomeAmount: Double? = 0.0
    var monthTime: Double? = 0.0
    val accountNumber: String = ""
    val headPic: String = ""
    val helperLevel: String = ""
}
