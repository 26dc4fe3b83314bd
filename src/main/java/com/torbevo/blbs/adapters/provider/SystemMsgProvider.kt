/*
 * Binds one Message to a system message row, under view type 1. The cover image is loaded through
 * GlideUtils from coverPlan and hidden when that is null or empty. The title is the platform
 * announcement label for type 2 and the system prompt label otherwise, and the red dot follows
 * isRead.
 */
package com.torbevo.blbs.adapters.provider

import android.view.View

import cn.kt.baselib.utils.gone
import cn.kt.baselib.utils.visible

import com.torbevo.blbs.R
import com.torbevo.blbs.beans.Message
import com.torbevo.blbs.utils.GlideUtils
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.provider.BaseItemProvider
import com.facebook.drawee.view.SimpleDraweeView

class SystemMsgProvider : BaseItemProvider<Message, BaseViewHolder>() {
    override fun viewType(): Int {
        return 1
    }

    override fun layout(): Int {
        return R.layout.item_list_system_message
    }

    override fun convert(helper: BaseViewHolder, data: Message?, position: Int) {
        val view = helper.getView<SimpleDraweeView>(R.id.imageView)
        GlideUtils.showImageViewWithReferer(mContext, data?.coverPlan, view)
        if (data?.coverPlan.isNullOrEmpty()) {
            view.gone()
        } else {
            view.visible()
        }

        helper.setText(R.id.tvTime, data?.parseTime())
            .setText(R.id.tvTitle, if (data?.type == 2) "平台公告" else "系统提示")
            .setText(R.id.tvContent, data?.title)
        val redDotView = helper.getView<View>(R.id.redDotView)
        // isRead 0 hides the dot; any other value, including null from a null message, shows it.
        if (data?.isRead == 0) {
            redDotView.gone()
        } else {
            redDotView.visible()
        }
    }
}
