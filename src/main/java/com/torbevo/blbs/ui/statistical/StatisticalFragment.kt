/*
 * Shows the helper's income statistics: a paged list of income records with an order count and
 * income total, plus a rank icon that a separate rank request shows or hides. `init` sets up row
 * clicks and fires the first statistics page and the rank request, while `initView` wires the
 * refresh layout and `RecyclerView` to the shared adapter. Refresh and load-more change
 * `pageIndex` and reuse one statistics request, whose callback uses the captured page to replace
 * or append rows. Tapping a row fetches that order's detail and opens the detail screen with it.
 */
package com.torbevo.blbs.ui.statistical

import android.support.v7.widget.DefaultItemAnimator
import android.support.v7.widget.LinearLayoutManager
import android.view.View

import cn.kt.baselib.net.RequestHelper
import cn.kt.baselib.utils.defaultScheduler

import com.torbevo.blbs.R
import com.torbevo.blbs.application.BLApplication
import com.torbevo.blbs.base.BaseAdapter
import com.torbevo.blbs.base.BaseFragment
import com.torbevo.blbs.base.http.JsonCallback
import com.torbevo.blbs.beans.Order
import com.torbevo.blbs.beans.RankList
import com.torbevo.blbs.beans.statistical.StatisticalBean
import com.torbevo.blbs.constant.HttpConstant
import com.torbevo.blbs.net.Api
import com.torbevo.blbs.net.RespSubscriber
import com.torbevo.blbs.ui.OrderDetailActivity
import com.torbevo.blbs.ui.statistical.adapter.StatisticalAdapter
import com.lzy.okgo.OkGo
import com.lzy.okgo.model.Response
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import com.tencent.mmkv.MMKV

import io.reactivex.disposables.Disposable

import kotlinx.android.synthetic.main.statistical_fragment.*

import org.jetbrains.anko.internals.AnkoInternals

