/*
 * Shows a user's online hours for one calendar year as a three-column grid of twelve month cells,
 * plus a year total and an overall total. The screen starts at the current year, and the left and
 * right arrows step that year down or up. Every year change first calls setDefaultTimes and then
 * getData. setDefaultTimes zeroes the twelve month slots, and getData writes only the months the
 * server returns into those same slots. Both then copy mDefaultTimes into mOnlineTimes, which is
 * the list the adapter holds.
 */
package com.torbevo.blbs.ui.user

import android.os.Bundle
import android.support.v7.widget.GridLayoutManager

import cn.kt.baselib.activity.TitleActivity
import cn.kt.baselib.utils.defaultScheduler
import cn.kt.baselib.utils.format
import cn.kt.baselib.utils.optDouble
import cn.kt.baselib.utils.optFloat
import cn.kt.baselib.utils.optJsonArray
import cn.kt.baselib.utils.optString
import cn.kt.baselib.utils.parserTime
import cn.kt.baselib.utils.toTime

import com.torbevo.blbs.R
import com.torbevo.blbs.adapters.OnlineTimeAdapter
import com.torbevo.blbs.beans.OnlineTime
import com.torbevo.blbs.net.Api
import com.torbevo.blbs.net.RespSubscriber
import com.google.gson.JsonObject
import com.tencent.mmkv.MMKV

import kotlinx.android.synthetic.main.activity_online_time_statistics.*

import java.util.Calendar

class OnlineTimeStatisticsActivity : TitleActivity() {
    private val userId by lazy { MMKV.defaultMMKV().decodeString("userId") }
    /**
     * List handed to OnlineTimeAdapter; its contents are cleared and refilled in place rather than
     * reassigned, so the adapter keeps seeing the same instance.
     */
    val mOnlineTimes = arrayListOf<OnlineTime>()
    /**
     * Twelve month slots where index 0 is January; the server response overwrites the time of
     * these objects in place.
     */
    val mDefaultTimes = arrayListOf<OnlineTime>()
    /**
     * Year as a string, sent as the "time" request parameter; onCreate replaces this initial value
     * with the current year before any request.
     */
    var time = "2019"
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_online_time_statistics)
        setTitle("在线时长")

        mRecyclerView.setHasFixedSize(true)
        mRecyclerView.layoutManager = GridLayoutManager(this, 3)
        mRecyclerView.adapter = OnlineTimeAdapter(mOnlineTimes)

        tvleft.setOnClickListener {
            // Parses and steps the year, e.g. "2024" becomes "2023".
            time = (Integer.parseInt(time) - 1).toString()
            tvYear.text = time
            setDefaultTimes()
            getData()
        }

        tvRight.setOnClickListener {
            time = (Integer.parseInt(time) + 1).toString()
            tvYear.text = time
            setDefaultTimes()
            getData()
        }

        // Initial load is for the current calendar year.
        time = Calendar.getInstance().get(Calendar.YEAR).toString()
        setDefaultTimes()
        getData()
    }

    private fun setDefaultTimes() {
        // Clears the previous year's total while the new request runs; tvTotalTime is not reset
        // here.
        tvYearTime.text = "在线时长：0小时"
        mDefaultTimes.clear()
        mDefaultTimes.add(OnlineTime(month = "一月", time = 0f))
        mDefaultTimes.add(OnlineTime(month = "二月", time = 0f))
        mDefaultTimes.add(OnlineTime(month = "三月", time = 0f))
        mDefaultTimes.add(OnlineTime(month = "四月", time = 0f))
        mDefaultTimes.add(OnlineTime(month = "五月", time = 0f))
        mDefaultTimes.add(OnlineTime(month = "六月", time = 0f))
        mDefaultTimes.add(OnlineTime(month = "七月", time = 0f))
        mDefaultTimes.add(OnlineTime(month = "八月", time = 0f))
        mDefaultTimes.add(OnlineTime(month = "九月", time = 0f))
        mDefaultTimes.add(OnlineTime(month = "十月", time = 0f))
        mDefaultTimes.add(OnlineTime(month = "十一月", time = 0f))
        mDefaultTimes.add(OnlineTime(month = "十二月", time = 0f))
        mOnlineTimes.clear()
        mOnlineTimes.addAll(mDefaultTimes)
        mRecyclerView.adapter?.notifyDataSetChanged()
    }

    private fun getData() {
        showDialog(canCancel = false)
        // Posts the stored userId as helperId together with the selected year.
        val flowable = Api.get().post("helper/helperIncomeRecord/getTime", mapOf("helperId" to userId, "time" to time))
        flowable.defaultScheduler().subscribe(object : RespSubscriber<JsonObject>(this, null) {
            override fun showToast() = true
            override fun onSuccess(data: JsonObject?, msg: String?) {
                val resp = data
                tvYear.text = time
                resp?.let {
                    tvTotalTime.text = "总在线时长：${((it.optDouble("allTime"))).format()}小时"
                    tvYearTime.text = "在线时长：${((it.optDouble("totalTime"))).format()}小时"
                    val monthTimes = it.optJsonArray("monthTime")
                    // Months missing from "monthTime" keep the 0 set by setDefaultTimes.
                    monthTimes.forEach { item ->
                        val element = item.asJsonObject
                        val month = element.optString("month")
                        val totalTime = element.optFloat("totalTime")
                        // month arrives as "yyyyMM"; index by its month part
                        val chinaMonth = month.parserTime("yyyyMM").toTime("MM").toInt()
                        // For month "202403", chinaMonth is 3, so index 2 (三月) gets totalTime.
                        mDefaultTimes[chinaMonth - 1].time = totalTime
                    }
                    // Refreshes the adapter's list from the updated slots so the grid shows the
                    // new values.
                    mOnlineTimes.clear()
                    mOnlineTimes.addAll(mDefaultTimes)
                    mRecyclerView.adapter?.notifyDataSetChanged()
                }
            }

            override fun onError(status: Int, errorMsg: String) {
                super.onError(status, errorMsg)
            }
        })
    }
}
