/*
 * Binds each ranking entry: a name, an order count with a "单" suffix, a round avatar, and the
 * rank. Ranks 1 to 3 show a medal image and higher ranks show the number as text. There is only
 * one row layout, so every item goes through the same convert path.
 */
package com.torbevo.blbs.ui.statistical.adapter

import android.content.Context
import android.widget.ImageView
import android.widget.TextView
import cn.kt.baselib.utils.gone
import cn.kt.baselib.utils.visible
import com.torbevo.blbs.R
import com.torbevo.blbs.base.BaseAdapter
import com.torbevo.blbs.base.BaseHolder
import com.torbevo.blbs.beans.statistical.StatisticalRankBean
import com.torbevo.blbs.utils.ImgLoadUtil
import org.jetbrains.anko.imageResource

class StatisticalRankBeta2Adapter(context: Context, data: List<StatisticalRankBean.DataBean.TotalNumberBean>) :
    BaseAdapter<StatisticalRankBean.DataBean.TotalNumberBean>(context, data) {

    override fun initLayout(viewType: Int): Int? {
        return R.layout.statistical_rank_beta2_item
    }

    override fun convert(holder: BaseHolder, item: StatisticalRankBean.DataBean.TotalNumberBean, position: Int) {
        holder.setText(R.id.tv_nicknameBeta, item.NAME)
            .setText(R.id.tv_quantityOrderBeta, item.num.toString() + "单")
        val ivAvatar = holder.getView<ImageView>(R.id.iv_avatarBeta)
        val ivRank = holder.getView<ImageView>(R.id.iv_rankBeta)
        val tvRank = holder.getView<TextView>(R.id.tv_rankBeta)
        ImgLoadUtil.getInstance().displayCircle(mContext, ivAvatar, item.headPic)
        // Rows are recycled, so both branches set the visibility of both views. For example, rank
        // 7 hides the image and shows "7", while rank 2 hides the text and shows the second medal.
        if (3 < item.rank) {
            ivRank.gone()
            tvRank.visible()
            tvRank.text = item.rank.toString()
        } else {
            ivRank.visible()
            tvRank.gone()
            when (item.rank) {
                1 -> ivRank.imageResource = R.mipmap.statistical_rank_1
                2 -> ivRank.imageResource = R.mipmap.statistical_rank_2
                3 -> ivRank.imageResource = R.mipmap.statistical_rank_3
            }
        }
    }
}
