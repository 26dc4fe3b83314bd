/*
 * The buy-for-me order body. The base class calls showOrder with the current order on every
 * refresh, so each call redraws the goods list, the addresses and the amounts.
 */
package com.torbevo.blbs.fragments

import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import cn.kt.baselib.utils.format
import com.torbevo.blbs.R
import com.torbevo.blbs.adapters.SettlementGoodsAdapter
import com.torbevo.blbs.fragments.base.OrderDetailBodyFragment
import com.torbevo.blbs.views.HelpBuyFooterView2

/**
 * 帮我买的订单详情：购买的商品、收货地址、费用、状态
 */
class OrderHelpBuyDetailFragment : OrderDetailBodyFragment() {
    /**
     * The adapter is created once, lazily, and attached on the first showOrder call.
     */
    private val goodsAdapter by lazy { SettlementGoodsAdapter(arrayListOf()) }

    override fun contentViewId() = R.layout.fragment_order_help_buy_detail

    /**
     * Status 16 shows the pick-up wording. Any other status shows the bought wording, and in the
     * base class that means status 2, the only other status that uses this label.
     */
    override fun pickUpText() = if (order.orderStatus == 16) "取货" else "买到货"

    override fun showOrder(view: View) {
        view.findViewById<RecyclerView>(R.id.rvGoods).apply {
            // The layout manager and adapter are set only when the list has no adapter yet, so
            // later refreshes only swap the data.
            if (adapter == null) {
                layoutManager = LinearLayoutManager(context)
                adapter = goodsAdapter
            }
        }
        // The adapter gets a new ArrayList copy, so it never holds the order's own goods list.
        goodsAdapter.setNewData(ArrayList(order.goodsList))
        // buyWay 0 shows the order's name and 1 shows the start address. Any other value shows
        // fixed text saying the helper buys nearby.
        view.findViewById<TextView>(R.id.tvStartAddress).text = when (order.buyWay) {
            0 -> order.name
            1 -> order.startAddressStr()
            else -> "帮手就近购买"
        }
        view.findViewById<TextView>(R.id.tvStartUserInfo).text = order.startUserInfo()
        view.findViewById<TextView>(R.id.tvEndAddress).text = order.endAddressStr()
        view.findViewById<TextView>(R.id.tvEndUserInfo).text = order.endUserInfo()
        // The pattern keeps at least one whole-number digit and exactly two decimals, so 0.5 shows
        // as ¥0.50.
        view.findViewById<TextView>(R.id.tvGoodsAmount1).text = "¥${order.goodsAmount.format("#0.00")}"
        view.findViewById<TextView>(R.id.tvPayPrice1).text = "¥${order.paymentPrice.format("#0.00")}"
        view.findViewById<TextView>(R.id.tvEarnings1).text = "¥${order.earnings.format("#0.00")}"
        view.findViewById<HelpBuyFooterView2>(R.id.footer).update(order)
    }
}
