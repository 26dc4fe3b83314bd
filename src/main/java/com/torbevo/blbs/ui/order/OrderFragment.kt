/*
 * Hosts the accepted-orders screen. Two tab headers swap a waiting-orders child fragment and an
 * in-progress order list inside fl_order, and a pair of start/stop buttons mirror and toggle the
 * helper's work state on the server. init shows the waiting tab first, then personalInfoApi loads
 * the current state. Each toggle goes through changeWorkStateApi, which flips workState only after
 * the server confirms and then posts ChangeWorkStatusBus. A RefreshInfoBus event makes the
 * fragment fetch the state again.
 */
package com.torbevo.blbs.ui.order

import android.support.v4.content.ContextCompat
import android.view.View

import cn.kt.baselib.net.RequestHelper

import com.torbevo.blbs.R
import com.torbevo.blbs.base.BaseFragment
import com.torbevo.blbs.base.http.JsonCallback
import com.torbevo.blbs.beans.BaseBean
import com.torbevo.blbs.beans.bus.ChangeWorkStatusBus
import com.torbevo.blbs.beans.bus.RefreshInfoBus
import com.torbevo.blbs.beans.mine.MinePersonalInfoBean
import com.torbevo.blbs.constant.HttpConstant
import com.torbevo.blbs.fragments.OrderListFragment
import com.torbevo.blbs.ui.order.adapter.OrderIngAdapter
import com.lzy.okgo.OkGo
import com.lzy.okgo.model.Response
import com.tencent.mmkv.MMKV

import io.reactivex.disposables.Disposable

import kotlinx.android.synthetic.main.order_fragment.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 描述： 我接的单
 */
class OrderFragment : BaseFragment(), View.OnClickListener, RequestHelper {

    /**
     * Child fragments are created on first selection and afterwards only hidden or shown, so each
     * keeps its own state while tabs are switched.
     */
    private var orderWaitFragment: OrderWaitFragment? = null
    private var orderIngFragment: OrderListFragment? = null

    private var pageIndex = 1
    private val pageSize = 10

    /**
     * The tab currently shown: 1 is waiting and 2 is in progress. It starts at -1, so the first
     * changeAdapter call hides nothing and cannot hit the early return.
     */
    private var adapterStatus = -1
    private val ingAdapter by lazy { OrderIngAdapter(context, ArrayList()) }

    /**
     * Read from MMKV once, on first use, and sent as helperId in both requests, so a later change
     * in storage is not seen here.
     */
    private val userId by lazy { MMKV.defaultMMKV().decodeString("userId") }

    /**
     * 服务状态， 0休息中，1上班中
     */
    var workState = 1
    override fun initFragmentLayout(): Int {
        return R.layout.order_fragment
    }

    override fun init() {
        // Starts on the waiting tab; going from -1 to 1 adds OrderWaitFragment to fl_order.
        changeAdapter(1)
        personalInfoApi()
    }

    override fun initView() {

        tv_startReceive.setOnClickListener(this)
        tv_stopReceive.setOnClickListener(this)

        fl_wait.setOnClickListener(this)
        fl_ing.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        when (v!!.id) {

            // Both buttons run the same request; the value sent depends on workState, not on which
            // button was tapped.
            R.id.tv_startReceive -> {
                //开始接单
                changeWorkStateApi()
            }
            R.id.tv_stopReceive -> {
                //停止接单
                changeWorkStateApi()
            }
            R.id.fl_wait -> {
                //待接
                changeAdapter(1)
            }
            R.id.fl_ing -> {
                //进行中
                changeAdapter(2)
            }
        }
    }

