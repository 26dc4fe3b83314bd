/*
 * Shows a bottom dialog with two date wheels for picking a start and an end date, each with a
 * toggle that stands for no limit. Both wheels share one ascending list of "yyyy-MM-dd" strings,
 * from 2019-06-01 through today, built by initData before the adapters are set. Arguments "start"
 * and "end" preset each side: an empty value turns the toggle on, and any other value moves the
 * wheel to that date. Confirming sends both choices to dialogListener as one comma-joined string.
 */
package com.torbevo.blbs.dialogs

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import cn.kt.baselib.fragment.BaseDialogFragment
import cn.kt.baselib.utils.parserDate
import cn.kt.baselib.utils.toTime
import com.torbevo.blbs.R
import com.torbevo.blbs.adapters.ArrayStringWheelAdapter
import com.contrarywind.view.WheelView
import java.util.Calendar
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.wrapContent

class SelectTwoTimesDialog : BaseDialogFragment<String>() {
    /**
     * Both wheels index into this one list, so a wheel's currentItem is the position of its date
     * here.
     */
    private val mTimes = ArrayList<String>()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_FRAME, R.style.Dialog)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Full width and content height, placed at the bottom of the screen.
        dialog?.window?.setLayout(matchParent, wrapContent)
        dialog?.window?.setGravity(Gravity.BOTTOM)
        dialog?.setCanceledOnTouchOutside(true)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_select_two_time, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<TextView>(R.id.tv_cancel).setOnClickListener { dismissAllowingStateLoss() }
        requireView().findViewById<TextView>(R.id.tv_sure).setOnClickListener {
            // A selected toggle wins over the wheel and yields the fixed text instead of a date.
            val startTime = if (requireView().findViewById<TextView>(R.id.tv_time1).isSelected) {
                "不限"
            } else {
                mTimes[requireView().findViewById<WheelView>(R.id.wheelView1).currentItem]
            }
            val endTime = if (requireView().findViewById<TextView>(R.id.tv_time2).isSelected) {
                "不限"
            } else {
                mTimes[requireView().findViewById<WheelView>(R.id.wheelView2).currentItem]
            }
            // Sends code 1 with "start,end", for example "2019-06-01,2019-06-03" or the fixed text
            // on either side.
            dialogListener?.onClick(1, "$startTime,$endTime")
            dismissAllowingStateLoss()
        }
        requireView().findViewById<TextView>(R.id.tv_time1).setOnClickListener { it.isSelected = !it.isSelected }
        requireView().findViewById<TextView>(R.id.tv_time2).setOnClickListener { it.isSelected = !it.isSelected }
        // Turning a wheel clears its toggle, so the chosen date is used again.
        requireView().findViewById<WheelView>(R.id.wheelView1).setOnItemSelectedListener {
            // requireView would throw once the view is gone, so late wheel callbacks return early.
            if (isDestroyView) return@setOnItemSelectedListener
            requireView().findViewById<TextView>(R.id.tv_time1)?.isSelected = false

        }

        requireView().findViewById<WheelView>(R.id.wheelView2).setOnItemSelectedListener {
            if (isDestroyView) return@setOnItemSelectedListener
            requireView().findViewById<TextView>(R.id.tv_time2)?.isSelected = false

        }
        requireView().findViewById<WheelView>(R.id.wheelView1).isCyclic = false
        requireView().findViewById<WheelView>(R.id.wheelView2).isCyclic = false
        initData()
        mTimes.add(System.currentTimeMillis().toTime("yyyy-MM-dd"))
        // initData adds dates newest first and today comes last, so sorting gives ascending order;
        // zero-padded "yyyy-MM-dd" strings sort the same as dates.
        mTimes.sort()
        requireView().findViewById<WheelView>(R.id.wheelView1).adapter = ArrayStringWheelAdapter(mTimes)
        requireView().findViewById<WheelView>(R.id.wheelView2).adapter = ArrayStringWheelAdapter(mTimes)
        if (arguments != null) {
            arguments!!.let {
                if (it.containsKey("start")) {
                    val time = it.getString("start")
                    if (time.isNullOrEmpty()) {
                        requireView().findViewById<TextView>(R.id.tv_time1)?.isSelected = true
                    } else {

                        requireView().findViewById<WheelView>(R.id.wheelView1).currentItem = mTimes.indexOf(time)
                    }

                }

                if (it.containsKey("end")) {
                    val time = it.getString("end")
                    if (time.isNullOrEmpty()) {
                        requireView().findViewById<TextView>(R.id.tv_time2)?.isSelected = true
                    } else {
                        requireView().findViewById<WheelView>(R.id.wheelView2).currentItem = mTimes.indexOf(time)
                    }
                }
            }
        } else {
            val calendar = Calendar.getInstance()
            // Calendar.MONTH counts from zero, hence the +1; this gives the first day of the
            // current month in the list's format.
            val time = java.lang.String.format("%04d-%02d-%02d", calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, 1)

            requireView().findViewById<WheelView>(R.id.wheelView1).currentItem = mTimes.indexOf(time)
            // With no arguments the end wheel starts on the last entry, which is today.
            requireView().findViewById<WheelView>(R.id.wheelView2).currentItem = mTimes.lastIndex
        }
    }

    // Adds every date from yesterday back to 2019-06-01.
    private fun initData() {
        // Starts from today's midnight so each step lands on a whole day.
        val calendar = Calendar.getInstance()
        calendar.set(Calendar.HOUR_OF_DAY, 0)
        calendar.set(Calendar.MINUTE, 0)
        calendar.set(Calendar.SECOND, 0)
        calendar.set(Calendar.MILLISECOND, 0)
        var day = calendar.get(Calendar.DAY_OF_MONTH)
        val startTime = parserDate("2019-06-01","yyyy-MM-dd")
        // Each pass moves back one day and adds it, and the pass that reaches 2019-06-01 still
        // adds it. From 2019-06-03 this adds 06-02, then 06-01, then stops.
        while (startTime.before(calendar.time)) {
            // A day of 0 rolls over to the last day of the previous month, so crossing month and
            // year borders needs no special case.
            calendar.set(Calendar.DAY_OF_MONTH, day - 1)
            mTimes.add(java.lang.String.format("%04d-%02d-%02d", calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH)))

            // Re-reading the day after the rollover keeps the next step relative to the new date.
            day = calendar.get(Calendar.DAY_OF_MONTH)
        }
    }

    /**
     * Appends the 500 dates that follow today in ascending order, using the same day rollover to
     * cross month ends.
     */
    private fun afterDays() {
        val calendar = Calendar.getInstance()
        var day = calendar.get(Calendar.DAY_OF_MONTH)
        repeat(500) {
            calendar.set(Calendar.DAY_OF_MONTH, day + 1)
            mTimes.add(java.lang.String.format("%04d-%02d-%02d", calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH)))

            day = calendar.get(Calendar.DAY_OF_MONTH)
        }

    }
}
