/*
 * Shows each label string of an evaluation as one tag cell, the grid content that EvaluateAdapter
 * builds from its comma-split labels.
 */
package com.torbevo.blbs.adapters

import android.widget.TextView

import com.torbevo.blbs.R
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

class EvaluateTagAdapter(mData: ArrayList<String>) : BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_list_evaluate_tag, mData) {
    override fun convert(helper: BaseViewHolder, item: String?) {
        helper.getView<TextView>(R.id.tv_tag).text = item
    }
}
