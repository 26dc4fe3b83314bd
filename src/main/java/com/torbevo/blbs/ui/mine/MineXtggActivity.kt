/*
 * Shows a paged list of notices that the user can pull to refresh, page through and open. Refresh
 * and load-more only change `pageIndex` and call `xtggApi`. Its callback then replaces the adapter
 * data when `pageIndex` is 1 and appends it otherwise, using the value `pageIndex` holds when the
 * reply arrives. Tapping a row first requests the notice detail and, on success, opens a web page
 * with request code 2. When that page returns, the list reloads from page 1.
 */
package com.torbevo.blbs.ui.mine

import android.content.Intent
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import cn.kt.baselib.activity.WebViewActivity
import cn.kt.baselib.net.RequestHelper
import cn.kt.baselib.utils.defaultScheduler
import com.torbevo.blbs.R
import com.torbevo.blbs.base.BaseAdapter
import com.torbevo.blbs.base.BaseBackActivity
import com.torbevo.blbs.base.http.JsonCallback
import com.torbevo.blbs.beans.mine.MineXtggBean
import com.torbevo.blbs.constant.HttpConstant
import com.torbevo.blbs.net.Api
import com.torbevo.blbs.net.RespSubscriber
import com.torbevo.blbs.ui.mine.adapter.MineXtggAdapter
import com.google.gson.JsonObject
import com.lzy.okgo.OkGo
import com.lzy.okgo.model.Response
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import com.tencent.mmkv.MMKV
import io.reactivex.disposables.Disposable
import org.jetbrains.anko.startActivityForResult

class MineXtggActivity : BaseBackActivity(), OnRefreshListener, OnLoadMoreListener, RequestHelper {
    override fun initLayout(): Int? = R.layout.mine_xtgg_activity
    override fun initTitle(): String? = "系统公告"
    /**
     * One-based page number sent as "current". Refresh and returning from the web page reset it to
     * 1, load-more raises it, and a failed later page lowers it again.
     */
    private var pageIndex = 1
    private val pageSize = 10
    /**
     * Read once, on first use, from the default MMKV store; the `!!` throws if that store is null.
     */
    private val userId by lazy { MMKV.defaultMMKV()!!.decodeString("userId") }
    private val mAdapter by lazy {
        MineXtggAdapter(mContext, mutableListOf())
    }

    override fun initView() {
        // The activity itself handles both the pull-down and the load-more gestures on the same
        // layout.
        findViewById<SmartRefreshLayout>(R.id.srl_xtgg).setOnRefreshListener(this)
        findViewById<SmartRefreshLayout>(R.id.srl_xtgg).setOnLoadMoreListener(this)
    }

    override fun init() {
        findViewById<RecyclerView>(R.id.rv_xtgg).layoutManager = LinearLayoutManager(mContext)
        findViewById<RecyclerView>(R.id.rv_xtgg).adapter = mAdapter
        mAdapter.setOnItemClickListener(object : BaseAdapter.OnItemClickListener {
            override fun click(position: Int) {
                // The cast assumes every adapter item is a `MineXtggBean.DataBean`.
                val item = mAdapter.getItem(position) as MineXtggBean.DataBean
                getDetail(item.tNoticeId, item.tUserHelperMerchantNoticeId, item.title)
            }
        })
        // The first page is requested as soon as the list is wired up.
        xtggApi()
    }

    override fun onRefresh(refreshLayout: RefreshLayout) {
        // The refresh indicator closes after a fixed 1200 ms, not when the request ends.
        refreshLayout.finishRefresh(1200)
        pageIndex = 1;
        xtggApi();
    }

    override fun onLoadMore(refreshLayout: RefreshLayout) {
        refreshLayout.finishLoadMore(1200)
        // For example, after page 1 this asks for current=2 with size=10, and a successful reply
        // is appended.
        pageIndex++;
        xtggApi();
    }

    /**
     * The `RequestHelper` callbacks below are left empty, so errors, disposables and request
     * completion get no handling here.
     */
    override fun errorToast(msg: String?) {
    }

    override fun onBindHelper(disposable: Disposable) {

    }

    override fun onRequestFinish() {

    }

    private fun xtggApi() {
        OkGo.post<MineXtggBean>(HttpConstant.MINE_DDTZ)
                .params("current", pageIndex)
                .params("size", pageSize)
                .params("typeCode", 1)
                .params("helperId", userId)
                .execute(object : JsonCallback<MineXtggBean>() {
                    override fun onSuccess(response: Response<MineXtggBean>) {
                        if (response.body().isSuccess) {
                            // If `isSuccess` is false, the list is left unchanged for every page.
                            if (1 == pageIndex) {
                                mAdapter.setNewData(response.body().data)
                            } else {
                                mAdapter.loadMore(response.body().data)
                            }
                        }
                    }

                    override fun onError(response: Response<MineXtggBean>?) {
                        super.onError(response)
                        // a failed next page is asked for again
                        if (pageIndex > 1) pageIndex--
                    }
                })
    }

    /**
     * The detail body is never read; a successful reply only gates opening the web page.
     */
    private fun getDetail(tNoticeId: String, tUserHelperMerchantNoticeId: String, title: String) {
        Api.get().post("helper/tUserHelperMerchantNotice/getDetail", mapOf<String, String>(
                "tNoticeId" to tNoticeId,
                "tUserHelperMerchantNoticeId" to tUserHelperMerchantNoticeId
        ))
                .defaultScheduler()
                .subscribe(object : RespSubscriber<JsonObject>(this@MineXtggActivity, null) {
                    override fun onSuccess(data: JsonObject, msg: String) {
                        val pushId = MMKV.defaultMMKV().decodeString("userId")
                        val url = Api.HTML_URL
                        // `HTML_URL` is used as a format string with "6" filled in. The extra
                        // fields are then joined with '&', so they read as query parameters only
                        // if the formatted URL already contains a '?'.
                        val url2 = String.format(url, "6")
                        val newurl = url2 + "&id=" + tNoticeId + "&isStart=1&pushId=" + pushId
                        // Request code 2 is the value that `onActivityResult` checks to reload the
                        // list.
                        startActivityForResult<WebViewActivity>(2, "url" to newurl, "title" to title)

                    }

                    override fun showToast(): Boolean {
                        return true
                    }

                    override fun onError(code: Int, msg: String) {
                        super.onError(code, msg)

                    }
                })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any result code, including a cancelled one, reloads from page 1.
        if (requestCode == 2) {
            pageIndex = 1;
            xtggApi();
        }
    }
}
