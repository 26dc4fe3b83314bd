/*
 * Shows a paged list in a RecyclerView inside a SwipeRefreshLayout, loading each page through the
 * subclass's request() flow. A swipe sets page back to 1 and switches load-more off, and a
 * load-more raises page and disables the swipe. doRequest reads the response as a list of the
 * subclass's element type, clears mDatas on page 1 and appends on later pages, then tells the
 * adapter whether more pages exist. onRequestFinish turns both gestures back on and stops the
 * spinner.
 */
package com.torbevo.blbs.fragments.base

import android.support.v4.widget.SwipeRefreshLayout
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
import io.reactivex.Flowable
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.fragment_recyclerview.*
import okhttp3.ResponseBody
import java.lang.reflect.ParameterizedType
import java.util.concurrent.TimeUnit

abstract class RecyclerFragment<T> : BaseFragment(), SwipeRefreshLayout.OnRefreshListener, BaseQuickAdapter.RequestLoadMoreListener {

    /**
     * Rows shown by the adapter: replaced on page 1 and appended on later pages.
     */
    protected val mDatas = ArrayList<T>()
    private var canRefresh = true
    /**
     * 1-based page counter that subclasses read when building request().
     */
    protected var page = 1
    private val mCompositeDisposable by lazy {
        CompositeDisposable()
    }

    protected open fun layoutManager(): RecyclerView.LayoutManager = LinearLayoutManager(context)

    override fun contentViewId() = R.layout.fragment_recyclerview

    /**
     * Hooks the swipe and load-more listeners, sets up the list and loads the first page behind a
     * dialog when request() is non-null.
     */
    override fun onFirstVisibleToUser() {
        mSwipeRefreshLayout.setOnRefreshListener(this@RecyclerFragment)
        getAdapter().setOnLoadMoreListener(this, mRecyclerView)
        mRecyclerView.setHasFixedSize(true)
        mRecyclerView.layoutManager = layoutManager()
        mRecyclerView.adapter = getAdapter()
        getAdapter().setEnableLoadMore(enableLoadMore())
        if (request() != null) {
            showDialog()
            doRequest()
        }
    }

    private fun doRequest() {
        // Element type taken from the concrete subclass's generic argument, or null when the
        // superclass isn't parameterized.
        val type = if (javaClass.genericSuperclass is ParameterizedType) {
            (javaClass.genericSuperclass as ParameterizedType).actualTypeArguments[0]
        } else {
            null
        }
        request()?.defaultScheduler()?.subscribe(object : RespSubscriber<ArrayList<T>>(this, type) {
            override fun onSuccess(data: ArrayList<T>?, message: String?) {
                // A first page replaces the list.
                if (page == 1) {
                    mDatas.clear()
                }
                // A null or empty later page shows the adapter's end footer; on page 1 the list is
                // simply left empty.
                if (data.isNullOrEmpty()) {
                    if (page > 1) {
                        getAdapter().loadMoreEnd()
                    }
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
                    // Steps page back so the retry requests the same page again.
                    page--
                    getAdapter().loadMoreFail()
                }
            }
        })
    }

    protected open fun enableLoadMore() = true

    protected open fun setEmptyView(view: View) {
        getAdapter().setEmptyView(view)
    }

    protected open fun setEmptyView(text: CharSequence, top: Int = 0) {
        val emptyView = layoutInflater.inflate(R.layout.view_empty_layout, mRecyclerView, false)
        val emptyTextView = emptyView.findViewById(R.id.mEmptyTextView) as TextView
        emptyTextView.text = text
        emptyTextView.setCompoundDrawablesWithIntrinsicBounds(0, top, 0, 0)
        getAdapter().setEmptyView(emptyView)
    }

    abstract fun getAdapter(): BaseQuickAdapter<T, BaseViewHolder>

    /**
     * Cancels pending refresh timers together with the views.
     */
    override fun onDestroyView() {
        if (!mCompositeDisposable.isDisposed) {
            mCompositeDisposable.dispose()
        }
        super.onDestroyView()
    }

    /**
     * Called again on every load; null skips loading.
     */
    protected abstract fun request(): Flowable<ResponseBody>?

    override fun onRefresh() {
        // 防止重复刷新
        Observable.timer(2L, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io())
            .doOnSubscribe { it -> mCompositeDisposable.add(it) }.subscribe { canRefresh = true }
        // Each swipe starts a 2-second timer that sets canRefresh back to true. With swipes at 0 s
        // and 1 s, only the first loads, and the second just hides the spinner.
        if (canRefresh) {
            canRefresh = false
            // Stops load-more so no page++ can land while page 1 is being fetched.
            getAdapter().setEnableLoadMore(false)
            page = 1
            doRequest()
        } else {
            mSwipeRefreshLayout.isRefreshing = false
        }
    }

    override fun onLoadMoreRequested() {// 加载更多期间禁止下拉刷新
        mSwipeRefreshLayout.isEnabled = false
        page++
        doRequest()
    }

    override fun onRequestFinish() {
        super.onRequestFinish()
        // Undoes the gesture locks set by onRefresh and onLoadMoreRequested.
        getAdapter().setEnableLoadMore(enableLoadMore())
        mSwipeRefreshLayout.isEnabled = true
        mSwipeRefreshLayout.isRefreshing = false
    }

}
