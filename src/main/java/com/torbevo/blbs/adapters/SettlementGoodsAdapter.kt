/*
 * Binds each goods item in a settlement list to a row showing its image, name, sold count, price
 * and quantity.
 */
package com.torbevo.blbs.adapters

import cn.kt.baselib.BaseLib
import cn.kt.baselib.utils.format

import com.torbevo.blbs.R
import com.torbevo.blbs.beans.Goods
import com.torbevo.blbs.utils.GlideUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.facebook.drawee.view.SimpleDraweeView

class SettlementGoodsAdapter(data: ArrayList<Goods>) : BaseQuickAdapter<Goods, BaseViewHolder>(R.layout.item_list_settlement_shop_goods, data) {

    override fun convert(helper: BaseViewHolder, item: Goods?) {
        // The image is loaded with the application context from BaseLib rather than the row's own
        // context.
        GlideUtils.showImageViewWithReferer(BaseLib.context, item?.image, helper.getView<SimpleDraweeView>(R.id.imageView))
        helper
                .setText(R.id.tvName, item?.name)
                .setText(R.id.tvSellInfo, "已售${item?.saleNumber}")
                .setText(R.id.tvPrice, "¥${item?.goodsPrice.format("#0.00")}")
                .setText(R.id.tvNumber, "x${item?.count}")
    }
}
