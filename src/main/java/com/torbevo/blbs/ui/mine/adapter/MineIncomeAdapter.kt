/*
 * Shows finished-order rows in one of two layouts, keyed by each item's own viewType.
 * getItemViewType returns that field, and initLayout maps 1 to statistical_item and any other
 * value to statistical_help_item. convert repeats the same test to fill the matching view IDs. The
 * two tests must stay in step, or convert would set IDs that the inflated layout lacks.
 */
package com.torbevo.blbs.ui.mine.adapter

import android.content.Context

import cn.kt.baselib.utils.format

import com.torbevo.blbs.R
import com.torbevo.blbs.base.BaseAdapter
import com.torbevo.blbs.base.BaseHolder
import com.torbevo.blbs.beans.mine.MineOrderFinishedBean

class MineIncomeAdapter(context: Context, data: List<MineOrderFinishedBean.DataBean>) :
    BaseAdapter<MineOrderFinishedBean.DataBean>(context, data) {
    // Indexed by order status code
    private val orderStatusArr = arrayOf(
        "待付款",
        "待接单",
        "待取货",
        "待送达",
        "已完成未评价",
        "用户已取消",
        "帮手已取消",
        "商家已取消",
        "平台已取消",
        "商家待确认",
        "待上门",
        "待付尾款",
        "服务中",
        "待核销",
        "已完成",
        "待派单",
        "商家备货中",
        "",
        "",
        "",
        "用户取消中",
        "帮手取消中",
        "商家取消中",
        "平台取消中",
    )

    override fun initLayout(viewType: Int): Int {
        return if (1 == viewType) {
            R.layout.statistical_item
        } else {
            R.layout.statistical_help_item
        }
    }

    override fun getItemViewType(position: Int): Int {
        // The item at this position is asserted non-null, so a null entry throws here.
        return getItem(position)!!.viewType
    }

    override fun convert(holder: BaseHolder, item: MineOrderFinishedBean.DataBean, position: Int) {
        if (1 == item.viewType) {
            // The address and contact texts join two fields with a space, so a null field would
            // appear as the text "null".
            holder.setText(R.id.tv_statisticalOrderNumber, item.outTradeNo)
                .setText(R.id.tv_statisticalOrderTime, item.createTime)
                .setText(R.id.tv_statisticalOrderStatus, orderStatusArr[item.orderStatus])
                .setText(
                    R.id.tv_statisticalAddress,
                    item.endAddress + " " + item.endAddressDetail
                )
                .setText(R.id.tv_statisticalShopName, item.name)
                .setText(
                    R.id.tv_statisticalUserName,
                    item.endContactPerson + " " + item.endTelephoneNumber
                )
                .setText(
                    R.id.tv_statisticalEarnings,
                    format(item.earnings, "#0.00") + "元"
                )
        } else {
            // The help layout has no shop-name view, so item.name is not shown. Its user-name and
            // type views receive the address and the contact with phone, and earnings use the same
            // two-decimal pattern plus a currency suffix.
            holder.setText(R.id.tv_helpOrderNumber, item.outTradeNo)
                .setText(R.id.tv_helpOrderTime, item.createTime)
                .setText(R.id.tv_helpOrderStatus, orderStatusArr[item.orderStatus])
                .setText(
                    R.id.tv_helpUserName,
                    item.endAddress + " " + item.endAddressDetail
                )
                .setText(
                    R.id.tv_helpType,
                    item.endContactPerson + " " + item.endTelephoneNumber
                )
                .setText(
                    R.id.tv_helpPrice,
                    format(item.earnings, "#0.00") + "元"
                )
        }
    }
}
