/*
 * Draws one find-helper order row of view type 1. It fills in the state label and color, the
 * address, the helper type, the order number and the expected earnings. Then every bottom action
 * is hidden, and the ones that match orderStatus are shown again. type 1 and the tvAction0 rule at
 * the end override what the status branch set.
 */
package com.torbevo.blbs.adapters.provider

import android.support.v4.content.ContextCompat
import android.text.TextUtils
import android.view.View
import android.widget.TextView

import cn.kt.baselib.utils.format
import cn.kt.baselib.utils.gone
import cn.kt.baselib.utils.visible

import com.torbevo.blbs.R
import com.torbevo.blbs.beans.Order
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.provider.BaseItemProvider

class OrderHelperProvider(val type: Int = 0) : BaseItemProvider<Order, BaseViewHolder>() {

    override fun layout(): Int = R.layout.item_order_find_helper

    override fun viewType(): Int = 1

    override fun convert(helper: BaseViewHolder, data: Order?, position: Int) {
        helper.getView<TextView>(R.id.tv_state).run {
            text = data?.stateStr()
            setTextColor(ContextCompat.getColor(mContext, data?.getStateColor()
                    ?: R.color.color_99))
        }
        helper.setText(R.id.tv_orderIngPublishTime, data?.parseCreateTime())
                .setText(R.id.tv_orderIngStartAddr, data?.endAddressStr())
                .setText(R.id.tv_orderIngStartName, data?.endUserInfo())
                .setText(R.id.tvHelperType, data?.helperTypeStr())
                .setText(R.id.tv_orderIngOrder, data?.outTradeNo)
                .setText(R.id.tv_orderIngZbsPrice, "预计${data?.earnings.format("#0.00")}元")
                .addOnClickListener(R.id.tvTel5, R.id.tvTel4, R.id.tvAction, R.id.tvAction1)

        helper.getView<View>(R.id.tvTel4).visible()
        helper.getView<View>(R.id.tvTel5).visible()

        val llAction = helper.getView<View>(R.id.llBottom)
        // The bar and both buttons are hidden and the extra text is cleared first, because a
        // reused row may still show an earlier order's actions.
        llAction.gone()

        val tvAction1 = helper.getView<TextView>(R.id.tvAction1)
        tvAction1.gone()
        val tvAction = helper.getView<TextView>(R.id.tvAction)
        tvAction.gone()

        val tvExtra = helper.getView<TextView>(R.id.tvActionExtra)
        tvExtra.text = ""


        // Statuses 3 and 12 offer finish service. Statuses 2 and 10 offer filling in the fee.
        // Status 20 offers refuse and agree. Any other status leaves every action hidden.
        when (data?.orderStatus) {
            3,12 -> {
                llAction.visible()
                tvAction.visible()
                tvAction.text = "完成服务"
                tvExtra.text = "请尽您的全力帮助客户~"
            }
            2, 10 -> {
                tvAction.visible()
                tvAction.text = "填写帮帮费用"
                   llAction.visible()
                tvExtra.text = "请尽您的全力帮助客户~"
            }
            20 -> {
                tvAction1.visible()
                tvAction.visible()
                helper.setGone(R.id.tvAction0, true)
                tvAction1.text = "拒绝"
                tvAction.text = "同意"
            }
        }
        if (type == 1) {
            llAction.gone()
        }

        val remarkShow = !TextUtils.isEmpty(data?.orderRemark)
        helper.setText(R.id.remark, data?.orderRemark)
        helper.setGone(R.id.remarkTitle, remarkShow)
        helper.setGone(R.id.remark, remarkShow)
        helper.setGone(R.id.line_v4, remarkShow)
        helper.setBackgroundRes(R.id.tvAction0, R.drawable.shape_99_rect_4r)
        // This runs after the status branch, so it decides tvAction0 in the end. The button shows
        // only for status 2 with no pending transfer, which means that for status 20 it ends up
        // hidden.
        helper.setVisible(R.id.tvAction0, data?.orderStatus == 2 && TextUtils.isEmpty(data.changeHelper))
        helper.addOnClickListener(R.id.tvAction0)
    }
}
