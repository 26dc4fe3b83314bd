/*
 * Binds one Order to a row of the item_order_standard layout for a multi-type list adapter, under
 * view type 0. convert first puts every view it toggles into a known state, because rows are
 * reused: it shows the call and SMS icons, hides the bottom bar and both buttons, and clears the
 * notice. It then turns views on according to orderStatus. Last come the overrides: type 1 hides
 * the bottom bar, and a non-empty changeHelper is compared with the userId stored in MMKV to pick
 * the transfer controls. Child click listeners are registered so the adapter's click handler
 * receives the button taps.
 */
package com.torbevo.blbs.adapters.provider

import android.support.v4.content.ContextCompat
import android.text.TextUtils
import android.view.View
import android.widget.TextView

import cn.kt.baselib.utils.format
import cn.kt.baselib.utils.gone
import cn.kt.baselib.utils.hidePhone
import cn.kt.baselib.utils.visible

import com.torbevo.blbs.R
import com.torbevo.blbs.beans.Order
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.provider.BaseItemProvider
import com.tencent.mmkv.MMKV

import org.jetbrains.anko.textColor

/**
 * Only the value 1 of type changes anything; it hides the bottom bar after the status switch has
 * run.
 */
class OrderStandardProvider(val type: Int = 0) : BaseItemProvider<Order, BaseViewHolder>() {

    override fun viewType(): Int {
        return 0
    }

    override fun layout(): Int {
        return R.layout.item_order_standard
    }

    /**
     * data may be null, and every read uses a safe call, so a null order gives empty texts and
     * falls through to the else branches.
     */
    override fun convert(helper: BaseViewHolder, data: Order?, position: Int) {
        val action = if (data?.orderType == 1) {
            "帮我送"
        } else if (data?.orderType == 4) {
            "帮我送"
        } else {
            "帮我取"
        }

        // Same rule as action: orderType 1 or 4 picks the send label, and any other value, null
        // included, picks the fetch label.
        val action0 = when (data?.orderType) {
            1 -> {
                "发"
            }
            4 -> {
                "发"
            }
            else -> {
                "取"
            }
        }

        // tvAction0 is shown only for orderStatus 2.
        helper.setText(R.id.tvAction0, action0)
            .setBackgroundRes(R.id.tvAction0, R.drawable.shape_99_rect_4r)
            .setVisible(R.id.tvAction0, data?.orderStatus == 2)
            .addOnClickListener(R.id.tvAction0)
        val state = helper.getView<TextView>(R.id.tvOrderStateBws)
        state.text = data?.stateStr()
        // getStateColor supplies a color resource id; a null order falls back to color_99.
        state.textColor = ContextCompat.getColor(
            (mContext),
            data?.getStateColor() ?: R.color.color_99
        )

        helper.setText(R.id.tvOrderNum, action)
            .setText(R.id.tvCreateTime, data?.parseCreateTime())
            .setText(R.id.tvStartAddress, data?.startAddressStr())
            .setText(R.id.tvStartMobileNum, hidePhone(data?.startTelephoneNumber).toString())
            .setText(R.id.tvEndAddress, data?.endAddressStr())
            .setText(R.id.tvEndMobileNum, hidePhone(data?.endTelephoneNumber).toString())
            .setText(R.id.tvOrderNum, data?.outTradeNo)
            .setText(R.id.tv_orderIngBwsPrice, "${data?.earnings.format("0.00")}元")
            .addOnClickListener(
                R.id.ivStartCall, R.id.ivEndCall, R.id.ivStartSms, R.id.ivEndSms,
                R.id.tvSure, R.id.tvCancel, R.id.tv_transfer
            )
        val transfer = helper.getView<TextView>(R.id.tv_transfer)
        // This reset must come before the status switch; otherwise a recycled row from status 3
        // would keep its buttons and notice.
        helper.getView<View>(R.id.ivStartCall).visible()
        helper.getView<View>(R.id.ivEndCall).visible()
        helper.getView<View>(R.id.ivStartSms).visible()
        helper.getView<View>(R.id.ivEndSms).visible()
        val bottom = helper.getView<View>(R.id.llBottom)
        bottom.gone()
        val tvCancel = helper.getView<TextView>(R.id.tvCancel)
        tvCancel.gone()
        val tvSure = helper.getView<TextView>(R.id.tvSure)
        tvSure.gone()
        val text = helper.getView<TextView>(R.id.tvYqsdsj)
        text.text = data?.helpeTime

        val tvNotice = helper.getView<TextView>(R.id.tvNotice)
        tvNotice.text = ""

        // Status 2 shows only the pickup button; 3 and 12 show both buttons and the notice; 20
        // sets agree/reject labels without opening llBottom; any other status keeps everything
        // hidden.
        when (data?.orderStatus) {
            2 -> {
                tvSure.text = "取货"
                tvSure.visible()
                bottom.visible()
                tvNotice.text = "请准确将宝贝送达用户手中~"
            }

            3, 12 -> {
                bottom.visible()
                tvSure.visible()
                tvCancel.visible()
                tvSure.text = "确认送达"
                tvCancel.text = "联系客户"
                tvNotice.text = "请准确将宝贝送达用户手中~"
            }

            20 -> {
                tvCancel.visible()
                tvSure.visible()
                tvCancel.text = "拒绝"
                tvSure.text = "同意"
            }
        }

        // Placed after the status switch so it overrides it.
        if (type == 1) {
            bottom.gone()
        }
        // A null or empty changeHelper means no transfer is pending, so the transfer button is
        // shown.
        if (TextUtils.isEmpty(data?.changeHelper)) {
            transfer.visible()
        } else {
            state.text = "转单中"
            // Read from the default MMKV, with "" when absent; a match means the transfer targets
            // this user, who gets agree/reject and loses tvAction0.
            val userId = MMKV.defaultMMKV().decodeString("userId", "")
            if (TextUtils.equals(data?.changeHelper, userId)) {
                transfer.gone()
                tvCancel.visible()
                tvSure.visible()
                helper.getView<View>(R.id.tvAction0).visibility = View.GONE
                tvCancel.text = "拒绝"
                tvSure.text = "同意"
            } else {
                transfer.gone()
            }
        }

        // The remark title, text and icon are shown together, and only when orderRemark is
        // non-empty.
        var isShowRemark = false
        if (!TextUtils.isEmpty(data?.orderRemark)) {
            isShowRemark = true
        }
        helper.setText(R.id.remark, data?.orderRemark)
        // setGone shows the view for true and hides it (GONE) for false.
        helper.setGone(R.id.remarkTitle, isShowRemark)
        helper.setGone(R.id.remark, isShowRemark)
        helper.setGone(R.id.ivRemark, isShowRemark)

    }
}
