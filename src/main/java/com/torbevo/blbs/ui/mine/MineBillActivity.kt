/*
 * Shows the user's bill history in a pull-to-refresh list. init loads it once, each pull reloads
 * it, and a successful response replaces the adapter's rows wholesale. Load-more is disabled, so
 * the whole history comes from one request keyed by the userId stored in MMKV.
 */
package com.torbevo.blbs.ui.mine

import android.support.v7.widget.LinearLayoutManager
import com.torbevo.blbs.R
import com.torbevo.blbs.base.BaseBackActivity
import com.torbevo.blbs.base.http.JsonCallback
import com.torbevo.blbs.beans.mine.MineBillBean
import com.torbevo.blbs.constant.HttpConstant
import com.torbevo.blbs.ui.mine.adapter.MineBillAdapter
import com.lzy.okgo.OkGo
import com.lzy.okgo.model.Response
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import com.tencent.mmkv.MMKV
import kotlinx.android.synthetic.main.mine_bill_activity.*

/**
 * 账单
 */
class MineBillActivity : BaseBackActivity(), OnRefreshListener {

    private val mAdapter by lazy { MineBillAdapter(mContext, arrayListOf()) }
    private val userId by lazy { MMKV.defaultMMKV().decodeString("userId") }

    override fun initLayout(): Int {
        return R.layout.mine_bill_activity
    }

    override fun initTitle(): String {
        return "提现账单"
    }

    override fun initView() {
        srl_bill.setOnRefreshListener(this)
        // There is no paging, so each request must return the full history.
        srl_bill.setEnableLoadMore(false)
        rv_bill.layoutManager = LinearLayoutManager(mContext)
        rv_bill.adapter = mAdapter
    }

    override fun init() {
        billHistoryApi()
    }

    override fun onRefresh(refreshLayout: RefreshLayout) {
        // The refresh indicator closes after a fixed 1200 ms, whether or not the request has
        // finished or succeeded.
        refreshLayout.finishRefresh(1200)
        billHistoryApi()
    }

    private fun billHistoryApi() {
        OkGo.post<MineBillBean>(HttpConstant.MINE_BILL)
                .params("helperId", userId)
                .execute(object : JsonCallback<MineBillBean>() {
                    override fun onSuccess(response: Response<MineBillBean>?) {
                        // An unsuccessful response leaves the existing rows on screen.
                        if (response!!.body().isSuccess) {
                            mAdapter.setNewData(response.body().data)
                        }
                    }
                })
    }
}
