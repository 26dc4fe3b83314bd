/*
 * Shows a ranking list from the server and reloads it when the user changes the tab or the time
 * range. Two fields hold the current choice: rankType is the period picked in the popup, and
 * helperType is the tab code set by the two tab frames. getRankApi sends both, with the stored
 * userId, on every request, and replaces the adapter's rows with the list that comes back.
 * initView connects the three clickable views, and init attaches the adapter and makes the first
 * request.
 */
package com.torbevo.blbs.ui.statistical

import android.support.v4.content.ContextCompat
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.torbevo.blbs.R
import com.torbevo.blbs.base.BaseBackActivity
import com.torbevo.blbs.base.http.JsonCallback
import com.torbevo.blbs.beans.statistical.StatisticalRankBean
import com.torbevo.blbs.constant.HttpConstant
import com.torbevo.blbs.ui.statistical.adapter.StatisticalRankBeta2Adapter
import com.torbevo.blbs.ui.widget.RankChoosePopupWindow
import com.torbevo.blbs.utils.OtherTool
import com.jaeger.library.StatusBarUtil
import com.lzy.okgo.OkGo
import com.lzy.okgo.model.Response
import com.tencent.mmkv.MMKV
import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.textColor

//排行榜
class StatisticalRankBeta2Activity : BaseBackActivity(), View.OnClickListener {
    /**
     * Built on the first tap of the range label and reused after that, so its type listener is
     * registered only once.
     */
    private var rankPopupWindow: RankChoosePopupWindow? = null
    /**
     * Read from MMKV's default store on first use; the type allows null, and the value is passed
     * to the request unchanged.
     */
    private val userId: String? by lazy {
        MMKV.defaultMMKV().decodeString("userId")
    }
    override fun initTitle(): String = "排行榜"
    override fun initLayout(): Int? = R.layout.statistical_rank_beta2_activity
    override fun initView() {
        StatusBarUtil.setLightMode(this)
        StatusBarUtil.setColorNoTranslucent(
            this,
            ContextCompat.getColor(this, R.color.orange)
        )
        findViewById<TextView>(R.id.tv_rank).setOnClickListener(this)
        findViewById<FrameLayout>(R.id.fl_fwBs).setOnClickListener(this)
        findViewById<FrameLayout>(R.id.fl_ptFw).setOnClickListener(this)
    }

    /**
     * Starts empty; after each successful request getRankApi replaces the rows with the new list.
     */
    private val mAdapter: StatisticalRankBeta2Adapter by lazy {
        StatisticalRankBeta2Adapter(
            mContext,
            arrayListOf()
        )
    }

    override fun init() {
        OtherTool.configRecyclerView(
            findViewById(R.id.rv_rank),
            LinearLayoutManager(this)
        )
        findViewById<RecyclerView>(R.id.rv_rank).adapter = mAdapter
        getRankApi()
    }

    /**
     * Period sent as "type", using the popup labels: 1 today, 2 this week, 3 this month. It starts
     * at 1, so the first load asks for today's ranking.
     */
    private var rankType = 1
    /**
     * The two tab codes are sent as "rankType" after conversion to Int, so the values are 1 and 2.
     */
    private val helperTypeFw: Byte = 1
    private val helperTypePt: Byte = 2
    private var helperType: Byte = helperTypeFw
    override fun onClick(v: View) {
        when (v.id) {
            R.id.fl_fwBs -> {
                changeHelperType(helperTypeFw)
            }
            R.id.fl_ptFw -> {
                changeHelperType(helperTypePt)
            }
            R.id.tv_rank -> {
                getRankChoosePopupWindow()
            }
        }
    }

    /**
     * Clears the highlight on the tab being left, stores the new code, highlights the chosen tab,
     * then reloads. It returns early when the tapped tab is already selected, so a repeated tap
     * sends no request. There are only two codes, so each else branch is the second tab.
     */
    private fun changeHelperType(type: Byte) {
        if (helperType == type) {
            return
        }
        if (helperTypeFw == helperType) {
            findViewById<TextView>(R.id.tv_fwBs).textColor =
                ContextCompat.getColor(mContext, R.color.b_3)
            findViewById<View>(R.id.v_fwBs).backgroundColor =
                ContextCompat.getColor(mContext, R.color.transparent)
        } else {
            findViewById<TextView>(R.id.tv_ptFw).textColor =
                ContextCompat.getColor(mContext, R.color.b_3)
            findViewById<View>(R.id.v_ptFw).backgroundColor =
                ContextCompat.getColor(mContext, R.color.transparent)
        }
        // This assignment must sit between the two blocks: the first block reads the old code to
        // clear that tab, and the second reads the new code to highlight this one.
        this.helperType = type
        if (helperTypeFw == helperType) {
            findViewById<TextView>(R.id.tv_fwBs).textColor =
                ContextCompat.getColor(mContext, R.color.orange)
            findViewById<View>(R.id.v_fwBs).backgroundColor =
                ContextCompat.getColor(mContext, R.color.orange)
        } else {
            findViewById<TextView>(R.id.tv_ptFw).textColor =
                ContextCompat.getColor(mContext, R.color.orange)
            findViewById<View>(R.id.v_ptFw).backgroundColor =
                ContextCompat.getColor(mContext, R.color.orange)
        }
        getRankApi()
    }

    /**
     * Each call builds the request from the current fields, so it must run after rankType or
     * helperType has changed.
     */
    private fun getRankApi() {
        OkGo.post<StatisticalRankBean>(HttpConstant.STATISTICAL_RANK)
            .params("helperId", userId)
            .params("type", rankType)
            .params("rankType", helperType.toInt())
            .execute(object : JsonCallback<StatisticalRankBean>() {
                override fun onSuccess(response: Response<StatisticalRankBean>) {
                    // When the flag is false, the current rows stay on screen.
                    if (response.body().isSuccess) {
                        // A null or empty list shows no rows.
                        mAdapter.setNewData(response.body().data.total_number)
                    }
                }
            })
    }

    private fun getRankChoosePopupWindow() {
        if (rankPopupWindow == null) {
            rankPopupWindow = RankChoosePopupWindow(mActivity)
            // The listener's argument becomes the new period. The label is updated and the list
            // reloads for the current tab.
            rankPopupWindow!!.setOnTypeClickListener(object : RankChoosePopupWindow.OnTypeClickListener {
                override fun type(i: Int) {
                    rankType = i
                    // Any value other than 1 or 2 shows the same label as 3.
                    findViewById<TextView>(R.id.tv_rank).text = when(rankType){
                        1->"今日排行"
                        2->"本周排行"
                        3->"本月订单"
                        else->"本月订单"
                    }
                    getRankApi()
                }
            })
        }
        rankPopupWindow!!.showAsDropDown(findViewById<TextView>(R.id.tv_rank))
        // Dims the activity window to half opacity while the dropdown is open.
        OtherTool.setBackgroundAlpha(0.5f, mActivity)
    }
}
