/*
 * Lists AMap PoiItem results in BaseQuickAdapter rows, showing each point's title and snippet.
 */
package com.torbevo.blbs.ui.mine.adapter

import com.amap.api.services.core.PoiItem
import com.torbevo.blbs.R
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

class PoiAdapter(data: ArrayList<PoiItem>) :
    BaseQuickAdapter<PoiItem, BaseViewHolder>(R.layout.item_list_poi_address, data) {

    override fun convert(helper: BaseViewHolder, item: PoiItem?) {
        // Because item is nullable, a null entry passes null texts to both views instead of
        // throwing.
        helper.setText(R.id.tvName, item?.title)
            .setText(R.id.tvDetail, item?.snippet)
    }
}
