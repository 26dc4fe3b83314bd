/*
 * Fills a three-column grid of monthly online hours, drawing divider lines between cells and
 * colouring the hours by whether any time was logged.
 */
package com.torbevo.blbs.adapters

import android.support.v4.content.ContextCompat
import android.view.View
import android.widget.TextView

import cn.kt.baselib.utils.format
import cn.kt.baselib.utils.gone
import cn.kt.baselib.utils.visible

import com.torbevo.blbs.R
import com.torbevo.blbs.beans.OnlineTime
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

class OnlineTimeAdapter(data: ArrayList<OnlineTime>) : BaseQuickAdapter<OnlineTime, BaseViewHolder>(R.layout.item_grid_online_time, data) {
    override fun convert(helper: BaseViewHolder, item: OnlineTime?) {
        val lineV = helper.getView<View>(R.id.lineV)
        val lineH = helper.getView<View>(R.id.lineH)
        // no vertical divider on the last column, no horizontal divider on the last row
        if ((helper.layoutPosition - headerLayoutCount) % 3 != 2) {
            lineV.visible()
        } else {
            lineV.gone()
        }
        // With 12 items, indexes 9, 10 and 11 are at or past 12 - 3 and lose their horizontal
        // line.
        if (helper.layoutPosition - headerLayoutCount >= data.size - 3) {
            lineH.gone()
        } else {
            lineH.visible()
        }
        helper.setText(R.id.tvMonth, item?.month)
        val tvTime = helper.getView<TextView>(R.id.tvTime)
        tvTime.text = "${item?.time.format()}小时"
        // A null time counts as zero and takes the grey colour; any positive value takes the
        // accent colour.
        if ((item?.time ?: 0f) > 0) {
            tvTime.setTextColor(ContextCompat.getColor(mContext, R.color.colorAccent))
        } else {
            tvTime.setTextColor(ContextCompat.getColor(mContext, R.color.color_99))
        }
    }
}
