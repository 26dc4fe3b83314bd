/*
 * Fills each row of the withdrawal list from a record. The payout way becomes a label through
 * AppMode and a format string. The amount is shown with a leading minus. The record's remark is
 * shown as a balance with two decimals. clear empties the data list that the rows are drawn from.
 */
package com.torbevo.blbs.adapters.payment

import android.content.Context
import android.widget.TextView

import com.torbevo.blbs.R
import com.torbevo.blbs.base.AppMode
import com.torbevo.blbs.beans.payment.WithdrawListResp
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

import java.math.BigDecimal

class WithdrawListAdapter(data: ArrayList<WithdrawListResp.DataBean>) :
    BaseQuickAdapter<WithdrawListResp.DataBean, BaseViewHolder>(R.layout.item_withdraw_lsit, data) {
    override fun convert(holder: BaseViewHolder, item: WithdrawListResp.DataBean) {
        val typeNameTv = holder.getView<TextView>(R.id.type_name_tv)
        val moueyTv = holder.getView<TextView>(R.id.mouey_tv)
        val timeTv = holder.getView<TextView>(R.id.time_tv)
        val balanceTv = holder.getView<TextView>(R.id.balance_tv)
        val typeName = String.format(mContext.getString(R.string.withdrawal_defult), AppMode.getPayStrByType(mContext, item.way))
        typeNameTv.text = typeName
        moueyTv.text = String.format("%s%s", "- ", item.money)
        timeTv.text = item.createTime
        balanceTv.text = getBalanceMoney(mContext, item.remark)
    }

    /**
     * Rounds half up to two decimals before putting the value into the balance string, so 5.0
     * shows as "5.00" and 3.456 shows as "3.46".
     */
    private fun getBalanceMoney(context: Context, money: Double): String {
        val strMoney = context.getString(R.string.balance_s)
        return String.format(strMoney, BigDecimal(money).setScale(2, BigDecimal.ROUND_HALF_UP).toString())
    }

    /**
     * Empties the adapter's data list in place.
     */
    fun clear() {
        data.clear()
    }
}
