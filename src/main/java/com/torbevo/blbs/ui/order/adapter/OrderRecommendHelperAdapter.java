/*
 * Fills one recommended-helper row per item with a head image, a name and a contact number. It
 * also registers the call and transfer buttons as child clicks. Every row uses the same layout, so
 * initLayout ignores the type it is given.
 */
package com.torbevo.blbs.ui.order.adapter;

import android.content.Context;

import com.torbevo.blbs.R;
import com.torbevo.blbs.base.BaseAdapter;
import com.torbevo.blbs.base.BaseHolder;
import com.torbevo.blbs.beans.OrderRecommendHelperBean;
import com.torbevo.blbs.utils.GlideUtils;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

public class OrderRecommendHelperAdapter extends BaseAdapter<OrderRecommendHelperBean.DataBean> {

    public OrderRecommendHelperAdapter(Context context, List<OrderRecommendHelperBean.DataBean> datas) {
        super(context, datas);
    }

    @Override
    protected Integer initLayout(int pType) {
        return R.layout.order_recommend_helper_item;
    }

    @Override
    protected void convert(BaseHolder pHolder, OrderRecommendHelperBean.DataBean pData, int pPosition) {
        SimpleDraweeView sdvHead = (SimpleDraweeView) pHolder.getView(R.id.sdv_head);
        // The head picture is loaded through GlideUtils into the drawee view, using the adapter's
        // context and a referer.
        GlideUtils.showImageViewWithReferer(mContext, pData.getHeadPic(), sdvHead);
        // Registering both ids lets the screen tell which of the two buttons was tapped and in
        // which row; the click handling itself is not done here.
        pHolder.setText(R.id.tv_helper_name, pData.getName())
                .setText(R.id.tv_helper_mobile, pData.getContactNumber())
                .addOnChildClickListener(R.id.tv_call)
                .addOnChildClickListener(R.id.tv_transfer);
    }
}
