/*
 * Shows one helper's orders or income for a date range, as a paged list. The range and the status
 * code sent to the server come from the intent's "STATUS" byte. init derives startDate/endDate and
 * orderStatus from that byte, copies them into startTime/endTime, and loads the first page. The
 * filter button, the two-date dialog, pull-to-refresh and resume all reset pageIndex to 1 before
 * calling getOrderListApi, while load-more increments it, so every request reads the shared fields
 * pageIndex, startTime, endTime and orderStatus. Tapping a row fetches that order's detail and, if
 * data comes back, opens OrderDetailActivity.
 */
package com.torbevo.blbs.ui.mine

import android.support.v7.widget.DefaultItemAnimator
import android.support.v7.widget.LinearLayoutManager
import android.util.Log
import android.view.View

import cn.kt.baselib.net.RequestHelper
import cn.kt.baselib.utils.defaultScheduler

import com.torbevo.blbs.R
import com.torbevo.blbs.base.BaseAdapter
import com.torbevo.blbs.base.BaseBackActivity
import com.torbevo.blbs.base.http.JsonCallback
import com.torbevo.blbs.beans.Order
import com.torbevo.blbs.beans.mine.MineOrderFinishedBean
import com.torbevo.blbs.constant.HttpConstant
import com.torbevo.blbs.dialogs.SelectTwoTimesDialog
import com.torbevo.blbs.net.Api
import com.torbevo.blbs.net.RespSubscriber
import com.torbevo.blbs.ui.OrderDetailActivity
import com.torbevo.blbs.ui.mine.adapter.MineIncomeAdapter
import com.bigkoo.pickerview.builder.TimePickerBuilder
import com.bigkoo.pickerview.listener.OnTimeSelectListener
import com.bigkoo.pickerview.view.TimePickerView
import com.lzy.okgo.OkGo
import com.lzy.okgo.model.Response
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import com.tencent.mmkv.MMKV

import io.reactivex.disposables.Disposable

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

import kotlinx.android.synthetic.main.mine_income_activity.*

import org.jetbrains.anko.startActivityForResult

class MineIncomeActivity : BaseBackActivity(), View.OnClickListener, OnRefreshListener, OnLoadMoreListener, RequestHelper {

    /**
     * Status code sent for the STATUS_WAIT_ALL screen; the other screens use ORDER_STATUS_ALL or
     * ORDER_STAUTS_DONE.
     */
    private var ORDER_STAUTS_ING: Byte = 0
    private var datePicker: TimePickerView? = null
    /**
     * Flipped on each calendar-icon tap; nothing else in this class reads it.
     */
    private var showCalendar = false
    /**
     * Tells the shared date picker's callback whether the chosen date goes to the start field
     * (true) or the end field (false).
     */
    private var showStartDate: Boolean = false

    /**
     * The RequestHelper callbacks are left empty, so passing this activity to RespSubscriber adds
     * no toast, disposal or finish handling of its own.
     */
    override fun errorToast(msg: String?) {
    }

    override fun onBindHelper(disposable: Disposable) {
    }

    override fun onRequestFinish() {
    }

    /**
     * Read once, on first use, from the default MMKV store; it is sent as helperId in both the
     * list and detail requests.
     */
    private val userId: String by lazy {
        MMKV.defaultMMKV().decodeString("userId")
    }
    private val mAdapter by lazy {
        MineIncomeAdapter(mContext, arrayListOf())
    }
    /**
     * startDate/endDate are the range computed in init and also bound the date picker;
     * startTime/endTime are what is actually sent and can be changed by the user.
     */
    private var startDate = ""
    private var endDate = ""
    private var startTime = ""
    private var endTime = ""
    /**
     * Possible values of the intent's "STATUS" extra; each one picks a title in initTitle and a
     * default range in init.
     */
    private val STATUS_TODAY_ORDER: Byte = 0x001
    private val STATUS_WEEK_INCOME: Byte = 0x002
    private val STATUS_WEEK_ORDER: Byte = 0x003
    private val STATUS_MONTH_INCOME: Byte = 0x004
    private val STATUS_MONTH_ORDER: Byte = 0x005
    private val STATUS_WAIT_ALL: Byte = 0x006
    /**
     * Values for orderStatus, sent as the integer "statusCode" parameter.
     */
    private val ORDER_STATUS_ALL: Byte = 0x001
    private val ORDER_STAUTS_DONE: Byte = 0x002
    private var orderStatus: Byte = ORDER_STATUS_ALL
    private val pageSize = 10
    /**
     * One-based page number; 1 means the adapter's data is replaced rather than appended.
     */
    private var pageIndex = 1
    private val status by lazy {
        // Defaults to STATUS_TODAY_ORDER when the extra is missing, which gives the "today" title
        // and a one-day range.
        intent.getByteExtra("STATUS", STATUS_TODAY_ORDER)
    }
    private val dateFormater: SimpleDateFormat by lazy { SimpleDateFormat("yyyy-MM-dd") }

