/*
 * Binds each bill record to a list row showing the helper's salary cost as a positive yuan amount,
 * the parsed creation time and a type label.
 */
package com.torbevo.blbs.adapters

import cn.kt.baselib.utils.format
import cn.kt.baselib.utils.parserTime
import cn.kt.baselib.utils.toTime

import com.torbevo.blbs.R
import com.torbevo.blbs.beans.BillRecord
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

class BillRecordAdapter(data: ArrayList<BillRecord>) : BaseQuickAdapter<BillRecord, BaseViewHolder>(R.layout.item_list_bill_record, data) {
    override fun convert(helper: BaseViewHolder, item: BillRecord?) {
        // The type label is the same fixed text for every row, whatever the record holds.
        helper
                .setText(R.id.tv_price, "+¥${item?.helperSalaryCost.format()}")
                .setText(R.id.tv_time, item?.createTime.parserTime().toTime().toString())
                .setText(R.id.tv_type, "完成订单")
    }
}
