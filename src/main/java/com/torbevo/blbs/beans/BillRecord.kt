/*
 * Bill record with total work time, helper salary cost and creation time.
 */
package com.torbevo.blbs.beans

data class BillRecord(
    val id: String? = ""
) {
    val totalWorkTime: Double? = 0.0
    val helperSalaryCost: Double? = 0.0
    val createTime: String = ""
}
