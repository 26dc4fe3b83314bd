/*
 * Draws an order message row of view type 0 by putting the parsed time, the title and the content
 * into their text views.
 */
package com.torbevo.blbs.adapters.provider

import com.torbevo.blbs.R
import com.torbevo.blbs.beans.Message
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.provider.BaseItemProvider

class OrderMsgProvider : BaseItemProvider<Message, BaseViewHolder>() {

    override fun layout(): Int = R.layout.item_list_order_message

    /**
     * This number tells these rows apart from the two order providers (1 and 3) in the same
     * adapter.
     */
    override fun viewType(): Int = 0

    override fun convert(helper: BaseViewHolder, data: Message?, position: Int) {
        helper.setText(R.id.tvTime, data?.parseTime())
                .setText(R.id.tvTitle, data?.title)
                .setText(R.id.tvContent, data?.content)
    }
}
