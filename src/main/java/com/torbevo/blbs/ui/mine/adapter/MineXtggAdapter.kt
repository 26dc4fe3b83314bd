/*
 * Binds system-message rows. Each DataBean supplies a cover image loaded into a SimpleDraweeView
 * through GlideUtils, a title chosen from messageTypeCode, its title field as the content text,
 * and a red dot whose visibility follows isRead.
 */
package com.torbevo.blbs.ui.mine.adapter

import android.content.Context
import android.view.View

import cn.kt.baselib.utils.gone
import cn.kt.baselib.utils.visible

import com.torbevo.blbs.R
import com.torbevo.blbs.base.BaseAdapter
import com.torbevo.blbs.base.BaseHolder
import com.torbevo.blbs.beans.mine.MineXtggBean
import com.torbevo.blbs.utils.GlideUtils
import com.facebook.drawee.view.SimpleDraweeView

class MineXtggAdapter(context: Context, data: List<MineXtggBean.DataBean>) :
    BaseAdapter<MineXtggBean.DataBean>(context, data) {
    override fun initLayout(viewType: Int): Int {
        return R.layout.item_list_system_message
    }

    override fun convert(holder: BaseHolder, data: MineXtggBean.DataBean, position: Int) {
        val imageView = holder.getView<SimpleDraweeView>(R.id.imageView)
        // The load is requested before the emptiness check, so an empty coverPlan still reaches
        // GlideUtils, but the view is hidden right after.
        GlideUtils.showImageViewWithReferer(mContext, data.coverPlan, imageView)
        if (data.coverPlan.isNullOrEmpty()) {
            imageView.gone()
        } else {
            imageView.visible()
        }
        // Only messageTypeCode 2 selects the first label, and every other code, including unknown
        // ones, gets the second.
        holder.setText(R.id.tvTime, data.createTime)
            .setText(
                R.id.tvTitle,
                if (2 == data.messageTypeCode) "平台公告" else "系统提示"
            )
            .setText(R.id.tvContent, data.title)
        val redDotView = holder.getView<View>(R.id.redDotView)
        // The dot is hidden only when isRead is 0 and shown for any other value, such as 1.
        if (data.isRead == 0) {
            redDotView.gone()
        } else {
            redDotView.visible()
        }
    }
}
