/*
 * Renders bill records as rows showing a status label, the amount formatted as currency and the
 * creation time.
 */
package com.torbevo.blbs.ui.mine.adapter;

import android.content.Context;

import com.torbevo.blbs.R;
import com.torbevo.blbs.base.BaseAdapter;
import com.torbevo.blbs.base.BaseHolder;
import com.torbevo.blbs.beans.mine.MineBillBean;

import java.util.List;

public class MineBillAdapter extends BaseAdapter<MineBillBean.DataBean> {

    public MineBillAdapter(Context context, List<MineBillBean.DataBean> data) {
        super(context, data);
    }

    @Override
    protected Integer initLayout(int viewType) {
        return R.layout.mine_bill_item;
    }

    /**
     * Indexed directly by the record's status code, so codes 1 and 2 show the same label.
     */
    private String[] statusName = {"已提现", "审核中", "审核中", "提现失败"};

    @Override
    protected void convert(BaseHolder holder, MineBillBean.DataBean bean, int position) {
        // The price is parsed as a Double and printed with two decimals, so a price of 12.5 shows
        // as ¥12.50.
        holder.setText(R.id.tv_status, statusName[bean.status])
                .setText(R.id.tv_money, String.format("¥%.2f", Double.valueOf(bean.price)))
                .setText(R.id.tv_time, bean.createTime);
    }
}
