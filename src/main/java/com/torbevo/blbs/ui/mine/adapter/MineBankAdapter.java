/*
 * Shows bank cards as list rows with the bank name, a masked card number and the bank icon loaded
 * through GlideUtils. It registers tv_remove as a child click target, so the hosting screen's
 * child-click listener receives remove taps with the row position.
 */
package com.torbevo.blbs.ui.mine.adapter;

import android.content.Context;
import android.widget.ImageView;

import com.torbevo.blbs.R;
import com.torbevo.blbs.base.BaseAdapter;
import com.torbevo.blbs.base.BaseHolder;
import com.torbevo.blbs.beans.mine.MineBankBean;
import com.torbevo.blbs.utils.GlideUtils;

import java.util.List;

public class MineBankAdapter extends BaseAdapter<MineBankBean.DataBean> {

    public MineBankAdapter(Context context, List<MineBankBean.DataBean> data) {
        super(context, data);
    }

    @Override
    protected Integer initLayout(int viewType) {
        return R.layout.mine_bank_item;
    }

    @Override
    protected void convert(BaseHolder holder, MineBankBean.DataBean bean, int position) {
        holder
                .setText(R.id.tv_title, bean.bankName)
                .setText(R.id.tv_cardNum, encodeBankNum(bean.bankCardNumber))
                .addOnChildClickListener(R.id.tv_remove);
        GlideUtils.showImageViewWithReferer(mContext, bean.bankIcon,
                (ImageView) holder.getView(R.id.iv_icon));
    }

    /**
     * Keeps the first four and last four characters around a fixed mask, so "6222020200112233"
     * becomes "6222 **** **** **** 2233". The middle always prints as three groups, whatever the
     * real length.
     */
    private String encodeBankNum(String bankNum) {
        return bankNum.substring(0, 4) + " **** **** **** " + bankNum.substring(bankNum.length() - 4);
    }
}
