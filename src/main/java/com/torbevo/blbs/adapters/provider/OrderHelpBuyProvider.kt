/*
 * Draws one order row of view type 3 in a list that mixes several row types. convert runs in a
 * fixed order, and later steps override earlier ones. First buyWay decides the start address
 * width, whether the phone shows, and the address and time text. Then the state label is built.
 * Then every bottom action is hidden, and the ones that match orderStatus are shown again. Last
 * come the overrides for buyWay 2, for type 1 and for a pending transfer, followed by the remark
 * block.
 */
package com.torbevo.blbs.adapters.provider

import android.support.v4.content.ContextCompat
import android.text.TextUtils
import android.view.View
import android.widget.TextView

import cn.kt.baselib.utils.format
import cn.kt.baselib.utils.gone
import cn.kt.baselib.utils.screenWidth
import cn.kt.baselib.utils.visible

import com.torbevo.blbs.R
import com.torbevo.blbs.beans.Order
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.provider.BaseItemProvider
import com.tencent.mmkv.MMKV

import org.jetbrains.anko.dip

/**
 * type 1 hides the bottom action bar whatever the order status is; the default 0 leaves the bar to
 * the status rules.
 */
class OrderHelpBuyProvider(val type: Int = 0) : BaseItemProvider<Order, BaseViewHolder>() {

    override fun layout(): Int = R.layout.item_order_help_buy

    /**
     * This number tells these rows apart from OrderMsgProvider (0) and OrderHelperProvider (1) in
     * the same adapter.
     */
    override fun viewType(): Int = 3

