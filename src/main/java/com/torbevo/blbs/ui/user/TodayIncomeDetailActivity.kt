/*
 * Shows the stored user's income for today as a header with the total and a paged list of bill
 * records below it. onCreate attaches the header with a zero amount and calls getData. getData
 * posts the user id and page number, then rewrites the header and clears or appends rows based on
 * the page field. onRefresh and onLoadMoreRequested set that page field before calling getData, so
 * the page must be set before each fetch.
 */
package com.torbevo.blbs.ui.user

import android.os.Bundle
import android.support.v4.view.ViewCompat
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.RecyclerView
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

class TodayIncomeDetailActivity : RecyclerActivity<BillRecord>() {
    private val adapter = BillRecordAdapter(mDatas)

    override fun getAdapter(): BillRecordAdapter {
        return adapter
    }
    /**
     * Inflated with the RecyclerView as parent but not attached; the adapter takes it in onCreate.
     */
    private val headerView by lazy {
        layoutInflater.inflate(R.layout.header_view_record_statistics, findViewById<RecyclerView>(R.id.mRecyclerView), false)
    }
    /**
     * Read once on first access, so a later change to the stored id is not seen by this screen.
     */
    private val userId by lazy {
        MMKV.defaultMMKV().decodeString("userId")
    }
    private var startTime = ""
    private var endTime = ""
    override fun request(): Flowable<ResponseBody>? {
        return null
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        title = "今日收益"
        ViewCompat.setElevation(titleLayout, dip(2).toFloat())
        adapter.setHeaderView(headerView)
        "今日收益\n¥0".let {
            // Characters 0 to 4 (the label) get color_33; from index 4, the newline, to the end
            // the amount is sized 24 and styled.
            headerView.findViewById<TextView>(R.id.tvContent).text = SpanBuilder(it)
                .color(this, 0, 4, R.color.color_33)
                .size(4, it.length, 24)
                .style(4, it.length)
                .build()
        }
        showDialog()
        getData()
    }

    private fun getData() {
        Api.get().post(
            "helper/helperIncomeRecord/getTodayIncome",
            mapOf(
                "helperId" to userId,
                "current" to page.toString(),
                "size" to "${AppCons.Request.REQUEST_PAGE_SIZE}"
            )
        ).defaultScheduler().subscribe(object : RespSubscriber<JsonObject>(this, null) {
            override fun onSuccess(data: JsonObject?, msg: String) {
                // Clearing on page 1 makes a refresh replace the rows instead of appending to
                // them.
                if (page == 1)
                    mDatas.clear()
                // A null payload leaves the header, the rows and the load-more state untouched.
                if (data != null) {
                    "今日收益\n¥${data.optDouble("helperSalaryCost").format()}".let {
                        headerView.findViewById<TextView>(R.id.tvContent).text = SpanBuilder(it)
                            .color(this@TodayIncomeDetailActivity, 0, 4, R.color.color_33)
                            .size(4, it.length, 24)
                            .style(4, it.length)
                            .build()
                    }
                    // For example, a todayIncome array with three objects becomes three BillRecord
                    // rows appended to mDatas.
                    val list = Gson().fromJson<ArrayList<BillRecord>>(data.optJsonArray("todayIncome"), object : TypeToken<ArrayList<BillRecord>>() {}.type)
                    if (list != null && !list.isEmpty()) {
                        mDatas.addAll(list)
                        // Only later pages end a load-more; page 1 comes from the first load or a
                        // refresh.
                        if (page > 1) {
                            adapter.loadMoreComplete()
                        }
                    } else {
                        // An empty later page marks the end of the list; an empty page 1 just
                        // shows no rows.
                        if (page > 1) {
                            adapter.loadMoreEnd()
                        }
                    }
                    adapter.notifyDataSetChanged()
                }
            }

            override fun showToast(): Boolean = true
        })
    }

    override fun onRefresh() {
        // Load-more is off while page goes back to 1 for the fetch.
        adapter.setEnableLoadMore(false)
        page = 1
        getData()
    }

    override fun onLoadMoreRequested() {
        // Pull-to-refresh is disabled during the load, and page rises before the fetch, so getData
        // sends the next page, e.g. 1 becomes 2.
        findViewById<SwipeRefreshLayout>(R.id.mSwipeRefreshLayout).isEnabled = false
        page++
        getData()
    }
}
