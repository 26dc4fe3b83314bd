/*
 * Binds each approved-skill record to a list row: the base adapter builds rows from the
 * mine_approve_skill_item layout and calls convert for each position, which writes the record's
 * service name into tv_skillName.
 */
package com.torbevo.blbs.ui.mine.adapter;

import android.content.Context;

import com.torbevo.blbs.R;
import com.torbevo.blbs.base.BaseAdapter;
import com.torbevo.blbs.base.BaseHolder;
import com.torbevo.blbs.beans.mine.MineApproveSkillBean;

import java.util.List;

public class MineApproveSkillAdapter extends BaseAdapter<MineApproveSkillBean.DataBean> {
    public MineApproveSkillAdapter(Context context, List<MineApproveSkillBean.DataBean> data) {
        super(context, data);
    }

    @Override
    protected Integer initLayout(int viewType) {
        return R.layout.mine_approve_skill_item;
    }

    @Override
    protected void convert(BaseHolder holder, MineApproveSkillBean.DataBean bean, int position) {
        holder.setText(R.id.tv_skillName, bean.serviceName);
    }
}