    override fun initLayout(): Int {
        return R.layout.mine_income_activity
    }

    override fun initTitle(): String {
        return when (status) {
            STATUS_WEEK_INCOME -> "本周收入"
            STATUS_WEEK_ORDER -> "本周订单"
            STATUS_MONTH_INCOME -> "本月收入"
            STATUS_MONTH_ORDER -> "本月订单"
            STATUS_WAIT_ALL -> "待入账总金额"
            else -> "今日订单"
        }
    }

    override fun initView() {
        srl_income.setOnRefreshListener(this)
        srl_income.setOnLoadMoreListener(this)
        rv_income.layoutManager = LinearLayoutManager(mContext)
        rv_income.itemAnimator = DefaultItemAnimator()
        rv_income.adapter = mAdapter
        iv_calendar.setOnClickListener(this)
        tv_filter.setOnClickListener(this)
        tv_startDate.setOnClickListener(this)
        tv_endDate.setOnClickListener(this)
    }

    /**
     * 获取过去第几天的日期
     */
    private fun getPastDate(past: Int): String {
        // Moves DAY_OF_YEAR back by past days; Calendar's default lenient mode carries a negative
        // day into the previous year. For example, past = 6 on the third day of a year gives a
        // date in the last week of the year before.
        val calendar = Calendar.getInstance()
        calendar.set(Calendar.DAY_OF_YEAR, calendar.get(Calendar.DAY_OF_YEAR) - past)
        val today = calendar.time
        return SimpleDateFormat("yyyy-MM-dd").format(today)
    }

