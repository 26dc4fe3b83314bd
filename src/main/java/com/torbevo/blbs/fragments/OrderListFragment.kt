/*
 * Shows one tab of the helper's order list and turns taps on each row into server actions, calls,
 * SMS and navigation. The base recycler fragment pages data through request(), which posts the
 * helper id, this tab's position as statusCode, the page size and the current page. Setup is
 * deferred to onFirstVisibleToUser, which registers the local broadcast receiver, the EventBus
 * subscriber and both adapter click listeners. Every path that changes an order ends by
 * auto-refreshing the SmartRefreshLayout, and so do returning from the detail screen with request
 * code 0, a state-change broadcast, a new-order event and a type-1 transfer-failure event.
 * onDestroy undoes the two registrations.
 */
package com.torbevo.blbs.fragments

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.Handler
import android.support.v4.app.Fragment
import android.support.v4.content.LocalBroadcastManager
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.widget.Toast

import cn.kt.baselib.utils.callPhone
import cn.kt.baselib.utils.defaultScheduler
import cn.kt.baselib.utils.hidePhone
import cn.map.amaplib.GPSNaviActivity

import com.amap.api.maps.model.LatLng
import com.torbevo.blbs.R
import com.torbevo.blbs.adapters.OrderAdapter
import com.torbevo.blbs.application.BLApplication
import com.torbevo.blbs.base.http.JsonCallback
import com.torbevo.blbs.beans.BaseBean
import com.torbevo.blbs.beans.Order
import com.torbevo.blbs.beans.bus.NewOrderInfoBus
import com.torbevo.blbs.beans.bus.TransferFailBus
import com.torbevo.blbs.catus.service.UploadLocaltionService
import com.torbevo.blbs.constant.AppCons
import com.torbevo.blbs.constant.HttpConstant
import com.torbevo.blbs.dialogs.ConfirmDialog
import com.torbevo.blbs.dialogs.InputMoneyDialog
import com.torbevo.blbs.fragments.base.OrderRecyclerFragment
import com.torbevo.blbs.net.Api
import com.torbevo.blbs.net.RespSubscriber
import com.torbevo.blbs.ui.OrderDetailActivity
import com.torbevo.blbs.ui.order.OrderRecommendHelperActivity
import com.google.gson.JsonObject
import com.lzy.okgo.OkGo
import com.lzy.okgo.model.Response
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.tencent.mmkv.MMKV

import io.reactivex.Flowable

import okhttp3.ResponseBody

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.support.v4.startActivity
import org.jetbrains.anko.support.v4.startActivityForResult
import org.jetbrains.anko.support.v4.withArguments
import org.json.JSONObject

class OrderListFragment : OrderRecyclerFragment<Order>() {


    /**
     * Read from MMKV once, on first use, and kept for the fragment's life; the transfer checks in
     * the click handlers read storage again with a "" default instead of using this field.
     */
    private val userId by lazy { MMKV.defaultMMKV().decodeString("userId") }

    /**
     * The tab position stored by instance(); it is 0 when arguments or the key are missing, and
     * getData sends it as statusCode.
     */
    private val type by lazy { arguments?.getInt("position") ?: 0 }

    private val adapter = OrderAdapter(mDatas)

    override fun getAdapter() = adapter

    /**
     * The base class calls this to load each page; the page number comes from the base class's
     * page field at the moment getData builds its map.
     */
    override fun request(): Flowable<ResponseBody> {
        return getData()
    }

    override fun onResume() {
        super.onResume()

    }