    /**
     * 切换adapter
     */
    private fun changeAdapter(status: Int) {
        // Tapping the tab already shown does nothing, so no empty transaction is committed and
        // pageIndex is kept.
        if (adapterStatus == status) return
        val transaction = childFragmentManager.beginTransaction()
        // 隐藏case
        when (adapterStatus) {
            1 -> transaction.hide(orderWaitFragment!!)
            2 -> transaction.hide(orderIngFragment!!)
        }

        // Example: going from 1 to 2, the wait fragment is hidden above. The in-progress list is
        // then created with instance(0) on the first visit, or shown again on later visits.
        adapterStatus = status
        pageIndex = 1
        //展示
        when (adapterStatus) {
            1 -> {
                if (orderWaitFragment == null) {
                    orderWaitFragment = OrderWaitFragment()
                    transaction.add(R.id.fl_order, orderWaitFragment!!)
                } else transaction.show(orderWaitFragment!!)

                tv_orderWait.setTextColor(ContextCompat.getColor(context, R.color.orange))
                v_orderWait.setBackgroundColor(ContextCompat.getColor(context, R.color.orange))
                tv_orderIng.setTextColor(ContextCompat.getColor(context, R.color.gray_6))
                v_orderIng.setBackgroundColor(ContextCompat.getColor(context, R.color.transparent))
            }
            2 -> {
                if (orderIngFragment == null) {
                    orderIngFragment = OrderListFragment.instance(0) as OrderListFragment
                    transaction.add(R.id.fl_order, orderIngFragment!!)
                } else transaction.show(orderIngFragment!!)

                tv_orderWait.setTextColor(ContextCompat.getColor(context, R.color.gray_6))
                v_orderWait.setBackgroundColor(ContextCompat.getColor(context, R.color.transparent))
                tv_orderIng.setTextColor(ContextCompat.getColor(context, R.color.orange))
                v_orderIng.setBackgroundColor(ContextCompat.getColor(context, R.color.orange))

            }
        }
        transaction.commit()

    }

    private fun personalInfoApi() {
        OkGo.post<MinePersonalInfoBean>(HttpConstant.MINE_PERSONAL_INFO)
                .params("helperId", userId)
                .execute(object : JsonCallback<MinePersonalInfoBean>() {
                    override fun onSuccess(response: Response<MinePersonalInfoBean>?) {
                        if (response!!.body().isSuccess()) {
                            // The state is applied only when isHandle is 1; otherwise workState
                            // keeps its default of 1 and the buttons keep their layout visibility.
                            if (1 == response.body().data.isHandle) {
                                workState = response.body().data.isWorking
                                // A workState of 0 shows the stop button; any other value shows
                                // the start button.
                                if (workState == 0) {
                                    tv_startReceive.visibility = View.GONE
                                    tv_stopReceive.visibility = View.VISIBLE
                                } else {
                                    tv_startReceive.visibility = View.VISIBLE
                                    tv_stopReceive.visibility = View.GONE
                                }
                            }
                        }
                    }
                })
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun refreshInfoBus(bus: RefreshInfoBus) {
        // Runs on the main thread and fetches the work state again whenever RefreshInfoBus is
        // posted.
        personalInfoApi()
    }

    private fun changeWorkStateApi() {
        OkGo.post<BaseBean>(HttpConstant.ORDER_CHANGE_WORK_STATE)
                .params("helperId", userId)
                .params("isWorking", if (workState == 0) 1 else 0)
                .execute(object : JsonCallback<BaseBean>() {
                    override fun onSuccess(response: Response<BaseBean>?) {
                        // workState changes only on success, so a failed request leaves the state
                        // and the buttons as they were.
                        if (response!!.body().isSuccess()) {
                            // The local flip mirrors the value sent: with state 1 the request sent
                            // 0, so the state becomes 0 and the stop button shows.
                            if (workState == 0) {
                                workState = 1
                                tv_startReceive.visibility = View.VISIBLE
                                tv_stopReceive.visibility = View.GONE
                            } else {
                                workState = 0
                                tv_startReceive.visibility = View.GONE
                                tv_stopReceive.visibility = View.VISIBLE
                            }
                            // the waiting list re-reads the work state, which sets BLApplication.isWork
                            EventBus.getDefault().post(ChangeWorkStatusBus())
                        }
                    }
                })
    }

    /**
     * These RequestHelper callbacks are empty; the requests in this fragment report through their
     * OkGo callbacks.
     */
    override fun onRequestFinish() {

    }

    override fun onBindHelper(disposable: Disposable) {

    }

    override fun errorToast(msg: String?) {

    }

    /**
     * Opts this fragment into EventBus use, which the refreshInfoBus subscriber relies on.
     */
    override fun isUseEventBus(): Boolean {
        return true
    }
}
