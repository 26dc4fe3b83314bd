/*
 * Shows a helper's income screen: a header with total income and a paged list of monthly income
 * records loaded from the "helper/helperIncomeRecord/getIncome" endpoint. Every load goes through
 * getData, which sends the user id, the optional time range and the current page, then fills the
 * shared mDatas list that the adapter displays. onRefresh resets to page 1 and onLoadMoreRequested
 * moves to the next page, so page must be set before getData runs. The filter dialog writes
 * startTime and endTime and then triggers a refresh, so the list restarts with the new range.
 */
package com.torbevo.blbs.ui.user

import android.os.Bundle
import android.support.v4.view.ViewCompat
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.View
import android.widget.TextView

import cn.kt.baselib.utils.SpanBuilder
import cn.kt.baselib.utils.defaultScheduler
import cn.kt.baselib.utils.format
import cn.kt.baselib.utils.optDouble
import cn.kt.baselib.utils.optJsonArray

import com.torbevo.blbs.R
import com.torbevo.blbs.adapters.BillRecordAdapter
import com.torbevo.blbs.beans.BillRecord
import com.torbevo.blbs.constant.AppCons
import com.torbevo.blbs.constant.HttpConstant
import com.torbevo.blbs.dialogs.SelectTwoTimesDialog
import com.torbevo.blbs.net.Api
import com.torbevo.blbs.net.RespSubscriber
import com.torbevo.blbs.ui.base.RecyclerActivity
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken
import com.tencent.mmkv.MMKV

import io.reactivex.Flowable

import okhttp3.ResponseBody

import org.jetbrains.anko.dip

class IncomeDetailActivity : RecyclerActivity<BillRecord>() {
    override fun request(): Flowable<ResponseBody>? = null

    /**
     * Wraps the activity's mDatas list itself, so clearing or appending to mDatas is what changes
     * the rows after notifyDataSetChanged.
     */
    private val adapter = BillRecordAdapter(mDatas)

    override fun getAdapter(): BillRecordAdapter {
        return adapter
    }

    /**
     * Inflated once with the RecyclerView as parent but not attached, so its layout params fit the
     * list; the adapter shows it above the records and onSuccess rewrites its total.
     */
    val headerView: View by lazy {
        layoutInflater.inflate(
            R.layout.header_view_record_statistics,
            findViewById<RecyclerView>(R.id.mRecyclerView),
            false
        )
    }

    /**
     * Read once from the default MMKV store under "userId" and sent as helperId on every request.
     */
    private val userId: String by lazy {
        MMKV.defaultMMKV().decodeString("userId")
    }

    /**
     * An empty value is sent as is and stands for an open bound, which is what a "不限" choice
     * becomes.
     */
    var startTime = ""
    var endTime = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        title = "累计收益"
        ViewCompat.setElevation(titleLayout, dip(2).toFloat())

        tv_right.run {
            setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.icon_fitler_time, 0)
            setOnClickListener {
                SelectTwoTimesDialog().apply {
                    // data2 holds "start,end"; "不限" means no limit
                    setDialogListener { data1, data2 ->
                        data2?.split(",")?.run {
                            startTime = get(0)
                            endTime = get(1)
                            if (startTime == "不限") {
                                startTime = ""
                            }
                            if (endTime == "不限") {
                                endTime = ""
                            }
                            // Refreshing resets to page 1, so the old rows are cleared when the
                            // filtered result arrives instead of being mixed with it.
                            showDialog()
                            onRefresh()
                        }

                    }
                }.show(supportFragmentManager, "sttd")
            }
        }
        // The header is set before the first load so the total has a view to write into.
        adapter.setHeaderView(headerView)
        showDialog()
        getData()
    }

    private fun getData() {
        Log.d(
            "POST",
            "服务器IP : ${HttpConstant.BASE_URL}\n接口 : helper/helperIncomeRecord/getIncome\nhelperId : $userId\nstartTime : $startTime\nendTime : $endTime\ncurrent : $page\nsize : ${AppCons.Request.REQUEST_PAGE_SIZE}\n"
        )
        Api.get().post(
            "helper/helperIncomeRecord/getIncome", mapOf(
                "helperId" to userId,
                "startTime" to startTime,
                "endTime" to endTime,
                "current" to page.toString(),
                "size" to "${AppCons.Request.REQUEST_PAGE_SIZE}"
            )
        )
            .defaultScheduler()
            .subscribe(object : RespSubscriber<JsonObject>(this, null) {
                override fun onSuccess(result: JsonObject?, message: String?) {
                    // Only page 1 replaces the list; later pages append, so rows from earlier
                    // pages stay in order.
                    if (page == 1) mDatas.clear()
                    result?.run {
                        // The first 3 characters are the label, colored below; from index 3 on,
                        // the line break, currency sign and amount get size 24 and the extra
                        // style.
                        val total = "总收入\n¥" + optDouble("helperSalaryCost").format()
                        headerView.findViewById<TextView>(R.id.tvContent).text = SpanBuilder(total).color(
                            this@IncomeDetailActivity, 0, 3, R.color.color_33
                        )
                            .size(3, total.length, 24)
                            .style(3, total.length)
                            .build()
                        Gson().fromJson<ArrayList<BillRecord>>(
                            optJsonArray("monthIncome"),
                            object : TypeToken<ArrayList<BillRecord>>() {}.type
                        ).run {
                            // An empty page 1 just leaves the list empty, while an empty later
                            // page tells the adapter there is nothing more to load.
                            if (isNullOrEmpty()) {
                                if (page > 1)
                                    adapter.loadMoreEnd()
                            } else {
                                mDatas.addAll(this)
                                if (page > 1)
                                    adapter.loadMoreComplete()
                            }
                        }
                        adapter.notifyDataSetChanged()
                    }
                }

                override fun showToast(): Boolean = true

                override fun onError(code: Int, msg: String) {
                    super.onError(code, msg)
                    // a failed next page is asked for again
                    if (page > 1) {
                        // Rolling the page back means the next load-more request asks for the same
                        // page that failed.
                        page--
                        adapter.loadMoreFail()
                    }
                }
            })
    }

    override fun onRefresh() {
        // Load-more is turned off during a refresh so a next-page request can't run at the same
        // time as the page 1 reload.
        adapter.setEnableLoadMore(false)
        page = 1
        getData()
    }

    override fun onLoadMoreRequested() {
        // Pull-to-refresh is turned off while a next page loads, keeping the page counter from
        // being reset in the middle of that load.
        findViewById<SwipeRefreshLayout>(R.id.mSwipeRefreshLayout).isEnabled = false
        page += 1
        getData()
    }

}
