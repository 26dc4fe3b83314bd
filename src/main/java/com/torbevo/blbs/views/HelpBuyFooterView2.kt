/*
 * A RelativeLayout footer that inflates an order-detail layout and fills it from an Order:
 * reference number, timestamps, merchant reward and a cancellation block. The see-all link appears
 * only when the order has more than two goods, and its clicks go to whatever listener
 * setOnChildClick last stored. Each toggled row is explicitly shown or hidden on every call, so
 * update can be called again for a different order without leftover rows.
 */
package com.torbevo.blbs.views

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import cn.kt.baselib.utils.format
import cn.kt.baselib.utils.gone
import cn.kt.baselib.utils.visible
import com.torbevo.blbs.R
import com.torbevo.blbs.beans.Order
import kotlinx.android.synthetic.main.footer_order_help_buy_detail2.view.*

class HelpBuyFooterView2 @JvmOverloads constructor(
        context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : RelativeLayout(context, attrs, defStyleAttr) {

    init {
        LayoutInflater.from(context).inflate(R.layout.footer_order_help_buy_detail2, this, true)
        // The lambda reads listener at click time, so a listener set after construction still
        // receives clicks, and clicks before that do nothing.
        findViewById<TextView>(R.id.tvSeeAll).setOnClickListener { listener?.onClick(it) }
    }

    fun update(order: Order) {
        // A null goodsList counts as zero, so the link stays hidden.
        if ((order.goodsList?.size ?: 0) > 2) {
            visible(tvSeeAll)
        } else {
            gone(tvSeeAll)
        }
        tvOrderNo1.text = order.outTradeNo
        tvBuyStyle1.text = "指定平台商家"
        tvBuyTime1.text = order.parseTime(order.payTime)
        tvReward1.text = "¥${order.merchantAwardAmount.format()}"
        tvTakeTime1.text = order.receiptTime
        tvGoodsReadyTime1.text = order.haveGoodsTime
        tvRiderTakeGoodsTime1.text = order.pickTime
        tvFinishTime1.text = order.deliverTime
        tv_yqsdsj.text=order.helpeTime
        // A null amount counts as 0.0, so 0.0 or null hides both reward views, while 1.5 shows
        // them.
        if ((order.merchantAwardAmount ?: 0.0) > 0) {
            visible(tvReward)
            visible(tvReward1)
        } else {
            gone(tvReward)
            gone(tvReward1)
        }
        if (order.merchantReceiptTime.isNullOrEmpty()) {
            gone(tvTakeTime)
            gone(tvTakeTime1)
        } else {
            gone(tvTakeTime)
            gone(tvTakeTime1)
        }
        // This check sets the final visibility of the take-time row, based on receiptTime.
        if (order.receiptTime.isNullOrEmpty()) {
            gone(tvTakeTime)
            gone(tvTakeTime1)
        } else {
            visible(tvTakeTime)
            visible(tvTakeTime1)
        }
        if (order.haveGoodsTime.isNullOrEmpty()) {
            gone(tvGoodsReadyTime)
            gone(tvGoodsReadyTime1)
        } else {
            visible(tvGoodsReadyTime)
            visible(tvGoodsReadyTime1)
        }
        if (order.pickTime.isNullOrEmpty()) {
            gone(tvRiderTakeGoodsTime)
            gone(tvRiderTakeGoodsTime1)
        } else {
            visible(tvRiderTakeGoodsTime)
            visible(tvRiderTakeGoodsTime1)
            tvRiderTakeGoodsTime1.text = order.pickTime
        }
        if (order.deliverTime.isNullOrEmpty()) {
            gone(tvFinishTime)
            gone(tvFinishTime1)
        } else {
            visible(tvFinishTime)
            visible(tvFinishTime1)
        }
        // Hiding first means statuses other than 5 to 8 keep the cancel block hidden, even after
        // an earlier update showed it.
        gone(rlCancel)
        when (order.orderStatus) {
            5 -> {
                visible(rlCancel)
                tvCancelBy1.text = "客户取消"
                tvCancelTime1.text = order.userCancelTime
                // The last entry stands for a free-text reason, so larger indices fall back to it
                val reason = if (order.cancelOrderReason ?: 0  > cancelReasons.size - 1) cancelReasons.size - 1 else order.cancelOrderReason ?: 0
                // With a five-entry array, reason 7 is clamped to 4 and shows
                // cancelOrderDescription, and reason 2 shows cancelReasons[2]. A null reason maps
                // to index 0.
                tvCancelReason1.text = if (reason == cancelReasons.size - 1) order.cancelOrderDescription else cancelReasons[reason]
            }
            6 -> {
                visible(rlCancel)
                tvCancelBy1.text = "帮手取消"
                tvCancelTime1.text = order.helperCancelTime
                // Same clamping as the customer case, but against the helper-side reason array.
                val reason = if (order.cancelOrderReason ?: 0 > cancelReasons2.size - 1) cancelReasons2.size - 1 else order.cancelOrderReason ?: 0
                tvCancelReason1.text = if (reason == cancelReasons2.size - 1) order.cancelOrderDescription else cancelReasons2[reason]
            }
            7 -> {
                visible(rlCancel)
                tvCancelBy1.text = "商家取消"
                // Merchant and platform cancellations show only the free-text description, with no
                // index lookup.
                tvCancelReason1.text = order.cancelOrderDescription
                tvCancelTime1.text = order.merchantCancelTime
            }
            8 -> {
                visible(rlCancel)
                tvCancelBy1.text = "平台取消"
                tvCancelReason1.text = order.cancelOrderDescription
                tvCancelTime1.text = order.platformCancelTime
            }
        }
    }

    // Null until setOnChildClick is called.
    private var listener: View.OnClickListener? = null
    fun setOnChildClick(listener: View.OnClickListener) {
        this.listener = listener
    }

    private val cancelReasons by lazy {
        // Loaded on first access, which happens only when a status-5 order is shown;
        // cancelReasons2 is read only for status 6.
        resources.getStringArray(R.array.cancel_reason)
    }
    private val cancelReasons2 by lazy {
        resources.getStringArray(R.array.cancel_reason_helper)
    }
}
