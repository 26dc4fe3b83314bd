package com.torbevo.blbs.fragments

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.CountDownTimer
import android.support.v4.content.ContextCompat
import android.support.v4.content.LocalBroadcastManager
import android.support.v4.view.ViewCompat
import android.text.TextUtils
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import cn.kt.baselib.fragment.BaseFragment
import cn.kt.baselib.utils.callPhone
import cn.kt.baselib.utils.defaultScheduler
import cn.kt.baselib.utils.format
import cn.kt.baselib.utils.gone
import cn.kt.baselib.utils.hidePhone
import cn.kt.baselib.utils.visible
import cn.map.amaplib.GPSNaviActivity

import com.amap.api.maps.model.LatLng
import com.torbevo.blbs.R
import com.torbevo.blbs.application.BLApplication
import com.torbevo.blbs.base.http.JsonCallback
import com.torbevo.blbs.beans.BaseBean
import com.torbevo.blbs.beans.Order
import com.torbevo.blbs.catus.service.UploadLocaltionService
import com.torbevo.blbs.constant.HttpConstant
import com.torbevo.blbs.dialogs.ConfirmDialog
import com.torbevo.blbs.dialogs.InputMoneyDialog
import com.torbevo.blbs.net.Api
import com.torbevo.blbs.net.RespSubscriber
import com.torbevo.blbs.ui.OrderDetailActivity
import com.google.gson.JsonObject
import com.google.gson.JsonPrimitive
import com.lzy.okgo.OkGo
import com.lzy.okgo.model.Response
import com.tencent.mmkv.MMKV

import org.jetbrains.anko.dip
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.support.v4.withArguments
import org.jetbrains.anko.textColor
import org.json.JSONObject

class OrderFindHelperDetailFragment : BaseFragment() {
    private val userId: String by lazy { MMKV.defaultMMKV().decodeString("userId") }
    private val cancelReasons: Array<String> by lazy {
        resources.getStringArray(R.array.cancel_reason)
    }
    private val helperCancelReasons: Array<String> by lazy {
        resources.getStringArray(R.array.cancel_reason_helper)
    }
    override fun contentViewId() =
        R.layout.fragment_order_find_helper_detail

    var countDownTimer: CountDownTimer? = null
    var order: Order = Order()
    private var countDown = -1

    private fun callUser(phone: String) {
        val dialog = ConfirmDialog()
        dialog.withArguments("title" to "需要打电话给用户吗？", "msg" to phone.hidePhone())
        dialog.setDialogListener { which, _ ->
            if (which == 1)
                callPhone(phone)
        }
        dialog.show(childFragmentManager, "cd")
    }

