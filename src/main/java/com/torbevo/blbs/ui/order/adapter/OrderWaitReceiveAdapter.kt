/*
 * Fills each row of a list of orders awaiting receipt, using one of two layouts chosen by the
 * item's own viewType: 1 selects the business layout and any other value selects the help layout.
 * getItemViewType reads viewType from the bean, initLayout turns it into a layout resource, and
 * convert branches on the same value, so the three must agree. Both branches set the state label's
 * text and colour from the bean and register a submit view for child clicks. Business rows then
 * choose a pickup address from buyWay, and help rows fill a start section chosen by orderType.
 */
package com.torbevo.blbs.ui.order.adapter

import android.content.Context
import android.support.v4.content.ContextCompat
import android.view.View
import android.widget.TextView

import cn.kt.baselib.utils.format

import com.torbevo.blbs.R
import com.torbevo.blbs.base.BaseAdapter
import com.torbevo.blbs.base.BaseHolder
import com.torbevo.blbs.beans.order.OrderWaitReceiveBean
import com.torbevo.blbs.utils.TransformUtil

import org.jetbrains.anko.setTextColor

class OrderWaitReceiveAdapter(context: Context, data: MutableList<OrderWaitReceiveBean.DataBean.OrderListBean>?)
    : BaseAdapter<OrderWaitReceiveBean.DataBean.OrderListBean>(context, data) {

    private val helpType by lazy {
        arrayOf("小时工", "搬运货物", "传单派发", "家政服务", "其它")
    }

    /**
     * Only viewType 1 maps to the business layout, so 0, 2 or any other value gets the help
     * layout. This split has to match the check in convert, or views would be looked up in the
     * wrong layout.
     */
    override fun initLayout(viewType: Int): Int =
            if (viewType == 1) R.layout.order_wait_receive_business else R.layout.order_wait_receive_help

    /**
     * The !! throws a NullPointerException if getItem returns null for this position, because the
     * layout cannot be chosen without the bean.
     */
    override fun getItemViewType(position: Int): Int = getItem(position)!!.viewType

    override fun convert(holder: BaseHolder?, entity: OrderWaitReceiveBean.DataBean.OrderListBean?, position: Int) {
        // With a null bean or holder the row is left unbound rather than partly filled.
        if (entity == null || holder == null) return
        if (1 == entity.viewType) {
            // A null helpeTime shows "立即配送" in its place. createTime is written both to the
            // business time view and to the shared order time view.
            holder.setText(R.id.tv_orderWaitReceiveBusinessName, entity.merchantName)
                    .setText(R.id.tv_orderWaitReceiveBusinessTime, entity.createTime)
                    .setText(R.id.tv_waitYqsdsj, entity.helpeTime ?: "立即配送")
                    .setText(R.id.tv_orderWaitReceiveBusinessDistance, TransformUtil.transformKm(entity.distance))
                    .setText(R.id.tv_orderWaitReceiveBusinessUserName, entity.endContactPerson)
                    .setText(R.id.tv_orderWaitReceiveOrderNumber, entity.outTradeNo)
                    .setText(R.id.tv_orderWaitReceiveTime, entity.createTime)
                    .addOnChildClickListener(R.id.tv_orderWaitReceiveBusinessSubmit)
            // The yen sign is prepended to earnings formatted with the pattern "#0.00", which asks
            // for at least one integer digit and two decimals.
            holder.setText(R.id.tv_orderWaitReceiveBusinessHelpPrice, "\u00a5" + entity.earnings.format("#0.00"))
                    // 取货号
                    .setText(R.id.tv_orderWaitReceivePickUpNumber, "取货号: ${entity.flowNo}")
                    .setText(R.id.tv_waitEndAddress, "${entity.endAddress} ${entity.endAddressDetail}")

            // apply sets the state text and its resolved colour. The result of let is unused, so
            // the block only orders the address binding after the state label.
            holder.getView<TextView>(R.id.tvOrderState)
                    .apply {
                        text = entity.stateStr()
                        setTextColor(ContextCompat.getColor(mContext, entity.stateColor()))
                    }
                    .let {
                        // buyWay 0 always shows the merchant address. Any other value shows
                        // startAddress only when it is non-empty, and otherwise hides and clears
                        // the view. Every branch sets both visibility and text, so a row bound
                        // earlier with another order keeps no address from it.
                        when (entity.buyWay) {
                            0 -> holder.setVisibility(R.id.tv_waitAddress, View.VISIBLE)
                                    .setText(R.id.tv_waitAddress, entity.merchantAddress)

                            else -> {
                                if (entity.startAddress.isNullOrEmpty()) {
                                    holder.setVisibility(R.id.tv_waitAddress, View.GONE).setText(R.id.tv_waitAddress, "")
                                } else {
                                    holder.setVisibility(R.id.tv_waitAddress, View.VISIBLE).setText(R.id.tv_waitAddress, entity.startAddress.toString())
                                }
                            }
                        }
                    }
        } else {
            // In help rows the skill-name view holds the destination address, made of endAddress
            // and endAddressDetail joined by a space.
            holder.setText(R.id.tv_orderWaitReceiveHelpUserName, entity.endContactPerson)
                    .setText(R.id.tv_orderWaitReceiveHelpSkillName, "${entity.endAddress} ${entity.endAddressDetail}")
                    .setText(R.id.tv_orderWaitReceiveOrderNumber, entity.outTradeNo)
                    .setText(R.id.tv_orderWaitReceiveTime, entity.createTime)
                    .addOnChildClickListener(R.id.tv_orderWaitReceiveHelpSubmit)
            // 订单状态
            holder.getView<TextView>(R.id.tvOrderState)
                    .apply {
                        text = entity.stateStr()
                        setTextColor(ContextCompat.getColor(mContext, entity.stateColor()))
                    }.let {
                        // orderType 0 clears the price and hides the ll_start section. Types 1 to
                        // 3 show the formatted price and the start section with a one-character
                        // tag and a matching title. For example, 2 gives "买" and "帮我买". Any other
                        // value leaves these views as they were.
                        when (entity.orderType) {
                            0 -> {
                                holder.setText(R.id.tv_orderWaitReceiveHelpPrice, "")
                                        .setVisibility(R.id.iv_orderWaitReceiveHelpPrice, View.VISIBLE)
                                        .setVisibility(R.id.ll_start, View.GONE)
                                        .setText(R.id.tv_waitStartStatus, "")
                            }
                            // Type 1 tags the start section "发" and titles it "帮我送". It shows
                            // startAddressDetail, createTime and the distance converted by
                            // TransformUtil.transformKm.
                            1 -> {
                                holder.setText(R.id.tv_orderWaitReceiveHelpPrice, "\u00a5" + entity.earnings.format("#0.00"))
                                        .setVisibility(R.id.iv_orderWaitReceiveHelpPrice, View.VISIBLE)
                                        .setVisibility(R.id.ll_start, View.VISIBLE)
                                        .setText(R.id.tv_waitStartStatus, "发")
                                        .setText(R.id.tv_waitStartAddress, entity.startAddressDetail.toString())
                                        .setText(R.id.tv_orderWaitStartName, "帮我送")
                                        .setText(R.id.tv_orderWaitStartTime, entity.createTime.toString())
                                        .setText(R.id.tv_orderWaitStartDistance, TransformUtil.transformKm(entity.distance))

                            }
                            2 -> {
                                holder.setText(R.id.tv_orderWaitReceiveHelpPrice, "\u00a5" + entity.earnings.format("#0.00"))
                                        .setVisibility(R.id.iv_orderWaitReceiveHelpPrice, View.VISIBLE)
                                        .setVisibility(R.id.ll_start, View.VISIBLE)
                                        .setText(R.id.tv_waitStartStatus, "买")
                                        .setText(R.id.tv_waitStartAddress, entity.startAddressDetail.toString())
                                        .setText(R.id.tv_orderWaitStartName, "帮我买")
                                        .setText(R.id.tv_orderWaitStartTime, entity.createTime.toString())
                                        .setText(R.id.tv_orderWaitStartDistance, TransformUtil.transformKm(entity.distance))
                            }
                            // Type 3 binds the same views as types 1 and 2 and differs only in the
                            // tag "取" and the title "帮我取".
                            3 -> {
                                holder.setText(R.id.tv_orderWaitReceiveHelpPrice, "\u00a5" + entity.earnings.format("#0.00"))
                                        .setVisibility(R.id.iv_orderWaitReceiveHelpPrice, View.VISIBLE)
                                        .setVisibility(R.id.ll_start, View.VISIBLE)
                                        .setText(R.id.tv_waitStartStatus, "取")
                                        .setText(R.id.tv_waitStartAddress, entity.startAddressDetail.toString())
                                        .setText(R.id.tv_orderWaitStartName, "帮我取")
                                        .setText(R.id.tv_orderWaitStartTime, entity.createTime.toString())
                                        .setText(R.id.tv_orderWaitStartDistance, TransformUtil.transformKm(entity.distance))

                            }
                            else -> {
                            }

                        }
                    }
        }
    }
}
