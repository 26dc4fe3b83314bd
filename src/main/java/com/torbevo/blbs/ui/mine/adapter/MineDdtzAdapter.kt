/*
 * Renders each MineDdtzBean.DataBean as a row of one layout, filling the time, title and content
 * views through BaseHolder's chained setText calls.
 */
package com.torbevo.blbs.ui.mine.adapter

import android.content.Context

import com.torbevo.blbs.R
import com.torbevo.blbs.base.BaseAdapter
import com.torbevo.blbs.base.BaseHolder
import com.torbevo.blbs.beans.mine.MineDdtzBean

class MineDdtzAdapter(context: Context, data: List<MineDdtzBean.DataBean>) :
    BaseAdapter<MineDdtzBean.DataBean>(context, data) {
    override fun initLayout(viewType: Int): Int {
        return R.layout.item_list_order_message
    }

    override fun convert(holder: BaseHolder?, data: MineDdtzBean.DataBean?, position: Int) {
        // Holder and data are both asserted non-null, so a null from the base adapter fails here
        // before any text is set.
        holder!!.setText(R.id.tvTime, data!!.createTime)
            .setText(R.id.tvTitle, data.title)
            .setText(R.id.tvContent, data.content)
    }
}
