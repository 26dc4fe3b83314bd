/*
 * Lists messages through two registered providers, one for order messages and one for system
 * messages. The provider is chosen by the type passed to the constructor, not by each message, so
 * every row in one adapter uses the same layout.
 */
package com.torbevo.blbs.adapters

import com.torbevo.blbs.adapters.provider.OrderMsgProvider
import com.torbevo.blbs.adapters.provider.SystemMsgProvider
import com.torbevo.blbs.beans.Message
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.MultipleItemRvAdapter

/**
 * <p> des：消息列表
 */
class MessageAdapter(data: ArrayList<Message>, val type: Int = 0) : MultipleItemRvAdapter<Message, BaseViewHolder>(data) {
    init {
        // Triggers provider registration; without it no view type resolves to a layout.
        finishInitialize()
    }

    override fun registerItemProvider() {
        mProviderDelegate.registerProvider(OrderMsgProvider())
        mProviderDelegate.registerProvider(SystemMsgProvider())
    }

    override fun getViewType(t: Message?): Int = type

}
