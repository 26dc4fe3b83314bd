/*
 * Binds a mutable list of MineApproveServiceTypeBean items to rows of one fixed layout and shows
 * each item's name in a single text view.
 */
package com.torbevo.blbs.ui.mine.adapter

import android.content.Context

import com.torbevo.blbs.R
import com.torbevo.blbs.base.BaseAdapter
import com.torbevo.blbs.base.BaseHolder
import com.torbevo.blbs.beans.mine.MineApproveServiceTypeBean

class MineApproveServiceTypeAdapter(context: Context, data: MutableList<MineApproveServiceTypeBean>) :
    BaseAdapter<MineApproveServiceTypeBean>(context, data) {

    override fun initLayout(viewType: Int): Int {
        return R.layout.mine_approve_service_type_item
    }

    override fun convert(holder: BaseHolder, item: MineApproveServiceTypeBean, position: Int) {
        // A null name throws a NullPointerException here, so every bean in the list must carry a
        // name.
        holder.setText(R.id.serviceTypeTxt, item.name!!)
    }
}
