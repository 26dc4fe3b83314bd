/*
 * Base screen for a paged list, where the subclass supplies the adapter and a request and this
 * class drives the paging. onCreate wires swipe-to-refresh and load-more to the RecyclerView and
 * fires the first request. onRefresh sets page to 1 and onLoadMoreRequested raises it, and each
 * then calls doRequest, which replaces or appends rows in mDatas. While one kind of load runs, the
 * other is switched off, and onRequestFinish switches both back on.
 */
package com.torbevo.blbs.ui.base

import android.os.Bundle
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView

import cn.kt.baselib.activity.TitleActivity
import cn.kt.baselib.utils.defaultScheduler

import com.torbevo.blbs.R
import com.torbevo.blbs.base.AppHelp
import com.torbevo.blbs.constant.HttpConstant
import com.torbevo.blbs.dialogs.DebugAppInfoDialog
import com.torbevo.blbs.net.RespSubscriber
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

import io.reactivex.Flowable

import java.lang.reflect.ParameterizedType

import okhttp3.ResponseBody

abstract class RecyclerActivity<T> : TitleActivity(), SwipeRefreshLayout.OnRefreshListener, BaseQuickAdapter.RequestLoadMoreListener {

    /**
     * The page number starts at 1. It is reset to 1 on refresh, raised before each load-more, and
     * lowered again if that load fails.
     */
    var page = 1
        protected set

    val mDatas: ArrayList<T> = ArrayList()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fragment_recyclerview)
        showDebugInfo()
        findViewById<SwipeRefreshLayout>(R.id.mSwipeRefreshLayout).setOnRefreshListener(this)
        getAdapter().setOnLoadMoreListener(this, findViewById<RecyclerView>(R.id.mRecyclerView))
        findViewById<RecyclerView>(R.id.mRecyclerView).setHasFixedSize(true)
        findViewById<RecyclerView>(R.id.mRecyclerView).layoutManager = layoutManager()
        findViewById<RecyclerView>(R.id.mRecyclerView).adapter = getAdapter()
        getAdapter().setEnableLoadMore(enableLoadMore())
        getAdapter().disableLoadMoreIfNotFullPage()
        // A null request means there is nothing to load, so no dialog is shown and refresh and
        // load-more also do nothing.
        if (request() != null) {
            showDialog()
            doRequest()
        }
    }

    private fun showDebugInfo() {
        // Debug builds only. A long press on the content root opens a dialog with the base URL,
        // running activity, class name, phone type and Android version. Returning false leaves the
        // press unconsumed.
        if (AppHelp.getAppIsDebugVersion(this)) {
            val onLongClickListener = View.OnLongClickListener {
                DebugAppInfoDialog()
                        .apply {
                            arguments = Bundle().apply {
                                putString("ipAddress", HttpConstant.BASE_URL)
                                putString("packageName", AppHelp.getRunningActivityName(this@RecyclerActivity))
                                putString("longClickViewName", this@RecyclerActivity.javaClass.name)
                                putString("phoneType", AppHelp.getPhoneType())
                                putString("androidVersion", AppHelp.getSystemVersion())
                            }
                        }.show(supportFragmentManager, "cd")
                false
            }
            findViewById<FrameLayout>(android.R.id.content).setOnLongClickListener(onLongClickListener)
        }
    }

    private fun doRequest() {
        // List element type, read from the subclass's generic superclass
        val type = (javaClass.genericSuperclass as? ParameterizedType)?.actualTypeArguments?.get(0)
        // The type handed to RespSubscriber is null when the direct superclass is not
        // parameterized, as in a subclass of a concrete subclass.
        request()?.defaultScheduler()?.subscribe(object : RespSubscriber<ArrayList<T>>(this, type) {
            override fun onSuccess(data: ArrayList<T>?, msg: String?) {
                val datas = data
                if (page == 1) mDatas.clear()
                // An empty or null first page just leaves the list cleared. An empty later page
                // calls loadMoreEnd, so a page-3 response of [] stops further load-more.
                if (datas.isNullOrEmpty()) {
                    if (page > 1) getAdapter().loadMoreEnd()
                } else {
                    mDatas.addAll(datas)
                    if (page > 1) getAdapter().loadMoreComplete()
                }
                getAdapter().notifyDataSetChanged()
            }

            override fun showToast(): Boolean = true

            override fun onError(code: Int, msg: String) {
                super.onError(code, msg)
                // a failed next page is asked for again
                if (page > 1) {
                    // For example, load-more raised page from 2 to 3 and the request failed, so
                    // page returns to 2 and the next load-more asks for 3 again.
                    page--
                    getAdapter().loadMoreFail()
                }
            }

        })
    }

    protected open fun layoutManager(): RecyclerView.LayoutManager {
        return LinearLayoutManager(this)
    }

    protected abstract fun getAdapter(): BaseQuickAdapter<T, BaseViewHolder>

    protected open fun setEmptyView(view: View) {
        getAdapter().emptyView = view
    }

    protected open fun setEmptyView(text: CharSequence, top: Int = 0) {
        getAdapter().emptyView = layoutInflater.inflate(R.layout.view_empty_layout, findViewById<RecyclerView>(R.id.mRecyclerView), false)
                .apply {
                    findViewById<TextView>(R.id.mTvEmptyText).text = text
                    findViewById<TextView>(R.id.mTvEmptyText).setCompoundDrawablesWithIntrinsicBounds(0, top, 0, 0)
                }
    }

    override fun onRefresh() {
        if (request() != null) {
            // Load-more is switched off so page cannot be raised while page 1 is loading.
            getAdapter().setEnableLoadMore(false)
            page = 1
            doRequest()
        }
    }

    override fun onRequestFinish() {
        super.onRequestFinish()
        // Runs on success and failure alike, restoring both load-more (as far as enableLoadMore()
        // allows) and pull-to-refresh.
        getAdapter().setEnableLoadMore(enableLoadMore())
        with(findViewById<SwipeRefreshLayout>(R.id.mSwipeRefreshLayout)) {
            isEnabled = true
            isRefreshing = false
        }
    }

    override fun onLoadMoreRequested() {
        if (request() != null) {
            // Refresh is blocked so page is not reset to 1 while this page loads.
            findViewById<SwipeRefreshLayout>(R.id.mSwipeRefreshLayout).isEnabled = false
            page++
            doRequest()
        }
    }

    /**
     * Subclasses return false for an unpaged list, and this is reapplied after every request.
     */
    protected open fun enableLoadMore(): Boolean {
        return true
    }

    /**
     * Called for every load (create, refresh and load-more) after page has already been updated.
     */
    protected abstract fun request(): Flowable<ResponseBody>?
}
