/*
 * Shows the signed-in user's withdrawal records page by page in a RecyclerView inside a
 * SmartRefreshLayout. Each onResume starts over at page 1 with a newly built GetWithdrawListTask,
 * and pull-to-refresh and load-more reuse that task with a new page number. nowRequestType records
 * whether the next reply replaces the list (11) or appends to it (12). initAdapterData reads it
 * when the reply arrives, so it has to be set before each postExecute. pageIndex is shared by all
 * three paths.
 */
package com.torbevo.blbs.ui.payment

import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView

import com.torbevo.blbs.R
import com.torbevo.blbs.adapters.payment.WithdrawListAdapter
import com.torbevo.blbs.base.AppMode
import com.torbevo.blbs.base.BaseActivity
import com.torbevo.blbs.beans.payment.WithdrawListResp
import com.torbevo.blbs.constant.AppCons
import com.torbevo.blbs.task.payment.GetWithdrawListTask
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener
import com.scwang.smartrefresh.layout.listener.OnRefreshListener

import com.tencent.mmkv.MMKV

class WithdrawListActivity : BaseActivity(), OnRefreshListener, OnLoadMoreListener {

    private val helperId: String by lazy {
        MMKV.defaultMMKV().decodeString("userId")
    }

    /**
     * One-based page number; load-more increments it before requesting.
     */
    private var pageIndex: Int = 0
    /**
     * 11 marks a first-page load whose reply replaces the rows, 12 a load-more whose reply is
     * appended.
     */
    private var nowRequestType: Int = 0
    /**
     * Built in requestWithhdrawList; refresh and load-more call it with !!, so they depend on
     * onResume having run.
     */
    private var listTask: GetWithdrawListTask? = null
    private var listAdapter: WithdrawListAdapter? = null

    override fun initLayout(): Int? {
        return R.layout.act_withdraw_list
    }

    override fun initTitle(): String? {
        return getString(R.string.withdraw_list)
    }

    override fun initView() {}

    override fun init() {
        initData()
        initListener()
    }


    /**
     * Only prepares paging state and an empty adapter; the first request comes from onResume.
     */
    private fun initData() {
        pageIndex = 1
        nowRequestType = 11

        initRecyclerView()
    }

    override fun onResume() {
        super.onResume()
        // coming back reloads the list from its first page
        pageIndex = 1
        nowRequestType = 11
        requestWithhdrawList()
    }


    private fun initListener() {
        findViewById<ImageView>(R.id.iv_back).setOnClickListener(this)
        findViewById<SmartRefreshLayout>(R.id.smart_refush)!!.setOnRefreshListener(this)
        findViewById<SmartRefreshLayout>(R.id.smart_refush)!!.setOnLoadMoreListener(this)
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.iv_back -> {
                finish()
            }
        }
    }

    private fun initRecyclerView() {
        val mLayoutManager = LinearLayoutManager(mContext)
        mLayoutManager.orientation = LinearLayoutManager.VERTICAL
        findViewById<RecyclerView>(R.id.withdraw_list_rv).layoutManager = mLayoutManager
        listAdapter = WithdrawListAdapter(ArrayList())
        findViewById<RecyclerView>(R.id.withdraw_list_rv).adapter = listAdapter
    }


    //请求提现列表
    private fun requestWithhdrawList() {
        loadingDialog.showProgress()
        // The page passed here is pageIndex at the moment the task is built.
        listTask = object : GetWithdrawListTask(helperId, pageIndex, AppCons.Request.REQUEST_PAGE_SIZE) {
            // Called for both success and failure codes; the code decides what initAdapterData
            // does.
            override fun doSuccess(resp: List<WithdrawListResp.DataBean>, msg: String?, code: Int) {
                loadingDialog.dismissProgress()
                initAdapterData(resp, code)
            }
        }
        listTask!!.postExecute()
    }

    /**
     * Trace: code 0 with type 11 and 3 rows gives status 0 and replaces the rows; with no rows,
     * status 1 and an empty list; with type 12, status 0 and the rows appended; a non-zero code
     * gives status 2 and clears for type 11.
     */
    private fun initAdapterData(data: List<WithdrawListResp.DataBean>?, code: Int) {
        if (0 == code) {
            if (nowRequestType == 11) {
                if (data != null && !data.isEmpty()) {
                    AppMode.setRequestViewStatus(mContext, findViewById(R.id.err_hint_ll), findViewById(R.id.err_hint_tv), findViewById(R.id.err_hint_iv), 0)
                    listAdapter!!.replaceData(data)
                } else {
                    AppMode.setRequestViewStatus(mContext, findViewById(R.id.err_hint_ll), findViewById(R.id.err_hint_tv), findViewById(R.id.err_hint_iv), 1)
                    listAdapter!!.clear()
                }
            } else {
                AppMode.setRequestViewStatus(mContext, findViewById(R.id.err_hint_ll), findViewById(R.id.err_hint_tv), findViewById(R.id.err_hint_iv), 0)
                listAdapter!!.addData(data!!)
            }

        } else {
            // A failed load-more leaves the rows already shown untouched.
            if (nowRequestType == 11) {
                AppMode.setRequestViewStatus(mContext, findViewById(R.id.err_hint_ll), findViewById(R.id.err_hint_tv), findViewById(R.id.err_hint_iv), 2)
                listAdapter!!.clear()
            }
        }
    }

    override fun onLoadMore(refreshLayout: RefreshLayout) {
        // Closes the loading indicator after 300 ms whether or not the reply has come.
        refreshLayout.finishLoadMore(300)

        nowRequestType = 12
        // Moving from page 1 to page 2 sends 2 to the same task.
        listTask!!.postExecute(++pageIndex)
    }

    override fun onRefresh(refreshLayout: RefreshLayout) {
        refreshLayout.finishRefresh(300)
        // Rows are cleared at once, before the page-1 reply arrives.
        listAdapter!!.clear()
        nowRequestType = 11
        pageIndex = 1
        loadingDialog.showProgress()
        listTask!!.postExecute(pageIndex)
    }
}
