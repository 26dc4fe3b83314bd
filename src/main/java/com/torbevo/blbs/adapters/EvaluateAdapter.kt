/*
 * Binds each evaluation to a row with its date, text and star score, and fills a nested
 * three-column grid with its labels when it has any. The grid gets a fresh EvaluateTagAdapter on
 * every bind, so a recycled row does not keep the tags of the item it showed before.
 */
package com.torbevo.blbs.adapters

import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.widget.RatingBar

import cn.kt.baselib.utils.gone
import cn.kt.baselib.utils.parserTime
import cn.kt.baselib.utils.toTime
import cn.kt.baselib.utils.visible

import com.torbevo.blbs.R
import com.torbevo.blbs.beans.Evaluate
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

class EvaluateAdapter(data: ArrayList<Evaluate>) : BaseQuickAdapter<Evaluate, BaseViewHolder>(R.layout.item_list_evaluate, data) {
    override fun convert(helper: BaseViewHolder, item: Evaluate?) {
        helper
                .setText(R.id.tvTime, item?.createTime.parserTime().toTime("yyyy-MM-dd"))
                .setText(R.id.tv_content, item?.comtent)
        // A missing score shows as zero stars.
        helper.getView<RatingBar>(R.id.rb_score).rating = item?.score ?: 0f
        val recyclerView = helper.getView<RecyclerView>(R.id.rv_tag)
        recyclerView.layoutManager = GridLayoutManager(mContext!!, 3)
        // Null and empty label strings both hide the grid; a string such as "fast,polite" becomes
        // two tags.
        if (item?.commentLable.isNullOrEmpty()) {
            recyclerView.gone()
        } else {
            recyclerView.visible()
            // labels come as a comma-separated string
            recyclerView.adapter = EvaluateTagAdapter(ArrayList(item?.commentLable?.split(",") ?: emptyList()))
        }
    }
}