    override fun convert(helper: BaseViewHolder, data: Order?, position: Int) {
        val tvStartAddress = helper.getView<TextView>(R.id.tv_orderIngStartAddr)
        val tvPhone = helper.getView<TextView>(R.id.tvPhone)
        // When buyWay is 1 the phone view shows, so the start address gets less room: screen width
        // minus 160dp instead of minus 90dp. On a 360dp-wide screen that is 200dp instead of
        // 270dp.
        when(data?.buyWay){
            1 -> {
                tvPhone.visible()
                tvStartAddress.maxWidth = tvStartAddress.context.screenWidth() - tvStartAddress.context.dip(160)
            }else -> {
                tvPhone.gone()
                tvStartAddress.maxWidth = tvStartAddress.context.screenWidth() - tvStartAddress.context.dip(90)
            }
        }
        // buyWay 0 shows the merchant name and address, and the expected time falls back to a
        // fixed text when helpeTime is null. buyWay 1 shows the start address. Any other value,
        // null data included, shows a fixed text. The blank setText calls clear text left over
        // from an earlier bind of a reused row.
        when (data?.buyWay) {
            1 -> {
                helper.setText(R.id.tv_orderIngStartAddr,data.startAddressStr())
                        .setVisible(R.id.tv_yqsdsj,false)
                        .setVisible(R.id.tv_yqsdsjTitle,false)
                        .setText(R.id.tv_yqsdsj,"")
                        .setText(R.id.tvHelperType,"")
            }
            0 -> {
                helper.setText(R.id.tv_orderIngStartAddr,data.name)
                        .setVisible(R.id.tv_yqsdsj,true)
                        .setVisible(R.id.tv_yqsdsjTitle,true)
                        .setText(R.id.tv_yqsdsj,data.merchantAddress)
                        .setText(R.id.tvHelperType,data.helpeTime?:"立即配送")
            }
            else -> {
                helper.setText(R.id.tv_orderIngStartAddr,"帮手就近购买")
                        .setVisible(R.id.tv_yqsdsj,false)
                        .setVisible(R.id.tv_yqsdsjTitle,false)
                        .setText(R.id.tv_yqsdsj,"")
                        .setText(R.id.tvHelperType,"")
            }
        }
        helper.setText(R.id.tv_orderIngOrder,data?.outTradeNo)
                .setText(R.id.tv_orderIngBusinessPrice,"${data?.earnings.format("#0.00")}元")
        val tvState = helper.getView<TextView>(R.id.tv_state)

        // For orderType 4 a pickup number goes before the state text when flowNo is 0 or more.
        // flowNo 12 gives "取货号: 12    " and then the state. flowNo must not be null here, or !!
        // throws.
        val stateStr = when (data?.orderType) {
            4 -> {
                val num = data.flowNo
                "${if (num!! >= 0) "取货号: $num    " else ""}${data.stateStr()}"
            }
            else -> {
                "${data?.stateStr()}"
            }
        }
        tvState.text = stateStr
        // Uses color_99 when data is null and there is no state color.
        tvState.setTextColor(ContextCompat.getColor(mContext, data?.getStateColor()
                        ?: R.color.color_99))
        helper.setText(R.id.tv_orderIngPublishTime, data?.parseCreateTime())
                .setText(R.id.tvEndAddr, data?.endAddressStr())
                .setText(R.id.tvEndName, data?.endUserInfo())
                .addOnClickListener(R.id.tvTel3, R.id.tvTel2, R.id.tvTel5, R.id.tvTel4, R.id.tvAction, R.id.tvAction1,R.id.tv_transfer)

        helper.setBackgroundRes(R.id.tvAction0, R.drawable.shape_99_rect_4r)
        // tvAction0 shows only for orderStatus 2. The transfer check further down can still hide
        // it.
        helper.setVisible(R.id.tvAction0, data?.orderStatus == 2)


        helper.addOnClickListener(R.id.tvAction0)
        val transfer = helper.getView<TextView>(R.id.tv_transfer)
        // All phone icons are made visible again on each bind, because a reused row may have had
        // one hidden. tvTel3 is hidden later when buyWay is 2.
        val tv3 = helper.getView<View>(R.id.tvTel3)
        tv3.visible()

        helper.getView<View>(R.id.tvTel2).visible()
        helper.getView<View>(R.id.tvTel4).visible()
        helper.getView<View>(R.id.tvTel5).visible()

        // The bar, both action buttons and the extra text are reset first, so only the status
        // branch below decides what shows.
        val llAction = helper.getView<View>(R.id.llBottom)
        llAction.gone()
        val tvAction1 = helper.getView<TextView>(R.id.tvAction1)
        tvAction1.gone()
        val tvAction = helper.getView<TextView>(R.id.tvAction)
        tvAction.gone()
        val tvActionExtra = helper.getView<TextView>(R.id.tvActionExtra)
        tvActionExtra.text = ""
        // Status 2 offers pickup. Statuses 3 and 12 offer confirm delivery and contact the
        // customer. Status 16 depends on isHaveGoods. Any other status leaves the bar hidden.
        when (data?.orderStatus) {
            2 -> {
                llAction.visible()
                tvAction.visible()
                tvAction.text = "取货"
                tvActionExtra.text = "请准确将宝贝送达用户手中~"
            }
            3, 12 -> {
                llAction.visible()
                tvAction.visible()
                tvAction1.visible()
                tvAction.text = "确认送达"
                tvAction1.text = "联系客户"
                tvActionExtra.text = "请准确将宝贝送达用户手中~"
            }
            16 -> {
                // Only the exact string "0" gives the pickup action. Any other value, null
                // included, is treated as picked up and offers contact with the platform.
                if (data.isHaveGoods == "0") {
                    tvAction.visible()
                    tvAction.text = "取货"
                } else {
                    //已取货
                    tvAction1.visible()
                    tvAction1.text = "联系平台"
                }
                llAction.visible()
                tvActionExtra.text = "请准确将宝贝送达用户手中~"
            }
        }
        if (data?.buyWay == 2 ) {
            tv3.gone()
        }
        // This check runs after the status branch, so type 1 always ends with the bar hidden.
        if (type == 1) {
            llAction.gone()
        }
        // An empty changeHelper means no transfer is pending, so the transfer button shows.
        // Otherwise the state text gets a suffix. If changeHelper equals the userId saved in MMKV,
        // this user gets refuse and accept buttons in place of the transfer and tvAction0 buttons.
        if (TextUtils.isEmpty(data?.changeHelper)) {
            transfer.visible()
        } else {
            tvState.text = "${tvState.text}转单中"
            val userId = MMKV.defaultMMKV().decodeString("userId", "")
            if (TextUtils.equals(data?.changeHelper, userId)) {
                transfer.gone()
                tvAction1.visible()
                tvAction.visible()
                helper.getView<View>(R.id.tvAction0).visibility = View.GONE
                tvAction1.text = "拒绝"
                tvAction.text = "同意"
            } else {
                transfer.gone()
            }
        }

        // The remark title, the remark text and the divider show or hide together, and only when
        // orderRemark is not empty.
        val remarkShow = !TextUtils.isEmpty(data?.orderRemark)
        helper.setText(R.id.remark, data?.orderRemark)
        helper.setGone(R.id.remarkTitle, remarkShow)
        helper.setGone(R.id.remark, remarkShow)
        helper.setGone(R.id.line_v4, remarkShow)
    }
}
