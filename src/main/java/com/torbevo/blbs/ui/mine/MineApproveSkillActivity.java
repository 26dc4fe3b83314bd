/*
 * Lets the user pick one entry from a server-fetched list and returns its name and id as the
 * activity result. The TYPE extra, default 1, chooses both the title and the request's type
 * parameter. init loads the list, pull-to-refresh reloads it, and load-more is disabled.
 */
package com.torbevo.blbs.ui.mine;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.torbevo.blbs.R;
import com.torbevo.blbs.base.BaseBackActivity;
import com.torbevo.blbs.base.http.JsonCallback;
import com.torbevo.blbs.beans.mine.MineApproveSkillBean;
import com.torbevo.blbs.constant.HttpConstant;
import com.torbevo.blbs.ui.mine.adapter.MineApproveSkillAdapter;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;

public class MineApproveSkillActivity extends BaseBackActivity implements OnRefreshListener, OnLoadMoreListener {

    private SmartRefreshLayout srlSkill;
    private RecyclerView rvSkill;
    private int type;
    private MineApproveSkillAdapter mAdapter;
    @Override
    protected Integer initLayout() {
        return R.layout.mine_approve_skill_activity;
    }

    @Override
    protected String initTitle() {
        // type is assigned here, so getSkillApi relies on initTitle having run before init or a
        // refresh.
        type = getIntent().getIntExtra("TYPE", 1);
        if (1 == type) {
            return "服务类型选择";
        }
        return "交通工具选择";
    }



    @Override
    protected void initView() {
        srlSkill = findViewById(R.id.srl_skill);
        rvSkill = findViewById(R.id.rv_skill);
        srlSkill.setOnRefreshListener(this);
        // With load-more off, onLoadMore only closes the footer animation.
        srlSkill.setEnableLoadMore(false);
        rvSkill.setLayoutManager(new LinearLayoutManager(mContext));
        mAdapter = new MineApproveSkillAdapter(mContext, new ArrayList<>());
        // A tap returns serviceName under "NAME" and id under "ID" with RESULT_OK, then closes the
        // screen.
        mAdapter.setOnItemClickListener(position -> {
            Intent intent = new Intent();
            intent.putExtra("NAME", mAdapter.getItem(position).serviceName) ;
            intent.putExtra("ID", mAdapter.getItem(position).id);
            setResult(RESULT_OK, intent);
            finish();
        });
        rvSkill.setAdapter(mAdapter);

    }



    @Override
    protected void init() {
        getSkillApi();
    }

    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        // The indicator closes after 1200 ms whether or not the request has answered.
        refreshLayout.finishRefresh(1200);
        getSkillApi();
    }

    @Override
    public void onLoadMore(RefreshLayout refreshLayout) {
        refreshLayout.finishLoadMore(1200);
    }

    private void getSkillApi() {
        OkGo.<MineApproveSkillBean>post(HttpConstant.Companion.getMINE_APPROVE_SKILL())
                .params("type", type)
                .execute(new JsonCallback<MineApproveSkillBean>() {
                    @Override
                    public void onSuccess(Response<MineApproveSkillBean> response) {
                        // The list is replaced only when the body reports success; a failed
                        // response keeps the current items.
                        if (response.body().isSuccess()) {
                            mAdapter.setNewData(response.body().data);

                        }

                    }
                });
    }
}