    /**
     * Only a bus event with type 1 reloads the list; view!! requires the fragment's view to exist
     * while the event is delivered.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun transferFailBus(bus: TransferFailBus) {
        if (bus.type == 1) {
            view!!.findViewById<SmartRefreshLayout>(R.id.mSmartRefreshLayout).autoRefresh()
        }
    }

    companion object {
        /**
         * The position is stored under the "position" key, which is the key the lazy type field
         * reads back.
         */
        fun instance(position: Int): Fragment {
            return OrderListFragment().withArguments("position" to position)
        }
    }

    override fun enableLoadMore(): Boolean {
        return true
    }

    /**
     * Everything here runs from the first-visibility hook, so the receivers and listeners are not
     * in place until the tab has been shown once.
     */
    override fun onFirstVisibleToUser() {
        super.onFirstVisibleToUser()
        setEmptyView("暂无相关订单", R.mipmap.order_empty)
        // The receiver only fires for broadcasts sent through LocalBroadcastManager with exactly
        // this action string.
        LocalBroadcastManager.getInstance(context!!).registerReceiver(orderStateChangeReceiver, IntentFilter("action_order_state_changed"))
        EventBus.getDefault().register(this)
        // A row tap loads the full order from the server first and opens the detail screen only on
        // a non-null result; request code 0 is the one onActivityResult answers with a refresh.
        adapter.setOnItemClickListener { _, _, i ->
            val order = mDatas[i]
            getOrderDetail(order) {
                startActivityForResult<OrderDetailActivity>(0, "data" to it)
            }
        }

        adapter.setOnItemChildClickListener { _, view, i ->
            val order = mDatas[i]
            // The position is read from BLApplication at tap time, so both navigation branches
            // start from where the device was when the row was tapped.
            val current = LatLng(BLApplication.lat, BLApplication.lng)

            when (view.id) {
                R.id.tv_transfer -> {
                    // onActivityResult in this class only reacts to request code 0, so returning
                    // with 123 does not trigger a refresh from this class.
                    startActivityForResult<OrderRecommendHelperActivity>(123, "out_trade_no" to order.outTradeNo)
                }
                R.id.tvAction, R.id.tvSure -> {
                    // The isEmpty check matters because the stored userId defaults to "". Without
                    // it, an order with no changeHelper would match a missing userId and be routed
                    // to transferChange. This button sends type 1 and tvAction1 sends type 2.
                    if (!TextUtils.isEmpty(order.changeHelper) && TextUtils.equals(order.changeHelper, MMKV.defaultMMKV().decodeString("userId", ""))) {
                        transferChange(order.outTradeNo ?: "", 1)
                        return@setOnItemChildClickListener
                    }
                    // Actions dispatch first on orderType, then on orderStatus; a customer's cancel
                    // request (status 20) is answered whatever the type.
                    when (if (order.orderStatus == 20) 20 else order.orderType) {
                        // For orderType 0, status 2 or 10 opens the amount dialog, while status 3
                        // or 12 posts statusCode "2" straight away with no confirmation; any other
                        // status does nothing.
                        0 -> {
                            when (order.orderStatus) {
                                2, 10 -> {
                                    // The dialog is given only the order id, and its listener
                                    // reloads the list whatever values it reports.
                                    val dialog = InputMoneyDialog().withArguments("id" to order.id)
                                    dialog.setDialogListener { _, _ ->
                                        this@OrderListFragment.view!!.findViewById<SmartRefreshLayout>(R.id.mSmartRefreshLayout).autoRefresh()
                                    }
                                    dialog.show(childFragmentManager, "money")
                                }

                                3, 12 -> {
                                    updateOrder(order, "2")
                                }

                                else -> {
                                }
                            }
                        }
                        // For types 1 to 4, statuses 2, 16 and 3 all go through showUpdateDialog;
                        // there, status 2 sends "1" on confirm and 16 or 3 send "2". For example,
                        // type 1 with status 16 asks to confirm pickup and then posts "2".
                        1, 2, 3, 4 -> {
                            when (order.orderStatus) {
                                2, 16 -> {
                                    showUpdateDialog(order)
                                }

                                3 -> {
                                    showUpdateDialog(order)
                                }

                                else -> {
                                }
                            }
                        }
                        20 -> {
                            // 1 accepts the cancellation request. tvAction1 sends 0 for the same
                            // order state to refuse it.
                            agreeOrDisagreeCancelApi(order.id, 1)
                        }
                    }
                }

                // The transfer request needs only the order id; changeOrder handles the loading
                // dialog and the refresh.
                R.id.tvAction0 -> {
                    changeOrder(id = order.id)
                }

                // The same transfer check as the tvAction branch runs first, so an order whose
                // changeHelper is this user never reaches the status switch below.
                R.id.tvAction1, R.id.tvCancel -> {
                    if (!TextUtils.isEmpty(order.changeHelper) && TextUtils.equals(order.changeHelper, MMKV.defaultMMKV().decodeString("userId", ""))) {
                        transferChange(order.outTradeNo ?: "", 2)
                        return@setOnItemChildClickListener
                    }
                    // For status 3, 2 or 10, the detail request acts as a gate: contactUser gets
                    // the list item, and only after the request returns a non-null order.
                    when (order.orderStatus) {
                        3, 2, 10 -> {
                            getOrderDetail(order) {
                                contactUser(order)
                            }
                        }
                        // Status 16 calls order.phone, and nothing happens when that field is
                        // null.
                        16 -> {
                            order.phone?.let { it ->
                                callMerchantPhone(it)
                            }
                        }
                        20 -> {
                            agreeOrDisagreeCancelApi(order.id, 0)
                        }
                    }
                }

                R.id.ivStartCall -> {
                    callMerchantPhone(order.startTelephoneNumber ?: "")
                }
                R.id.ivEndCall -> {
                    callUser(order.endTelephoneNumber ?: "")
                }
                // One branch serves both SMS icons; a null number still opens the SMS composer,
                // with an empty "smsto:" address.
                R.id.ivStartSms, R.id.ivEndSms -> {
                    val phone = if (view.id == R.id.ivStartSms) order.startTelephoneNumber else order.endTelephoneNumber
                    startActivity(Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:${phone ?: ""}")))
                }
                // call the receiver
                R.id.tvTel4 -> {
                    callUser(order.endTelephoneNumber ?: "")
                }
                // call the sender
                R.id.tvTel2 -> {
                    callMerchantPhone(order.startTelephoneNumber ?: "")
                }
                // navigate to the destination
                R.id.tvTel5 -> {
                    getOrderDetail(order) {
                        // Missing destination coordinates become 0.0, so navigation is still
                        // started with that point.
                        val loc = LatLng(it.endLatitude ?: 0.0, it.endLongitude ?: 0.0)
                        startNavi(current, loc)
                    }
                }
                // navigate to the pickup point
                R.id.tvTel3 -> {
                    getOrderDetail(order) {
                        val loc = LatLng(it.startLatitude ?: 0.0, it.startLongitude ?: 0.0)
                        startNavi(current, loc)
                    }
                }
            }
        }
        adapter.setEnableLoadMore(true)
    }

    /**
     * Each time the tab becomes visible it jumps back to the top (only when rows exist) and starts
     * a reload, which resets paging in the refresh layout.
     */
    override fun onVisibleToUser() {
        super.onVisibleToUser()
        if (adapter.data.size > 0) {
            view!!.findViewById<RecyclerView>(R.id.mRecyclerView).scrollToPosition(0)
        }
        view!!.findViewById<SmartRefreshLayout>(R.id.mSmartRefreshLayout).autoRefresh()
    }


    /**
     * The size comes from AppCons.Request.REQUEST_PAGE_SIZE and current from the base class page,
     * both sent as strings.
     */
    private fun getData(): Flowable<ResponseBody> {
        return Api.get().post("helper/tOrderRecord/getOrder", mapOf("helperId" to userId, "statusCode" to type.toString(), "size" to "${AppCons.Request.REQUEST_PAGE_SIZE}", "current" to page.toString()))
    }


    /**
     * The dialog shows phone.hidePhone(), while callPhone gets the unaltered number; it dials only
     * when the listener reports 1.
     */
    private fun callUser(phone: String) {
        val dialog = ConfirmDialog().withArguments("title" to "需要打电话给用户吗？", "msg" to phone.hidePhone())
        dialog.setDialogListener { t, _ ->
            if (t == 1) {
                callPhone(phone)
            }
        }
        dialog.show(childFragmentManager, "cd")
    }

    /**
     * Posts statusCode "0" to the same update endpoint btnClick uses, with no coordinates; on
     * success it shows a toast but does not reload the list.
     */
    private fun takeOrder(order: Order) {
        showDialog()
        defaultScheduler(Api.get().post("helper/tOrderRecord/update", mapOf("helperId" to userId, "orderRecordId" to order.id, "statusCode" to "0")))
                .subscribe(object : RespSubscriber<JsonObject>(this@OrderListFragment, null) {
                    override fun onSuccess(t: JsonObject?, msg: String?) {
                        Toast.makeText(requireActivity(), "接单成功", Toast.LENGTH_SHORT).show()

                    }

                    override fun onError(code: Int, msg: String) {
                        super.onError(code, msg)
                    }

                    override fun showToast(): Boolean {
                        return true
                    }
                })
    }

    /**
     * The detail screen is opened with code 0, so coming back from it always reloads, whatever
     * resultCode says.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 0) {
            view!!.findViewById<SmartRefreshLayout>(R.id.mSmartRefreshLayout).autoRefresh()
        }
    }

    /**
     * GPSNaviActivity receives both points as extras, plus a type extra of 1.
     */
    private fun startNavi(start: LatLng, end: LatLng) {
        startActivity<GPSNaviActivity>("start" to start, "end" to end, "type" to 1)
    }

    /**
     * Lazy, so register and unregister get the same receiver object; the UI work is posted to the
     * activity's UI thread and uses view?. so a destroyed view is skipped.
     */
    private val orderStateChangeReceiver by lazy {
        object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent?) {
                requireActivity().runOnUiThread {
                    this@OrderListFragment.view?.findViewById<SmartRefreshLayout>(R.id.mSmartRefreshLayout)?.autoRefresh()
                }
            }
        }
    }

    /**
     * Sends a JSON message through UploadLocaltionService with businessCode 6 and the order's ids
     * and type; the toast appears as soon as the message is handed off, not when any reply
     * arrives.
     */
    private fun contactUser(order: Order) {
        UploadLocaltionService.sendMessage(
                JSONObject(mapOf("businessCode" to 6, "userId" to order.userId, "orderRecordId" to order.id, "outTradeNo" to order.outTradeNo, "orderType" to order.orderType)).toString()
        )
        Toast.makeText(requireActivity(), "已发送客户通知", Toast.LENGTH_SHORT).show()
    }

    /**
     * Same pattern as callUser, with a different title; the listener dials only when it reports 1.
     */
    private fun callMerchantPhone(phone: String) {
        ConfirmDialog().withArguments("title" to "需要打电话给商家吗？", "msg" to phone.hidePhone()).apply {
            setDialogListener { t, _ ->
                if (t == 1) {
                    callPhone(phone)
                }
            }
        }.show(childFragmentManager, "cd")
    }

    /**
     * The dialog text starts as the delivered wording and is overwritten per orderType and
     * orderStatus. For example, type 2 with status 2 gets the bought-goods wording, while type 1
     * or 3 with status 3 keeps the default. The code sent on confirm depends only on the status: 2
     * gives "1", anything else gives "2".
     */
    private fun showUpdateDialog(order: Order) {
        var msg = "确认已将宝贝\n准确无误送达到用户手中吗？"
        var title = "确认货已送达吗？"
        when (order.orderType) {
            0 -> {
                when (order.orderStatus) {
                    3 -> {
                        title = "提示"
                        msg = "确认已服务完成用户吗？"
                    }
                    else -> {
                        title = "确认取到货了吗？"
                        msg = "请查看货物的完整性以及订单上货物的描述是否一致"
                    }
                }
            }
            1, 3 -> {
                when (order.orderStatus) {
                    3 -> {
                    }
                    else -> {
                        title = "确认取到货了吗？"
                        msg = "请查看货物的完整性以及订单上货物的描述是否一致"
                    }
                }
            }
            2 -> {
                when (order.orderStatus) {
                    3 -> {
                    }
                    2 -> {
                        title = "确认买到货了吗？"
                        msg = "请查看货物的完整性以及订单上货物的描述是否一致"
                    }
                    else -> {
                        title = "确认取到货了吗？"
                        msg = "请查看货物的完整性以及订单上货物的描述是否一致"
                    }
                }
            }
            else -> {
                title = "确认取到货了吗？"
                msg = "请查看货物的完整性以及订单上货物的描述是否一致"
            }
        }
        val dialog = ConfirmDialog().withArguments("msg" to msg, "title" to title)
        dialog.setDialogListener { t, _ ->
            if (t == 1) {
                when (order.orderStatus) {
                    2 -> {
                        updateOrder(order, "1")
                    }
                    else -> {
                        updateOrder(order, "2")
                    }
                }
            }
        }
        dialog.show(childFragmentManager, "cd")
    }

    /**
     * The loading dialog is shown before the request; next runs only when the server returns a
     * non-null order, so a null body ends silently.
     */
    private fun getOrderDetail(order: Order, next: (Order) -> Unit) {
        showDialog()
        defaultScheduler(Api.get().post("helper/tOrderRecord/getOrderDetail", mapOf("helperId" to userId, "orderRecordId" to order.id, "outTradeNo" to "${order.outTradeNo}"))).subscribe(object : RespSubscriber<Order>(this@OrderListFragment, null) {
            override fun onSuccess(t: Order?, msg: String?) {
                t?.let {
                    next.invoke(it)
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
     * Any new-order event reloads the list; safe calls skip the reload when the view is gone.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onNewOrderInfoBus(bus: NewOrderInfoBus) {
        view?.findViewById<SmartRefreshLayout>(R.id.mSmartRefreshLayout)?.autoRefresh()
    }


    private fun updateOrder(order: Order, statusCode: String) {
        btnClick(order, statusCode)
    }

    /**
     * The request is posted 200 ms later through a Handler on the calling thread's looper, and
     * BLApplication's coordinates are read when the delayed block runs, not when the button was
     * pressed. The success toast follows orderType and statusCode: type 0 always gets the
     * service-done toast, type 2 with "1" gets the bought toast, other types with "1" get the
     * pickup toast, and "2" gets the delivered toast. The list then reloads.
     */
    private fun btnClick(order: Order, statusCode: String) {
        showDialog()
        Handler().postDelayed({
            defaultScheduler(Api.get().post("helper/tOrderRecord/update", mapOf("helperId" to userId, "orderRecordId" to order.id, "statusCode" to statusCode, "longitude" to BLApplication.lng.toString(), "latitude" to BLApplication.lat.toString()))).subscribe(object : RespSubscriber<JsonObject>(this@OrderListFragment, null) {
                override fun onSuccess(t: JsonObject?, msg: String?) {
                    when (order.orderType) {
                        0 -> {
                            Toast.makeText(requireActivity(), "服务完成", Toast.LENGTH_SHORT).show()
                        }
                        else -> {
                            when (statusCode) {
                                "1" -> {
                                    when (order.orderType) {
                                        2 -> {
                                            Toast.makeText(requireActivity(), "买货成功", Toast.LENGTH_SHORT).show()
                                        }
                                        else -> {
                                            Toast.makeText(requireActivity(), "取货成功", Toast.LENGTH_SHORT).show()

                                        }
                                    }
                                }
                                "2" -> {

                                    Toast.makeText(requireActivity(), "送达成功", Toast.LENGTH_SHORT).show()

                                }
                            }
                        }
                    }
                    this@OrderListFragment.view!!.findViewById<SmartRefreshLayout>(R.id.mSmartRefreshLayout).autoRefresh()
                }

                override fun showToast(): Boolean {
                    return true
                }

                override fun onError(code: Int, msg: String) {
                    super.onError(code, msg)
                }
            })
        }, 200)

    }

    /**
     * The catch means super.onDestroy still runs if unregistering throws, for example when context
     * is null or the fragment never became visible.
     */
    override fun onDestroy() {
        try {
            LocalBroadcastManager.getInstance(context!!).unregisterReceiver(orderStateChangeReceiver)
            EventBus.getDefault().unregister(this)
        } catch (e: Exception) {
        }
        super.onDestroy()
    }


    /**
     * No loading dialog is shown, and type 1 accepts while 0 refuses. The toast and the reload
     * happen only when the body reports success, and a failed body produces no message here.
     */
    private fun agreeOrDisagreeCancelApi(orderRecordId: String?, type: Int) {
        OkGo.post<BaseBean>(HttpConstant.AGREE_OR_DISAGREE_CANCEL_ORDER)
                .params("helperId", userId)
                .params("orderRecordId", orderRecordId)
                .params("type", type)
                .execute(object : JsonCallback<BaseBean>() {
                    override fun onSuccess(response: Response<BaseBean>) {
                        response.body().let {
                            if (it.isSuccess) {
                                if (1 == type) {
                                    Toast.makeText(requireActivity(), "已同意", Toast.LENGTH_SHORT).show()
                                } else {
                                    Toast.makeText(requireActivity(), "已拒绝", Toast.LENGTH_SHORT).show()
                                }
                                this@OrderListFragment.view!!.findViewById<SmartRefreshLayout>(R.id.mSmartRefreshLayout).autoRefresh()
                            }
                        }
                    }
                })
    }


    /**
     * The loading dialog is dismissed on both success and error. The list reloads only when the
     * HTTP response is successful and the body also reports success.
     */
    private fun changeOrder(id: String?) {
        showDialog()
        OkGo.post<BaseBean>(HttpConstant.TRANSFER_ORDER_)
                .params("orderRecordId", id)
                .execute(object : JsonCallback<BaseBean>() {
                    override fun onSuccess(response: Response<BaseBean>) {
                        response.let {
                            if (it.isSuccessful) it.body().let {
                                if (it.isSuccess) {
                                    this@OrderListFragment.view!!.findViewById<SmartRefreshLayout>(R.id.mSmartRefreshLayout).autoRefresh()
                                }
                            }
                        }
                        dismissDialog()
                    }

                    override fun onError(response: Response<BaseBean>?) {
                        super.onError(response)
                        dismissDialog()
                    }
                })
    }

    /**
     * Runs without a loading dialog and sends the order's outTradeNo, not its id, so orders with a
     * null outTradeNo arrive here as "".
     */
    private fun transferChange(id: String, type: Int) {
        OkGo.post<BaseBean>(HttpConstant.TRANSFER_ORDER_CHANGE)
                .params("helperId", userId)
                .params("outTradeNo", id)
                .params("type", type)
                .execute(object : JsonCallback<BaseBean>() {
                    override fun onSuccess(response: Response<BaseBean>) {
                        response.body().let {
                            if (it.isSuccess) {
                                // Type 1 is an accept and 2 is a reject, matching the tvAction and
                                // tvAction1 callers.
                                if (type == 1) {
                                    Toast.makeText(requireActivity(), "已同意转单", Toast.LENGTH_SHORT).show()
                                } else {
                                    Toast.makeText(requireActivity(), "已拒绝转单", Toast.LENGTH_SHORT).show()

                                }
                                this@OrderListFragment.view!!.findViewById<SmartRefreshLayout>(R.id.mSmartRefreshLayout).autoRefresh()
                            }
                        }
                    }
                })
    }
}
