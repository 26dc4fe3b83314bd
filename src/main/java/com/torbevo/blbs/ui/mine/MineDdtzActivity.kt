/*
 * Shows the user's order notifications as a paged list with pull-to-refresh and load-more. init
 * attaches the adapter and asks for page 1. Refresh resets pageIndex to 1, and load-more raises it
 * before calling ddtzApi, which posts the page number and size. Each answer replaces the adapter
 * data for page 1 and is appended for later pages.
 */
package com.torbevo.blbs.ui.mine

import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView

import com.torbevo.blbs.R
import com.torbevo.blbs.base.BaseBackActivity
import com.torbevo.blbs.base.http.JsonCallback
import com.torbevo.blbs.beans.mine.MineDdtzBean
import com.torbevo.blbs.constant.HttpConstant
import com.torbevo.blbs.ui.mine.adapter.MineDdtzAdapter
import com.lzy.okgo.OkGo
import com.lzy.okgo.model.Response
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import com.tencent.mmkv.MMKV

class MineDdtzActivity : BaseBackActivity(), OnRefreshListener, OnLoadMoreListener {

    private val userId: String by lazy { MMKV.defaultMMKV().decodeString("userId") }

    /**
     * One-based page counter, sent as "current". onRefresh or onLoadMore changes it before each
     * request.
     */
    private var pageIndex: Int = 1
    private val pageSize: Int = 10

    /**
     * Starts with an empty list, so the RecyclerView can show it before the first reply arrives.
     */
    private val mAdapter: MineDdtzAdapter by lazy { MineDdtzAdapter(mContext, mutableListOf()) }

    override fun initLayout(): Int {
        return R.layout.mine_ddtz_activity
    }

    override fun initTitle(): String {
        return "订单通知"
    }

    override fun initView() {
        findViewById<SmartRefreshLayout>(R.id.srl_ddtz).setOnRefreshListener(this)
        findViewById<SmartRefreshLayout>(R.id.srl_ddtz).setOnLoadMoreListener(this)

        findViewById<RecyclerView>(R.id.rv_ddtz).layoutManager = LinearLayoutManager(mContext)
    }

    override fun init() {
        findViewById<RecyclerView>(R.id.rv_ddtz).adapter = mAdapter
        ddtzApi()
    }

    private fun ddtzApi() {
        // the page this answer is for, whatever pageIndex is when it comes
        val page = pageIndex
        OkGo.post<MineDdtzBean>(HttpConstant.MINE_DDTZ)
            .params("current", pageIndex)
            .params("size", pageSize)
            .params("typeCode", 0)
            .params("helperId", userId)
            .execute(object : JsonCallback<MineDdtzBean>() {
                override fun onSuccess(r: Response<MineDdtzBean>) {
                    if (r.body().isSuccess) {
                        // Page 1 replaces everything, as after a refresh, while page 2 and later
                        // append that page's items to the list.
                        if (1 == page) {
                            mAdapter.setNewData(r.body().data)
                        } else {
                            mAdapter.loadMore(r.body().data)
                        }
                    }
                }
            })
    }


    override fun onRefresh(refreshLayout: RefreshLayout) {
        // The header closes after 1200 ms whether or not the reply has arrived.
        refreshLayout.finishRefresh(1200)
        pageIndex = 1
        ddtzApi()
    }

    override fun onLoadMore(refreshLayout: RefreshLayout) {
        // The footer also closes after a fixed 1200 ms. The counter is advanced before the
        // request, so ddtzApi sends the next page.
        refreshLayout.finishLoadMore(1200)
        pageIndex++
        ddtzApi()
    }


}