    /**
     * Each branch sets orderStatus and a yyyy-MM-dd range ending today; only the default branch
     * hides the calendar icon.
     */
    override fun init() {

        when (status) {
            STATUS_WEEK_INCOME -> {
                orderStatus = ORDER_STAUTS_DONE
                val cal = Calendar.getInstance()
                // Clears the time of day so that the comparison with the current time below
                // depends on the date alone.
                cal.set(
                    cal.get(Calendar.YEAR),
                    cal.get(Calendar.MONTH),
                    cal.get(Calendar.DATE),
                    0,
                    0,
                    0
                )
                // Moves to the Monday of the current week as defined by the default locale's first
                // day of week. Where weeks start on Sunday, running this on a Sunday gives the
                // next day.
                cal.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY)
                startDate = dateFormater.format(cal.time)
                val dateNow = Date(System.currentTimeMillis())
                endDate = dateFormater.format(dateNow)

                // That future-Monday case is replaced by a range covering the last seven days,
                // today included: getPastDate(6) through today.
                if (cal.time > dateNow) {
                    cal.roll(Calendar.DAY_OF_MONTH, -7)
                    startDate = getPastDate(6)
                }
            }
            STATUS_WEEK_ORDER -> {
                orderStatus = ORDER_STATUS_ALL
                val cal = Calendar.getInstance()
                cal.set(
                    cal.get(Calendar.YEAR),
                    cal.get(Calendar.MONTH),
                    cal.get(Calendar.DATE),
                    0,
                    0,
                    0
                )
                cal.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY)
                startDate = dateFormater.format(cal.time)
                val dateNow = Date(System.currentTimeMillis())
                endDate = dateFormater.format(dateNow)

                if (cal.time > dateNow) {
                    cal.roll(Calendar.DAY_OF_MONTH, -7)
                    startDate = getPastDate(6)
                }
                orderStatus = ORDER_STATUS_ALL
            }
            STATUS_MONTH_INCOME -> {
                orderStatus = ORDER_STAUTS_DONE
                val cal = Calendar.getInstance()
                // Start is the first of the current month, end is today; on the first of a month
                // both are the same day.
                cal.set(Calendar.DAY_OF_MONTH, 1)
                startDate = dateFormater.format(cal.time)
                val dateNow = Date(System.currentTimeMillis())
                endDate = dateFormater.format(dateNow)
            }
            STATUS_MONTH_ORDER -> {
                orderStatus = ORDER_STATUS_ALL
                val cal = Calendar.getInstance()
                cal.set(Calendar.DAY_OF_MONTH, 1)
                startDate = dateFormater.format(cal.time)
                val dateNow = Date(System.currentTimeMillis())
                endDate = dateFormater.format(dateNow)
            }
            STATUS_WAIT_ALL -> {
                orderStatus = ORDER_STAUTS_ING
                val cal = Calendar.getInstance()
                cal.set(Calendar.DAY_OF_MONTH, 1)
                // This first value is overwritten two lines later.
                startDate = dateFormater.format(cal.time)
                // From the first of last month: January goes back to December of the year before.
                cal.add(Calendar.MONTH, -1)
                startDate = dateFormater.format(cal.time)
                val dateNow = Date(System.currentTimeMillis())
                endDate = dateFormater.format(dateNow)
            }
            else -> {
                orderStatus = ORDER_STATUS_ALL
                // The today screen hides the icon that opens the two-date dialog; the start and
                // end text fields stay clickable.
                iv_calendar.visibility = View.GONE
                val dateNow = Date(System.currentTimeMillis())
                startDate = dateFormater.format(dateNow)
                endDate = startDate
            }
        }

        // The fields that are sent start as a copy of the computed range; the dialog or the picker
        // may change them later.
        startTime = startDate
        endTime = endDate
        tv_startDate.text = startTime
        tv_endDate.text = endTime
        mAdapter.setOnItemClickListener(object : BaseAdapter.OnItemClickListener {
            override fun click(i: Int) {
                // The row's id and outTradeNo identify the order in the detail request.
                val waitItem = mAdapter.getItem(i)
                getOrderDetail(
                    waitItem!!.id,
                    waitItem.outTradeNo
                )
            }
        })
        getOrderListApi()
    }

    override fun onResume() {
        super.onResume()
        // The list is reloaded from its first page on every resume, including the return from
        // OrderDetailActivity.
        pageIndex = 1
        getOrderListApi()
    }

    override fun onClick(v: View?) {
        when (v!!.id) {
            R.id.tv_filter -> {
                // The filter button reloads from page 1 with whatever startTime/endTime the picker
                // has set.
                pageIndex = 1
                getOrderListApi()
            }
            R.id.iv_calendar -> {
                showCalendar()
            }
            R.id.tv_startDate -> {
                showStartDate = true
                getDatePicker()
            }
            R.id.tv_endDate -> {
                showStartDate = false
                getDatePicker()
            }
        }
    }

    private fun showCalendar() {
        showCalendar = !showCalendar
        SelectTwoTimesDialog().apply {
            setDialogListener { _, s ->
                if (s != null) {
                    // The dialog is expected to return "start,end". Either side equal to "不限" is
                    // sent as an empty string, and getOrderListApi skips its ordering check for
                    // empty values.
                    var list = s.split(",")
                    startTime = list[0]
                    endTime = list[1]
                    if (startTime == "不限") startTime = ""
                    if (endTime == "不限") endTime = ""
                    pageIndex = 1
                    getOrderListApi()
                }
            }
        }.show(supportFragmentManager, "sttd")
    }

    override fun onRefresh(refreshLayout: RefreshLayout) {
        // Ends the spinner after 1200 ms, whether or not the request has answered by then.
        refreshLayout.finishRefresh(1200)
        pageIndex = 1
        getOrderListApi()
    }

    override fun onLoadMore(refreshLayout: RefreshLayout) {
        refreshLayout.finishLoadMore(1200)
        // Advances before the request, so the response is appended through loadMore.
        pageIndex++
        getOrderListApi()

    }

    /**
     * Posts the current page with the shared filter fields and, on a successful body, tags each
     * row's viewType and then replaces or extends the adapter's data. A failed body leaves the
     * list unchanged.
     */
    private fun getOrderListApi() {
        //处理结束时间必须大于开始时间
        if (startTime.isNotEmpty() && endTime.isNotEmpty()
            && dateFormater.parse(startTime) > dateFormater.parse(endTime)) {
            // Swaps the dates so start is never after end. For example, a start of the 10th and an
            // end of the 3rd of the same month are sent as start on the 3rd and end on the 10th.
            // The swapped values also stay in the fields for later requests.
            val temp = startTime
            startTime = endTime
            endTime = temp
        }
        Log.d(
            "POST",
            "服务器IP : ${HttpConstant.MINE_ORDER_LIST}" +
                    "\ncurrent : $pageIndex" +
                    "\nstartTime : $startTime" +
                    "\nendTime : $endTime" +
                    "\nhelperId : $userId" +
                    "\nsize : ${pageSize * 2}" +
                    "\nstatusCode : ${orderStatus}" +
                    "\n"
        )
        OkGo.post<MineOrderFinishedBean>(HttpConstant.MINE_ORDER_LIST)
            .params("current", pageIndex)
            .params("helperId", userId)
            .params("size", pageSize)
            .params("statusCode", orderStatus.toInt())
            .params("startTime", startTime)
            .params("endTime", endTime)
            .execute(object : JsonCallback<MineOrderFinishedBean>() {
                override fun onSuccess(response: Response<MineOrderFinishedBean>?) {
                    if (response!!.body().isSuccess()) {
                        response.body().data.forEach {
                            // 页面还有分开按照4和其他订单进行分开显示
                            // 所以把type为4的单独给分出来，就是在这里
                            // 4返回1，其他返回2(两套xml在这里选择)
                            if(4 == it.orderType) {
                                it.viewType = 1
                            } else {
                                it.viewType = 2
                            }
                        }
                        if (1 == pageIndex) {
                            // Page 1 replaces the list, so refresh, filter and resume never
                            // duplicate rows; later pages are appended.
                            mAdapter.setNewData(response.body().data)
                        } else {
                            mAdapter.loadMore(response.body().data)
                        }
                    }
                }
            })
    }

    private fun getOrderDetail(orderId: String, outTradeNo: String) {
        val map = mapOf(
            "helperId" to userId,
            "orderRecordId" to orderId,
            "outTradeNo" to outTradeNo
        )
        // Returns the detail response through RespSubscriber with this activity as its
        // RequestHelper; showToast returning true asks that class to show messages.
        Api.get().post("helper/tOrderRecord/getOrderDetail", map)
            .defaultScheduler().subscribe(object :
                RespSubscriber<Order>(this@MineIncomeActivity as RequestHelper?, null) {
                override fun onSuccess(data: Order?, msg: String?) {
                    if (data != null) {
                        // Opens the detail screen with request code 0 and the order passed under
                        // "data". Coming back triggers onResume, which reloads page 1.
                        startActivityForResult<OrderDetailActivity>(0, "data" to data)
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


    /**
     * The picker is built only once. Its selectable range is fixed from startDate to endDate as
     * they are at first use, and later calls just show it again.
     */
    private fun getDatePicker() {
        if (datePicker == null) {
            // 可选范围的开始日期
            val startDate = Calendar.getInstance()
            var list = this.startDate.split("-")
            // Splits a yyyy-MM-dd string. One is subtracted from the month because Calendar months
            // start at zero, so "03" becomes index 2.
            startDate.set(list[0].toInt(), list[1].toInt() - 1, list[2].toInt())
            // 可选范围的结束日期
            val endDate = Calendar.getInstance()
            list = this.endDate.split("-")
            endDate.set(list[0].toInt(), list[1].toInt() - 1, list[2].toInt())
            //时间选择器
            datePicker = TimePickerBuilder(mContext, OnTimeSelectListener { date, v ->
                if (showStartDate) {
                    startTime = dateFormater.format(date)
                    tv_startDate.text = startTime
                } else {
                    endTime = dateFormater.format(date)
                    tv_endDate.text = endTime
                }
            }).setRangDate(startDate, endDate)
                .setType(booleanArrayOf(true, true, true, false, false, false)).build()
        }
        datePicker!!.show()
    }
}
