/*
 * The send and fetch order body. Every time the base class refreshes, it fills the type, both
 * addresses and contacts, the item, the order number, the time, the amounts and the remark from
 * the current order.
 */
package com.torbevo.blbs.fragments

import android.view.View
import android.widget.TextView
import cn.kt.baselib.utils.format
import com.torbevo.blbs.R
import com.torbevo.blbs.fragments.base.OrderDetailBodyFragment

/**
 * 帮我送、帮我取的订单详情：取件和送达地址、物品、费用、状态
 */
class OrderHelpTakeOrDeliveryDetailFragment : OrderDetailBodyFragment() {

    override fun contentViewId() = R.layout.fragment_order_take_delivery_detail

    /**
     * Both order types use the same pick-up label, whatever the status.
     */
    override fun pickUpText() = "取货"

    override fun showOrder(view: View) {
        view.findViewById<TextView>(R.id.tvOrderType).text = order.orderTypeStr()
        view.findViewById<TextView>(R.id.tvStartAddress).text = order.startAddressStr()
        view.findViewById<TextView>(R.id.tvStartUserInfo).text = order.startUserInfo()
        view.findViewById<TextView>(R.id.tvEndAddress).text = order.endAddressStr()
        view.findViewById<TextView>(R.id.tvEndUserInfo).text = order.endUserInfo()
        // listOfNotNull drops the parts that are missing. A value V with weight W shows "V  Wkg"
        // with two spaces, one part alone shows by itself, and none shows empty text.
        view.findViewById<TextView>(R.id.tvItem).text =
            listOfNotNull(order.itemValue, order.itemWeight?.let { "${it}kg" }).joinToString("  ")
        view.findViewById<TextView>(R.id.tvOrderNo1).text = order.outTradeNo
        view.findViewById<TextView>(R.id.tvOrderTime).text = order.parseCreateTime()
        view.findViewById<TextView>(R.id.tvPayPrice1).text = "¥${order.paymentPrice.format("#0.00")}"
        view.findViewById<TextView>(R.id.tvEarnings1).text = "¥${order.earnings.format("#0.00")}"
        view.findViewById<TextView>(R.id.tvOrderRemark1).text = order.orderRemark
    }
}