    private val broadcastReceiver by lazy {
        object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent?) {
                if (intent != null && intent.action == "action_order_state_changed" && intent.hasExtra("id") && intent.getStringExtra(
                        "id"
                    ) == order.id
                ) {
                    requireActivity().runOnUiThread {
                        getOrderDetail()
                    }
                }
            }
        }
    }

    override fun onFirstVisibleToUser() {
        LocalBroadcastManager.getInstance(context!!)
            .registerReceiver(broadcastReceiver, IntentFilter("action_order_state_changed"))
        ViewCompat.setElevation(
            view!!.findViewById<RelativeLayout>(R.id.rlBottom),
            requireActivity().dip(5).toFloat()
        )
        if (arguments?.containsKey("data") == true) {
            order = arguments?.getSerializable("data") as Order
        }

        view!!.findViewById<TextView>(R.id.tvGuideEnd).setOnClickListener {
            val start = LatLng(BLApplication.lat, BLApplication.lng)
            val end = LatLng(order.endLatitude ?: 0.0, order.endLongitude ?: 0.0)
            startNavi(start, end)
        }
        view!!.findViewById<TextView>(R.id.tvCallEnd).setOnClickListener {
            callUser(order.endTelephoneNumber ?: "")
        }
        view!!.findViewById<TextView>(R.id.tvAction1).setOnClickListener {
            when (order.orderStatus) {
                1 -> {
                    val dialog = ConfirmDialog()
                    dialog.withArguments("msg" to "多次拒绝订单，会影响以后接单", "title" to "确认要拒绝该订单？")
                    dialog.setDialogListener { which, _ ->
                        if (which == 1) {
                            refuseOrder()
                        }
                    }
                    dialog.show(childFragmentManager, "cd")
                }
                20 -> {
                    agreeOrDisagreeCancelApi(order.id, 0)
                }
                10, 2 -> {
                    val map = mapOf(
                            "businessCode" to 6,
                            "userId" to order.userId,
                            "orderRecordId" to order.id,
                            "outTradeNo" to order.outTradeNo,
                            "orderType" to order.orderType
                    )

                    UploadLocaltionService.sendMessage(JSONObject(map).toString())
                    Toast.makeText(requireActivity(), "已发送客户通知", Toast.LENGTH_SHORT).show()
                }
            }
        }
        view!!.findViewById<TextView>(R.id.tvAction).setOnClickListener {
            when (order.orderStatus) {
                3, 12 -> {
                    val dialog = ConfirmDialog()
                    dialog.withArguments("msg" to "确认已服务完成用户吗？")
                    dialog.setDialogListener { which, _ ->
                        if (which == 1)
                            updateOrder(order, "2")
                    }
                    dialog.show(childFragmentManager, "cd")
                }
                20 -> {
                    agreeOrDisagreeCancelApi(order.id, 1)
                }
                2, 10 -> {
                    val dialog = InputMoneyDialog()
                    dialog.withArguments("id" to order.id)
                    dialog.setDialogListener { _, _ ->
                        getOrderDetail()
                    }
                    dialog.show(childFragmentManager, "money")
                }
                1 -> {
                    takeOrder()
                }
            }
        }
        refreshUI()
    }

    fun refreshUI() {
        view!!.findViewById<TextView>(R.id.tvOrderTime).text = order.parseCreateTime()
        view!!.findViewById<TextView>(R.id.tvOrderState).text = order.stateStr()
        view!!.findViewById<TextView>(R.id.tvOrderState).textColor =
            ContextCompat.getColor(context!!, order.getStateColor())

        view!!.findViewById<TextView>(R.id.tvAddress).text = order.endAddressStr()
        view!!.findViewById<TextView>(R.id.tvUserInfo).text = order.endUserInfo()

        view!!.findViewById<TextView>(R.id.tvOrderNo1).text = order.outTradeNo
        view!!.findViewById<TextView>(R.id.tvBuyType1).text = order.helperTypeStr()
        view!!.findViewById<TextView>(R.id.tvOrderRemark1).text = order.content
        view!!.findViewById<TextView>(R.id.tvBuyTime1).text = order.parseOrderTime()
        view!!.findViewById<TextView>(R.id.tvPayPrice1).text =
            "¥${order.serviceCost.format("#0.00")}"
        view!!.findViewById<TextView>(R.id.tvTakeTime1).text = order.receiptTime
        if (order.receiptTime.isNullOrEmpty()) {
            view!!.findViewById<TextView>(R.id.tvTakeTime).gone()
            view!!.findViewById<TextView>(R.id.tvTakeTime1).gone()
        } else {
            view!!.findViewById<TextView>(R.id.tvTakeTime).visible()
            view!!.findViewById<TextView>(R.id.tvTakeTime1).visible()
        }
        view!!.findViewById<TextView>(R.id.tvDoorStepTime1).text = order.doorTime
        if (order.doorTime.isNullOrEmpty()) {
            view!!.findViewById<TextView>(R.id.tvDoorStepTime).gone()
            view!!.findViewById<TextView>(R.id.tvDoorStepTime1).gone()
        } else {
            view!!.findViewById<TextView>(R.id.tvDoorStepTime).visible()
            view!!.findViewById<TextView>(R.id.tvDoorStepTime1).visible()
        }
        if ((order.tailPrice ?: 0.0) < 0) {
            view!!.findViewById<TextView>(R.id.tvFinalPayment).gone()
            view!!.findViewById<TextView>(R.id.tvFinalPayment1).gone()
            view!!.findViewById<TextView>(R.id.tvOrderMoney1).text =
                "¥${(order.serviceCost ?: 0.0).format("#0.00")}"
        } else {
            view!!.findViewById<TextView>(R.id.tvFinalPayment).visible()
            view!!.findViewById<TextView>(R.id.tvFinalPayment1).visible()
            if (order.orderStatus != 11) {
                view!!.findViewById<TextView>(R.id.tvFinalPayment).text = "支付尾款"
            } else {
                view!!.findViewById<TextView>(R.id.tvFinalPayment).text = "待付尾款"
            }
            view!!.findViewById<TextView>(R.id.tvOrderMoney1).text =
                "¥${((order.tailPrice ?: 0.0) + (order.serviceCost ?: 0.0)).format("#0.00")}"
            view!!.findViewById<TextView>(R.id.tvFinalPayment1).text =
                "¥${order.tailPrice.format("#0.00")}"
        }
        view!!.findViewById<TextView>(R.id.tvServiceTime1).text = order.payTailMoneyTime
        if (order.payTailMoneyTime.isNullOrEmpty()) {
            view!!.findViewById<TextView>(R.id.tvServiceTime).gone()
            view!!.findViewById<TextView>(R.id.tvServiceTime1).gone()
        } else {
            view!!.findViewById<TextView>(R.id.tvServiceTime).visible()
            view!!.findViewById<TextView>(R.id.tvServiceTime1).visible()
        }
        view!!.findViewById<TextView>(R.id.tvFinishTime1).text = order.deliverTime
        if (order.deliverTime.isNullOrEmpty()) {
            view!!.findViewById<TextView>(R.id.tvFinishTime).gone()
            view!!.findViewById<TextView>(R.id.tvFinishTime1).gone()
        } else {
            view!!.findViewById<TextView>(R.id.tvFinishTime).visible()
            view!!.findViewById<TextView>(R.id.tvFinishTime1).visible()
        }
        view!!.findViewById<TextView>(R.id.tvAction).gone()
        view!!.findViewById<TextView>(R.id.tvAction1).gone()
        view!!.findViewById<RelativeLayout>(R.id.rlBottom).visible()
        view!!.findViewById<TextView>(R.id.tvCallEnd).visible()
        view!!.findViewById<TextView>(R.id.tvGuideEnd).visible()
        view!!.findViewById<RelativeLayout>(R.id.rlCancel).gone()
        view!!.findViewById<TextView>(R.id.tvOrderStateInfo).text = ""
        view!!.findViewById<TextView>(R.id.tvOrderStateInfo).textColor =
            ContextCompat.getColor(context!!, R.color.color_33)

        when (order.orderStatus) {
            11 -> {
                view!!.findViewById<TextView>(R.id.tvOrderStateInfo).text = "待客户付尾款"
                view!!.findViewById<TextView>(R.id.tvOrderStateInfo).textColor =
                    ContextCompat.getColor(context!!, R.color.red)

                hideContact()
            }
            5, 6, 7, 8 -> {
                view!!.findViewById<RelativeLayout>(R.id.rlBottom).gone()
                view!!.findViewById<RelativeLayout>(R.id.rlCancel).visible()
                hideContact()
                when {
                    order.orderStatus == 5 -> {
                        view!!.findViewById<TextView>(R.id.tvCancelBy1).text = "客户取消"
                        view!!.findViewById<TextView>(R.id.tvCancelTime1).text =
                            order.userCancelTime
                        val reason = order.cancelOrderReason ?: 0
                        val index = if (reason > cancelReasons.size - 1) cancelReasons.size - 1 else reason
                        view!!.findViewById<TextView>(R.id.tvCancelReason1).text =
                            if (index == cancelReasons.size - 1) order.cancelOrderDescription else cancelReasons[index]
                    }
                    order.orderStatus == 6 -> {
                        view!!.findViewById<TextView>(R.id.tvCancelBy1).text = "帮手取消"
                        view!!.findViewById<TextView>(R.id.tvCancelTime1).text =
                            order.helperCancelTime
                        val reason = order.cancelOrderReason ?: 0
                        val index = if (reason > helperCancelReasons.size - 1) helperCancelReasons.size - 1 else reason
                        view!!.findViewById<TextView>(R.id.tvCancelReason1).text =
                            if (index == helperCancelReasons.size - 1) order.cancelOrderDescription else helperCancelReasons[index]
                    }
                    order.orderStatus == 7 -> {
                        view!!.findViewById<TextView>(R.id.tvCancelBy1).text = "商家取消"
                        view!!.findViewById<TextView>(R.id.tvCancelReason1).text =
                            order.cancelOrderDescription
                        view!!.findViewById<TextView>(R.id.tvCancelTime1).text =
                            order.merchantCancelTime

                    }
                    else -> {
                        view!!.findViewById<TextView>(R.id.tvCancelBy1).text = "平台取消"
                        view!!.findViewById<TextView>(R.id.tvCancelReason1).text =
                            order.cancelOrderDescription
                        view!!.findViewById<TextView>(R.id.tvCancelTime1).text =
                            order.platformCancelTime
                    }
                }
            }
            1 -> {
                view!!.findViewById<TextView>(R.id.tvAction).visible()
                view!!.findViewById<TextView>(R.id.tvAction).text = "接单"
                view!!.findViewById<TextView>(R.id.tvAction1).visible()
                view!!.findViewById<TextView>(R.id.tvAction1).text = "拒单"
                hideContact()
                if (countDown > 0) {
                    countDownTimer?.cancel()
                    countDownTimer?.start()
                }
            }
            2, 10 -> {
                view!!.findViewById<TextView>(R.id.tvAction).visible()
                view!!.findViewById<TextView>(R.id.tvAction).text = "填写帮帮费用"
                view!!.findViewById<TextView>(R.id.tvAction1).visible()
                view!!.findViewById<TextView>(R.id.tvAction1).text = "联系客户"
                view!!.findViewById<TextView>(R.id.tvOrderStateInfo).text = "请填写帮帮费用"
            }
            3, 12 -> {
                view!!.findViewById<TextView>(R.id.tvAction).visible()
                view!!.findViewById<TextView>(R.id.tvAction).text = "服务完成"
                hideContact()
            }
            4, 14 -> {
                view!!.findViewById<RelativeLayout>(R.id.rlBottom).gone()
                hideContact()
            }
            20 -> {
                view!!.findViewById<RelativeLayout>(R.id.rlBottom).visible()
                view!!.findViewById<TextView>(R.id.tvAction1).visible()
                view!!.findViewById<TextView>(R.id.tvAction).visible()
                view!!.findViewById<TextView>(R.id.tvAction1).text = "拒绝"
                view!!.findViewById<TextView>(R.id.tvAction).text = "同意"
            }
        }
        if (!TextUtils.isEmpty(order.changeHelper)) return
        view!!.findViewById<RelativeLayout>(R.id.rlBottom).visibility =
            if (order.helperId != userId) {
                View.GONE
            } else {
                View.VISIBLE
            }
    }

    private fun hideContact() {
    }

    fun takeOrder() {
        showDialog(progressFlag = false)
        Api.get().post(
            service = "helper/tOrderRecord/update",
            params = mapOf(
                "helperId" to userId,
                "orderRecordId" to order.id,
                "statusCode" to "0",
                "longitude" to BLApplication.lng.toString(),
                "latitude" to BLApplication.lat.toString()
            )
        ).defaultScheduler().subscribe(object : RespSubscriber<JsonObject>(this@OrderFindHelperDetailFragment, null) {
            override fun showToast() = true
            override fun onError(code: Int, message: String) {
                super.onError(code, message)
                if (message.contains("订单已被其他")) {
                    activity?.finish()
                }
            }

            override fun onSuccess(data: JsonObject?, message: String?) {
                Toast.makeText(
                    requireActivity(), "接单成功",
                    Toast.LENGTH_SHORT
                ).show()
                countDownTimer?.cancel()
                sendStateChangeBroadcast()
            }
        })
    }

    fun refuseOrder() {
        showDialog(progressFlag = false)
        Api.get().post(
            service = "helper/tOrderRecord/refuseOrder",
            params = mapOf("helperId" to userId, "outTradeNo" to order.outTradeNo.toString())
        ).defaultScheduler().subscribe(object : RespSubscriber<JsonPrimitive>(this@OrderFindHelperDetailFragment, null) {
            override fun showToast() = true
            override fun onSuccess(data: JsonPrimitive?, message: String?) {
                Toast.makeText(
                    requireActivity(), "拒单成功",
                    Toast.LENGTH_SHORT
                ).show()
                activity?.setResult(Activity.RESULT_OK)
                activity?.finish()
            }
        })
    }

    fun getOrderDetail() {
        showDialog(progressFlag = false)
        Api.get().post(
            service = "helper/tOrderRecord/getOrderDetail",
            params = mapOf(
                "helperId" to userId,
                "orderRecordId" to order.id,
                "outTradeNo" to order.outTradeNo.toString()
            )
        ).defaultScheduler().subscribe(object : RespSubscriber<Order>(this@OrderFindHelperDetailFragment, null) {
            override fun showToast() = true

            override fun onSuccess(data: Order?, message: String?) {
                val resp = data ?: return
                order = resp
                refreshUI()
                val currentActivity = activity
                if (currentActivity is OrderDetailActivity) {
                    currentActivity.refreshState(resp)
                }
            }
        })
    }

    fun updateOrder(order: Order, statusCode: String) {
        showDialog(progressFlag = false)
        Api.get().post(
            service = "helper/tOrderRecord/update",
            params = mapOf(
                "helperId" to userId,
                "orderRecordId" to order.id,
                "statusCode" to statusCode,
                "longitude" to BLApplication.lng.toString(),
                "latitude" to BLApplication.lat.toString()
            )
        ).defaultScheduler().subscribe(object : RespSubscriber<JsonObject>(this@OrderFindHelperDetailFragment, null) {
            override fun showToast() = true
            override fun onSuccess(data: JsonObject?, message: String?) {
                Toast.makeText(
                    requireActivity(), "服务完成",
                    Toast.LENGTH_SHORT
                ).show()
                sendStateChangeBroadcast()
            }
        })

    }

    fun sendStateChangeBroadcast() {
        val intent = Intent("action_order_state_changed")
        intent.putExtra("id", order.id)
        LocalBroadcastManager.getInstance(context!!).sendBroadcast(intent)
    }

    private fun startNavi(start: LatLng, end: LatLng) {
        requireActivity().startActivity<GPSNaviActivity>(
            "start" to start,
            "end" to end,
            "type" to 1
        )
    }

    override fun onDestroy() {
        try {
            countDownTimer?.cancel()
            countDownTimer = null
            OkGo.getInstance().cancelTag(this)
            LocalBroadcastManager.getInstance(context!!)
                .unregisterReceiver(broadcastReceiver)
        } catch (e: Exception) {

        }
        super.onDestroy()
    }


    fun agreeOrDisagreeCancelApi(orderRecordId: String?, type: Int) {
        OkGo.post<BaseBean>(HttpConstant.AGREE_OR_DISAGREE_CANCEL_ORDER)
            .tag(this)
            .params("helperId", userId)
            .params("orderRecordId", orderRecordId)
            .params("type", type)
            .execute(object : JsonCallback<BaseBean>() {
                override fun onSuccess(response: Response<BaseBean>) {
                    if (response.body().isSuccess) {
                        if (1 == type) {
                            Toast.makeText(requireActivity(), "已同意", Toast.LENGTH_SHORT).show()
                        } else {
                            Toast.makeText(requireActivity(), "已拒绝", Toast.LENGTH_SHORT).show()
                        }
                        activity?.setResult(Activity.RESULT_OK)
                        activity?.finish()
                    }
                }
            })

    }
}
