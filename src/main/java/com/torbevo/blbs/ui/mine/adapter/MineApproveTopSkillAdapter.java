/*
 * Binds each top-skill record to a list row: the base adapter builds rows from the
 * mine_approve_top_skill_item layout and calls convert for each position, which writes the
 * record's service name into tv_title.
 */
package com.torbevo.blbs.ui.mine.adapter;

import android.content.Context;

import com.torbevo.blbs.R;
import com.torbevo.blbs.base.BaseAdapter;
import com.torbevo.blbs.base.BaseHolder;
import com.torbevo.blbs.beans.mine.MineApproveTopSkillBean;

import java.util.List;

public class MineApproveTopSkillAdapter extends BaseAdapter<MineApproveTopSkillBean.DataBean> {

    public MineApproveTopSkillAdapter(Context context, List<MineApproveTopSkillBean.DataBean> data) {
        super(context, data);
    }

    @Override
    protected Integer initLayout(int viewType) {
        return R.layout.mine_approve_top_skill_item;
    }

    @Override
    protected void convert(BaseHolder holder, MineApproveTopSkillBean.DataBean bean, int position) {
        holder.setText(R.id.tv_title, bean.serviceName);
    }
}
