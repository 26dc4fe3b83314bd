/*
 * Shows a paged list in a RecyclerView inside a SmartRefreshLayout, loading each page through the
 * subclass's request() flow. Pull-to-refresh sets page back to 1, and both load-more paths raise
 * it, with loadingMore letting only one next-page request run at a time. doRequest reads the
 * response as a list of the subclass's element type, clears mDatas on page 1 and appends on later
 * pages, then tells the adapter and the layout whether more pages exist. onRequestFinish clears
 * loadingMore and restores load-more, and the subclass's adapter shows mDatas after each
 * notifyDataSetChanged.
 */
package com.torbevo.blbs.fragments.base

import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import cn.kt.baselib.fragment.BaseFragment
import cn.kt.baselib.utils.defaultScheduler
import com.torbevo.blbs.R
import com.torbevo.blbs.net.RespSubscriber
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import io.reactivex.Flowable
import io.reactivex.disposables.CompositeDisposable
import kotlinx.android.synthetic.main.fragment_recyclerview_order.*
import okhttp3.ResponseBody
import java.lang.reflect.ParameterizedType

/**
 * 订单页使用刷新框架，没用BaseRecyclerViewAdapterHelper自带的下拉刷新
 */
abstract class OrderRecyclerFragment<T> : BaseFragment(), OnRefreshListener, BaseQuickAdapter.RequestLoadMoreListener {

    /**
     * Rows shown by the adapter: replaced on page 1 and appended on later pages.
     */
    val mDatas = ArrayList<T>()
    private var canRefresh = true
    /**
     * 1-based page counter; doRequest passes no page itself, so subclasses read this when building
     * request().
     */
    protected var page = 1
    // a next page asked for by either path and not answered yet
    private var loadingMore = false
    private val mCompositeDisposable by lazy {
        CompositeDisposable()
    }

    /**
     * Override to lay the list out another way, for example as a grid.
     */
    protected open fun layoutManager(): RecyclerView.LayoutManager = LinearLayoutManager(context)

    override fun contentViewId() = R.layout.fragment_recyclerview_order

    /**
     * Wires the list once, on first visibility, and loads the first page behind a dialog only when
     * request() is non-null.
     */
    override fun onFirstVisibleToUser() {
        // Two load-more paths are wired: the adapter's own path through onLoadMoreRequested, and
        // the refresh layout's. Both advance page before requesting, one at a time.
        getAdapter().setOnLoadMoreListener(this, mRecyclerView)
        mRecyclerView.setHasFixedSize(true)
        mRecyclerView.layoutManager = layoutManager()
        mRecyclerView.adapter = getAdapter()
        getAdapter().setEnableLoadMore(enableLoadMore())
        if (request() != null) {
            showDialog()
            doRequest()
        }
        mSmartRefreshLayout.setOnRefreshListener(object : OnRefreshListener {
            override fun onRefresh(it: RefreshLayout) {
                // Refresh always restarts at the first page, so onSuccess drops the old rows.
                page = 1
                if (request() != null) {
                    doRequest()
                }
            }

        })
        mSmartRefreshLayout.setOnLoadMoreListener(object : OnLoadMoreListener {
            override fun onLoadMore(it: RefreshLayout) {
                if (loadingMore) return
                loadingMore = true
                page++
                if (request() != null) {
                    doRequest()
                }
            }

        })
    }

    protected open fun enableLoadMore() = true

    private fun doRequest() {
        if (mSmartRefreshLayout != null) {
            // Caps both spinners at 30 seconds if no answer arrives; onSuccess ends them at once.
            mSmartRefreshLayout.finishRefresh(30000)
            mSmartRefreshLayout.finishLoadMore(30000)
        }
        // Element type from the concrete subclass's generic argument, for example Item for a
        // subclass of OrderRecyclerFragment<Item>; null when the superclass isn't parameterized.
        val type = if (javaClass.genericSuperclass is ParameterizedType) {
            (javaClass.genericSuperclass as ParameterizedType).actualTypeArguments[0]
        } else {
            null
        }
        request()?.defaultScheduler()?.subscribe(object : RespSubscriber<ArrayList<T>>(this, type) {
            override fun onSuccess(data: ArrayList<T>?, message: String?) {
                mSmartRefreshLayout.finishRefresh()
                mSmartRefreshLayout.finishLoadMore()
                // A first page replaces the list instead of extending it.
                if (page == 1) {
                    mDatas.clear()
                }
                // A null or empty page ends paging: on page 3 the adapter shows its end footer and
                // the layout stops load-more, while on page 1 only the layout stops and the list
                // stays empty.
                if (data.isNullOrEmpty()) {
                    if (page > 1) {
                        getAdapter().loadMoreEnd()
                    }
                    mSmartRefreshLayout.finishLoadMoreWithNoMoreData()
                } else {
                    mDatas.addAll(data)
                    if (page > 1) {
                        getAdapter().loadMoreComplete()
                    }
                }
                getAdapter().notifyDataSetChanged()
            }

            override fun showToast() = true

            override fun onError(code: Int, message: String) {
                super.onError(code, message)
                // a failed next page is asked for again
                if (page > 1) {
                    // Rolls back so the retry asks for the same page: page 3 fails, page becomes
                    // 2, and the next load-more asks for 3 again.
                    page--
                    getAdapter().loadMoreFail()
                }
            }
        })
    }

    protected open fun setEmptyView(view: View) {
        getAdapter().setEmptyView(view)
    }

    /**
     * Inflates an empty view with the given text and a drawable resource above it; top 0 shows no
     * drawable.
     */
    protected open fun setEmptyView(text: CharSequence, top: Int = 0) {
        val emptyView =
            layoutInflater.inflate(R.layout.view_empty_layout, mRecyclerView, false)
        val emptyTextView = emptyView.findViewById(R.id.mEmptyTextView) as TextView
        emptyTextView.text = text
        emptyTextView.setCompoundDrawablesWithIntrinsicBounds(0, top, 0, 0)
        getAdapter().setEmptyView(emptyView)
    }

    abstract fun getAdapter(): BaseQuickAdapter<T, BaseViewHolder>

    /**
     * Disposes anything added to the composite while the views are torn down.
     */
    override fun onDestroyView() {
        if (!mCompositeDisposable.isDisposed) {
            mCompositeDisposable.dispose()
        }
        super.onDestroyView()
    }

    /**
     * Called again on every load, so each call should reflect the current page; null skips
     * loading.
     */
    protected abstract fun request(): Flowable<ResponseBody>?

    override fun onRefresh(refreshLayout: RefreshLayout) {
    }

    override fun onLoadMoreRequested() {
        if (loadingMore) return
        loadingMore = true
        page++
        doRequest()
    }

    override fun onRequestFinish() {
        super.onRequestFinish()
        // Frees the guard so the next page can be asked for.
        loadingMore = false
        // Load-more is switched back on after every request, as far as enableLoadMore() allows.
        getAdapter().setEnableLoadMore(enableLoadMore())
    }

}
