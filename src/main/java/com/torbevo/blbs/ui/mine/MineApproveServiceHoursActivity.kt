/*
 * Lets the user pick a start and an end time of day and hands both back to the caller. One shared
 * TimePicker serves both fields: onClick records in selectType which field is being edited before
 * showing the picker, and the pick listener set up in init writes the chosen time into that field
 * and its label. init first fills both fields from the launching intent's "START_TIME" and
 * "END_TIME" extras. Save refuses to finish while either value is empty.
 */
package com.torbevo.blbs.ui.mine

import android.content.Intent
import android.text.TextUtils
import android.view.View

import cn.addapp.pickers.picker.TimePicker

import com.torbevo.blbs.R
import com.torbevo.blbs.base.BaseBackActivity

import kotlinx.android.synthetic.main.mine_approve_service_hours_activity.*

import org.jetbrains.anko.toast

class MineApproveServiceHoursActivity : BaseBackActivity(), View.OnClickListener {

    private val picker by lazy { TimePicker(this, 3) }
    /**
     * Written by onClick just before each picker.show(), so the shared listener knows which field
     * the next pick belongs to.
     */
    private var selectType: Byte = -128// -128：开始时间， 127：结束时间
    private var startTime = ""
    private var endTime = ""

    override fun initTitle() = "服务时间"

    override fun initLayout() = R.layout.mine_approve_service_hours_activity

    override fun initView() {
        ll_startTime.setOnClickListener(this)
        ll_EndTime.setOnClickListener(this)
        tv_save.setOnClickListener(this)
    }

    override fun init() {
        startTime = intent.getStringExtra("START_TIME")
        endTime = intent.getStringExtra("END_TIME")
        tv_startTime.text = startTime
        tv_endTime.text = endTime
        // Limits choices to the full day, from 0:00 to 23:59.
        picker.setRangeStart(0, 0)
        picker.setRangeEnd(23,59)
        picker.setOnTimePickListener(object : TimePicker.OnTimePickListener {
            override fun onTimePicked(hour: String?, minute: String?) {
                if (selectType.toInt() == -128){
                    // The picked hour and minute are joined as given by the picker, for example
                    // "8" and "30" give "8:30".
                    startTime = "$hour:$minute"
                    tv_startTime.text = startTime
                }else{
                    endTime = "$hour:$minute"
                    tv_endTime.text = endTime
                }
            }
        })
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.ll_startTime -> {
                selectType = -128
                picker.show()
            }
            R.id.ll_EndTime -> {
                selectType = 127
                picker.show()
            }
            R.id.tv_save -> {
                if (TextUtils.isEmpty(startTime)){
                    toast("请选择开始时间")
                    return
                }
                if (TextUtils.isEmpty(endTime)){
                    toast("请选择结束时间")
                    return
                }
                val mIntent = Intent()
                mIntent.putExtra("START_TIME",startTime)
                mIntent.putExtra("END_TIME",endTime)
                // The result code is -128, not RESULT_OK, so the caller must test for -128 to read
                // these extras.
                setResult(-128, mIntent)
                finish()
            }
        }
    }

}
