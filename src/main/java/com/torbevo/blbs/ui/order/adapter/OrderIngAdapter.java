/*
 * Fills in-progress order rows, picking the row layout from each item's viewType. getItemViewType
 * reports that viewType, and convert checks the same value. initLayout maps type 1 to the receive
 * layout and any other value to the help layout.
 */
package com.torbevo.blbs.ui.order.adapter;

import android.content.Context;

import com.torbevo.blbs.R;
import com.torbevo.blbs.base.BaseAdapter;
import com.torbevo.blbs.base.BaseHolder;
import com.torbevo.blbs.beans.order.OrderIngBean;

import java.util.List;

public class OrderIngAdapter extends BaseAdapter<OrderIngBean.DataBean> {
    public OrderIngAdapter(Context context, List<OrderIngBean.DataBean> datas) {
        super(context, datas);
    }

    @Override
    protected Integer initLayout(int pType) {
        if (1 == pType) {
            //待接单
            return R.layout.order_ing_receive_item;
        } else {
            return R.layout.order_ing_help_item;
        }
    }

    @Override
    public int getItemViewType(int position) {
        return getItem(position).viewType;
    }

    @Override
    protected void convert(BaseHolder pHolder, OrderIngBean.DataBean pData, int pPosition) {
        // Only type 1 rows get text; other rows keep what the help layout holds. The distance view
        // gets a fixed literal string, not a field of the item.
        if (1 == pData.viewType) {
            pHolder.setText(R.id.tv_ingReceiveOrderNumber, pData.outTradeNo)
                    .setText(R.id.tv_ingReceiveOrderTime, pData.createTime)
                    .setText(R.id.tv_ingReceiveBusinessDistance, "字段暂无（距离）");
        }
    }
}
