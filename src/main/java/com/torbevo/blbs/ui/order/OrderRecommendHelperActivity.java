/*
 * Lists recommended helpers for transferring an order, page by page, from either a plain list
 * endpoint or a keyword search endpoint. The fields pageIndex, nowSearch and keyword decide which
 * endpoint the refresh, load-more and search actions call, and each successful response goes to
 * the adapter. Row taps either dial the helper's number once CALL_PHONE is granted, or store the
 * helper id and open a confirmation popup. The popup's right button posts the transfer for the
 * order number taken from the launching intent.
 */
package com.torbevo.blbs.ui.order;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;

import com.torbevo.blbs.R;
import com.torbevo.blbs.base.BaseBackActivity;
import com.torbevo.blbs.base.http.JsonCallback;
import com.torbevo.blbs.beans.BaseBean;
import com.torbevo.blbs.beans.OrderRecommendHelperBean;
import com.torbevo.blbs.constant.HttpConstant;
import com.torbevo.blbs.ui.order.adapter.OrderRecommendHelperAdapter;
import com.torbevo.blbs.ui.widget.TransferPopupWindow;
import com.torbevo.blbs.utils.OtherTool;
import com.torbevo.blbs.utils.ToastUtil;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.tencent.mmkv.MMKV;

import java.util.ArrayList;

public class OrderRecommendHelperActivity extends BaseBackActivity implements OnRefreshListener, OnLoadMoreListener, View.OnClickListener {

    private RecyclerView rv_helper;
    private SmartRefreshLayout srl_helper;
    private EditText et_search;

    private OrderRecommendHelperAdapter mAdapter;
    /**
     * Page number sent as "current" with a page size of 10. It is reset to 1 on refresh and on
     * every search tap, and incremented on each load-more.
     */
    private byte pageIndex = 1;

    private TransferPopupWindow mTransferPopupWindow;

    private RxPermissions rxPermissions;
    /**
     * Set when a row's transfer button is tapped and read later by transfer(), so the popup acts
     * on the most recently tapped row.
     */
    private String newHelperId;
    private String helperId;
    private String outTradeNo;

    @Override
    protected Integer initLayout() {
        return R.layout.order_recommend_helper_activity;
    }

    @Override
    protected String initTitle() {
        return "推荐帮手";
    }

    @Override
    protected void initView() {
        rv_helper = findViewById(R.id.rv_helper);
        OtherTool.configRecyclerView(rv_helper, new LinearLayoutManager(mContext));
        srl_helper = findViewById(R.id.srl_helper);
        et_search = findViewById(R.id.et_search);
        findViewById(R.id.iv_search).setOnClickListener(this);
    }

    @Override
    protected void init() {
        // The id stored in MMKV under "userId" is sent as helperId with both list requests.
        helperId = MMKV.defaultMMKV().decodeString("userId");
        // Order number that the transfer request targets; the launching intent must supply it as
        // "out_trade_no".
        outTradeNo = getIntent().getStringExtra("out_trade_no");
        mAdapter = new OrderRecommendHelperAdapter(mContext, new ArrayList<>());
        rv_helper.setAdapter(mAdapter);
        srl_helper.setOnRefreshListener(this);
        srl_helper.setOnLoadMoreListener(this);
        rxPermissions = new RxPermissions(this);
        mTransferPopupWindow = new TransferPopupWindow(this);
        // The popup's right button sends the transfer request; the popup itself is shown only from
        // the tv_transfer row action.
        mTransferPopupWindow.setOnRightClickListener(this::transfer);
        mAdapter.setOnChildClickListener((view, position) -> {
            switch (view.getId()) {
                case R.id.tv_call:
                    // 拨打电话
                    callToNewHelper(mAdapter.getItem(position).getContactNumber());
                    break;
                case R.id.tv_transfer:
                    newHelperId = mAdapter.getItem(position).getId();
                    mTransferPopupWindow.showAtLocation(rv_helper, Gravity.CENTER, 0, 0);
                    // Dims the activity to half opacity behind the popup.
                    OtherTool.setBackgroundAlpha(0.5f, OrderRecommendHelperActivity.this);
                    break;
                default:
            }
        });
        // The first load is page 1 of the unfiltered list, because nowSearch starts false.
        getData();
    }