class StatisticalFragment : BaseFragment(), OnRefreshListener, OnLoadMoreListener,
    View.OnClickListener,
    RequestHelper {

    /**
     * Built on first use with the fragment's context and an empty list; the click listener, the
     * `RecyclerView` and both page callbacks all share this one instance.
     */
    private val mAdapter by lazy {
        StatisticalAdapter(context, mutableListOf())
    }

    override fun initFragmentLayout() = R.layout.statistical_fragment

    override fun init() {
        mAdapter.setOnItemClickListener(object : BaseAdapter.OnItemClickListener {
            override fun click(pos: Int) {
                // The tapped record supplies both ids that the detail request needs.
                val item = mAdapter.getItem(pos)
                getOrderDetail(item.orderRecordId, item.outTradeNo)
            }
        })

        getStatisticalInfoApi()
        // The coordinates are read from the application object once, at init time, and are not
        // refreshed on pull-to-refresh.
        getRankList(BLApplication.lat, BLApplication.lng)
    }

    override fun initView() {
        iv_rank.setOnClickListener(this)
        srl_statistical.setOnRefreshListener(this)
        srl_statistical.setOnLoadMoreListener(this)

        rv_statistical.layoutManager = LinearLayoutManager(context)
        rv_statistical.itemAnimator = DefaultItemAnimator()
        rv_statistical.adapter = mAdapter

    }

    override fun onClick(v: View?) {
        when (v!!.id) {
            R.id.iv_rank -> {//排行榜
                openActivity(StatisticalRankBeta2Activity::class.java)
            }
        }
    }

    override fun onRefresh(refreshLayout: RefreshLayout) {//刷新
        // The spinner is closed after 1200 ms whether or not the request has answered by then.
        refreshLayout.finishRefresh(1200)
        // Going back to page 1 makes the answer replace the list and totals instead of appending
        // to them.
        pageIndex = 1
        getStatisticalInfoApi()

    }

    override fun onLoadMore(refreshLayout: RefreshLayout) {//加载更多
        refreshLayout.finishLoadMore(1200)
        // The page is advanced before the request is sent; the callback steps it back if that page
        // fails.
        pageIndex++
        getStatisticalInfoApi()
    }

    /**
     * One-based page counter shared by the refresh and load-more listeners and the statistics
     * callback.
     */
    private var pageIndex: Int = 1
    private var pageSize: Int = 10
    /**
     * Read once from the default MMKV store under the key "userId" and then reused for every
     * request.
     */
    private val userId by lazy {
        MMKV.defaultMMKV().decodeString("userId")
    }

    private fun getStatisticalInfoApi() {
        // the page this answer is for, whatever pageIndex is when it comes
        val page = pageIndex
        OkGo.post<StatisticalBean>(HttpConstant.STATISTICAL_TODAY_INCOME)
            .params("helperId", userId)
            .params("current", pageIndex)
            .params("size", pageSize)
            .execute(object : JsonCallback<StatisticalBean>() {
                override fun onSuccess(response: Response<StatisticalBean>?) {
                    val body: StatisticalBean = response!!.body()
                    // When the body reports no success and `pageIndex` is above 1, the index is
                    // stepped back, so the next load-more asks for the same page again.
                    if (body.isSuccess()) {
                        // Each record is tagged before it reaches the adapter: `orderType` 4 gets
                        // `viewType` 1, and any other type, for example 3, gets `viewType` 2.
                        response.body().data.todayIncome.forEach {
                            if (4 == it.orderType) {
                                it.viewType = 1
                            } else {
                                it.viewType = 2
                            }
                        }
                        // The first page also fills both totals; for example, a
                        // `totalIncomeAmount` of 12.5 is shown as "12.50".
                        if (1 == page) {
                            //订单数
                            mAdapter.setNewData(response.body().data.todayIncome)
                            tv_swcdd.text = response.body().data.totalCounts
                            //收益金额
                            tv_sjrsy.text =
                                String.format("%.2f", response.body().data.totalIncomeAmount)
                        } else {
                            mAdapter.loadMore(response.body().data.todayIncome)
                        }
                    } else if (pageIndex > 1) pageIndex--
                }

                // Runs the base error handling first, then steps back the page the same way as a
                // failed body, so 3 becomes 2 while 1 stays 1.
                override fun onError(response: Response<StatisticalBean>?) {
                    super.onError(response)
                    // a failed next page is asked for again
                    if (pageIndex > 1) pageIndex--
                }
            })
    }

    /**
     * Posts the two ids together with `userId`; a non-null `Order` opens `OrderDetailActivity` for
     * result with request code 0, carrying the order under the extra "data".
     */
    private fun getOrderDetail(orderRecordId: String, outTradeNo: String) {
        Api.get()
            .post(
                "helper/tOrderRecord/getOrderDetail",
                mapOf(
                    "helperId" to userId,
                    "orderRecordId" to orderRecordId,
                    "outTradeNo" to outTradeNo
                )
            ).defaultScheduler().subscribe(object : RespSubscriber<Order>(this) {
                override fun onSuccess(result: Order?, msg: String?) {
                    result?.let {
                        this@StatisticalFragment.startActivityForResult(
                            AnkoInternals.createIntent(
                                requireActivity(),
                                OrderDetailActivity::class.java,
                                arrayOf("data" to it)
                            ), 0
                        )
                    }
                }

                override fun showToast(): Boolean {
                    return true
                }

                override fun onError(code: Int, msg: String) {
                    super.onError(code, msg)
                }
            })
    }

    private fun getRankList(latitude: Double, longitude: Double) {
        Api.get()
            .postDouble(
                "helper/getRankList",
                mapOf(
                    "latitude" to latitude,
                    "longitude" to longitude
                )
            ).defaultScheduler().subscribe(
                object : RespSubscriber<RankList>(this) {
                    override fun onSuccess(result: RankList?, msg: String?) {
                        result?.let {
                            // A `rankList` of 0 hides the rank icon and any other value shows it;
                            // a null result leaves the icon as it was.
                            if (it.rankList == 0) {
                                iv_rank.visibility = View.GONE
                            } else {
                                iv_rank.visibility = View.VISIBLE
                            }
                        }

                    }

                    override fun showToast(): Boolean {
                        return true
                    }

                    override fun onError(code: Int, msg: String) {
                        super.onError(code, msg)
                    }
                }

            )

    }

    /**
     * These `RequestHelper` callbacks have empty bodies, so binding, error toasts and request
     * completion trigger no action here.
     */
    override fun onBindHelper(disposable: Disposable) {
    }

    override fun errorToast(msg: String?) {
    }

    override fun onRequestFinish() {
    }
}
