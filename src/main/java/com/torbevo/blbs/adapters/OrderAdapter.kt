/*
 * Lists orders through three providers, each built with the adapter's type, and picks the provider
 * for each row from that order's own orderType.
 */
package com.torbevo.blbs.adapters

import com.torbevo.blbs.adapters.provider.OrderHelpBuyProvider
import com.torbevo.blbs.adapters.provider.OrderHelperProvider
import com.torbevo.blbs.adapters.provider.OrderStandardProvider
import com.torbevo.blbs.beans.Order
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.MultipleItemRvAdapter

class OrderAdapter(data: ArrayList<Order>, val type: Int = 0) : MultipleItemRvAdapter<Order, BaseViewHolder>(data) {


    init {
        // Triggers provider registration, which must happen before rows are bound.
        finishInitialize()
    }

    override fun registerItemProvider() {
        mProviderDelegate.registerProvider(OrderHelperProvider(type))
        mProviderDelegate.registerProvider(OrderHelpBuyProvider(type))
        mProviderDelegate.registerProvider(OrderStandardProvider(type))
    }

    // maps the order type to the view type of the matching provider
    override fun getViewType(t: Order?): Int {
        // orderType 0 gives view type 1, 2 and 4 share 3, 5 gives 5, and null or any other value
        // falls back to 0; these numbers have to match the view types the providers declare.
        return when (t?.orderType) {
            0 -> 1
            2, 4 -> 3
            5 -> 5
            else -> 0
        }
    }
}