    @Override
    public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
        // The indicator closes after 1200 ms, whether or not the request has returned.
        refreshLayout.finishLoadMore(1200);
        pageIndex++;
        // Continues whichever list is active, so after a search the next page comes from the
        // search endpoint with the same keyword.
        if (nowSearch) {
            getSearchData();
        } else {
            getData();
        }
    }

    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        // Clears the existing rows before page 1 is requested again.
        mAdapter.clear();
        refreshLayout.finishRefresh(1200);
        pageIndex = 1;
        if (nowSearch) {
            getSearchData();
        } else {
            getData();
        }
    }

    @SuppressLint("CheckResult")
    private void callToNewHelper(String tel) {
        // CALL_PHONE is requested at runtime because ACTION_CALL dials without showing the dialer;
        // if it is denied, a toast asks the user to enable it.
        rxPermissions.request(Manifest.permission.CALL_PHONE)
                .subscribe(granted -> {
                    if (granted) {
                        Intent intent = new Intent(Intent.ACTION_CALL);
                        Uri data = Uri.parse("tel:" + tel);
                        intent.setData(data);
                        startActivity(intent);
                    } else {
                        ToastUtil.show("请开启拨打电话权限后重试");
                    }
                });
    }

    private void transfer() {
        OkGo.<BaseBean>post(HttpConstant.Companion.getTRANSFER_ORDER())
                .params("helperId", newHelperId)
                .params("outTradeNo", outTradeNo)
                .execute(new JsonCallback<BaseBean>() {
                    @Override
                    public void onSuccess(Response<BaseBean> response) {
                        ToastUtil.show(response.body().message);
                        if (response.body().isSuccess()) {
                            // Result code 124 tells the calling screen the transfer succeeded. On
                            // failure the screen stays open and only the server message is shown.
                            setResult(124);
                            finish();
                        }
                    }
                });
    }

    /**
     *
     * view点击
     *
     */

    private String keyword;
    /**
     * True only while a non-empty keyword is active; an empty search box sends refresh and
     * load-more back to the unfiltered list.
     */
    private boolean nowSearch = false;
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_search:
                // The keyword is trimmed, so input made only of whitespace counts as empty and
                // reloads the full list.
                keyword = et_search.getText().toString().trim();
                mAdapter.clear();
                pageIndex = 1;
                nowSearch = !TextUtils.isEmpty(keyword);
                if (nowSearch) {
                    getSearchData();
                } else {
                    getData();
                }
                break;
            default:
        }
    }

    private void getData() {
        OkGo.<OrderRecommendHelperBean>post(HttpConstant.Companion.getTRANSFER_LIST())
                .params("current", pageIndex)
                .params("helperId", helperId)
                .params("size", 10)
                .execute(new JsonCallback<OrderRecommendHelperBean>() {
                    @Override
                    public void onSuccess(Response<OrderRecommendHelperBean> response) {
                        if (response.body().isSuccess()) {
                            mAdapter.loadMore(response.body().getData());
                        } else {
                            // A body that reports failure shows its message and leaves the list
                            // unchanged.
                            ToastUtil.show(response.body().message);
                        }
                    }
                });
    }

    private void getSearchData() {
        OkGo.<OrderRecommendHelperBean>post(HttpConstant.Companion.getTRANSFER_SEARCH_LIST())
                .params("current", pageIndex)
                .params("helperId", helperId)
                .params("size", 10)
                .params("helperInfo", keyword)
                .execute(new JsonCallback<OrderRecommendHelperBean>() {
                    @Override
                    public void onSuccess(Response<OrderRecommendHelperBean> response) {
                        if (response.body().isSuccess()) {
                            mAdapter.loadMore(response.body().getData());
                        } else {
                            ToastUtil.show(response.body().message);
                        }
                    }
                });
    }
}
