/*
 * Models the withdrawal-record response as BaseBean plus a list of records.
 */
package com.torbevo.blbs.beans.payment

import com.torbevo.blbs.beans.BaseBean

/**
 * 提现记录响应Bean
 */
class WithdrawListResp : BaseBean() {

    /**
     * Stays null when the response has no list, so check before iterating.
     */
    var data: List<DataBean>? = null

    class DataBean {
        var createTime: String? = null // 提现申请时间
        var money = 0.0 // 提现申请金额
        var serialNumber: String? = null // 提现流水号
        var merchantOrHelperId: String? = null // 商户ID/骑手ID
        var remark = 0.0 // 备注
        var way = 0 // 申请提现方式
    }
}
