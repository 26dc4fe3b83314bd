/*
 * Shows a ranking list, one row per total-number entry with its rank, name and count, all in a
 * single layout.
 */
package com.torbevo.blbs.ui.statistical.adapter;

import android.content.Context;

import com.torbevo.blbs.R;
import com.torbevo.blbs.base.BaseAdapter;
import com.torbevo.blbs.base.BaseHolder;
import com.torbevo.blbs.beans.statistical.StatisticalRankBean;

import java.util.List;

public class StatisticalRankAdapter extends BaseAdapter<StatisticalRankBean.DataBean.TotalNumberBean> {
    public StatisticalRankAdapter(Context context, List<StatisticalRankBean.DataBean.TotalNumberBean> datas) {
        super(context, datas);
    }

    @Override
    protected Integer initLayout(int pType) {
        return R.layout.statistical_rank_item;
    }

    @Override
    protected void convert(BaseHolder pHolder, StatisticalRankBean.DataBean.TotalNumberBean pData, int pPosition) {
        // rank goes through %d, so it must be an integer value. num is handed to setText as it is,
        // so its type must match a setText overload of BaseHolder.
        pHolder.setText(R.id.tv_sort, String.format("%d", pData.rank))
                .setText(R.id.tv_name, pData.NAME)
                .setText(R.id.tv_num, pData.num);
    }
}
