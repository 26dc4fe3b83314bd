/*
 * Binds income list items to one of two row layouts, chosen by each item's own viewType.
 * getItemViewType passes that field to the base adapter, initLayout turns it into a layout, and
 * convert fills the matching view IDs. Type 1 rows also show the shop name. Both kinds translate
 * the numeric orderStatus into text through the same label table.
 */
package com.torbevo.blbs.ui.statistical.adapter

import android.content.Context
import cn.kt.baselib.utils.format
import com.torbevo.blbs.R
import com.torbevo.blbs.base.BaseAdapter
import com.torbevo.blbs.base.BaseHolder
import com.torbevo.blbs.beans.statistical.StatisticalBean

class StatisticalAdapter(context: Context, data: List<StatisticalBean.DataBean.TodayIncomeBean>) :
    BaseAdapter<StatisticalBean.DataBean.TodayIncomeBean>(context, data) {

    /**
     * Indexed directly by orderStatus: 0 is "待付款" and 17 is "未知状态". The array holds 18 labels, so
     * orderStatus must be between 0 and 17.
     */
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
        "未知状态"
    )

    /**
     * Only a viewType of 1 gets the order layout; every other value gets the help layout. This
     * matches the branch in convert.
     */
    override fun initLayout(viewType: Int): Int? {
        return if (1 == viewType) {
            R.layout.statistical_item
        } else {
            R.layout.statistical_help_item
        }
    }

    /**
     * Uses the item's own field, so one list can mix both layouts; the !! means a null item throws
     * here.
     */
    override fun getItemViewType(position: Int): Int {
        return getItem(position)!!.viewType
    }

    override fun convert(holder: BaseHolder, item: StatisticalBean.DataBean.TodayIncomeBean, position: Int) {
        if (1 == item.viewType) {
            holder.setText(R.id.tv_statisticalOrderNumber, item.outTradeNo)
                .setText(R.id.tv_statisticalOrderTime, item.createTime)
                .setText(R.id.tv_statisticalOrderStatus, orderStatusArr[item.orderStatus])
                .setText(R.id.tv_statisticalAddress, item.endAddress + " " + item.endAddressDetail)
                .setText(R.id.tv_statisticalShopName, item.name)
                .setText(R.id.tv_statisticalUserName, item.endContactPerson + " " + item.endTelephoneNumber)
                .setText(R.id.tv_statisticalEarnings, format(item.earnings, "#0.00") + "元")
        } else {
            // The help layout has no shop name field. The address goes into tv_helpUserName and
            // the contact name and phone into tv_helpType.
            holder.setText(R.id.tv_helpOrderNumber, item.outTradeNo)
                .setText(R.id.tv_helpOrderTime, item.createTime)
                .setText(R.id.tv_helpOrderStatus, orderStatusArr[item.orderStatus])
                .setText(R.id.tv_helpUserName, item.endAddress + " " + item.endAddressDetail)
                .setText(R.id.tv_helpType, item.endContactPerson + " " + item.endTelephoneNumber)
                .setText(R.id.tv_helpPrice, format(item.earnings, "#0.00") + "元")
        }
    }
}
