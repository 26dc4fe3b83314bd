/*
 * Shared base for errand order detail bodies. On first visibility it reads the order from the
 * "data" argument, wires the call, navigate and platform buttons and the two action buttons, then
 * draws. What the actions do depends on orderStatus: 2 and 16 send pick-up as statusCode "1", 3
 * and 12 send delivered as "2" or call the customer, and 20 agrees to or refuses the customer's
 * cancellation. After a successful update it sends a local broadcast with the order id. Every body
 * showing that id, this one included, then fetches the detail again, redraws, and passes the
 * result to the host, which must be an OrderDetailActivity.
 */
package com.torbevo.blbs.fragments.base

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.support.v4.content.ContextCompat
import android.support.v4.content.LocalBroadcastManager
import android.view.View
import android.widget.TextView
import android.widget.Toast
import cn.kt.baselib.fragment.BaseFragment
import cn.kt.baselib.utils.defaultScheduler
import cn.kt.baselib.utils.gone
import cn.kt.baselib.utils.visible
import cn.map.amaplib.GPSNaviActivity
import com.amap.api.maps.model.LatLng
import com.google.gson.JsonObject
import com.lzy.okgo.OkGo
import com.lzy.okgo.model.Response
import com.tencent.mmkv.MMKV
import com.torbevo.blbs.R
import com.torbevo.blbs.application.BLApplication
import com.torbevo.blbs.base.http.JsonCallback
import com.torbevo.blbs.beans.BaseBean
import com.torbevo.blbs.beans.Order
import com.torbevo.blbs.constant.HttpConstant
import com.torbevo.blbs.dialogs.ConfirmDialog
import com.torbevo.blbs.net.Api
import com.torbevo.blbs.net.RespSubscriber
import com.torbevo.blbs.ui.OrderDetailActivity
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.support.v4.withArguments

/**
 * 跑腿订单详情（帮我买、帮我送、帮我取）的公共部分：参数 data/count 中的订单，
 * 状态允许的操作（取货/买到、送达、同意或拒绝客户取消），联系商家、客户和平台，导航
 */
abstract class OrderDetailBodyFragment : BaseFragment() {
    /**
     * The user id is read once and cached, so this instance does not see a later change of login.
     */
    protected val userId: String? by lazy { MMKV.defaultMMKV().decodeString("userId") }
    /**
     * This holds an empty Order until onFirstVisibleToUser reads the argument. After that, each
     * fetched detail replaces it completely.
     */
    protected var order = Order()

    /**
     * The cast runs on every use and throws ClassCastException if the host is any other activity.
     */
    private val detailActivity get() = activity as OrderDetailActivity

    private val broadcastReceiver by lazy {
        object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent?) {
                // Broadcasts for other order ids are ignored. The sender also receives its own
                // broadcast, and that is how it refreshes after its own update.
                if (intent?.getStringExtra("id") == order.id) getOrderDetail()
            }
        }
    }

    /** 取货（买到）的按钮文字 */
    protected abstract fun pickUpText(): String

    /** 订单本身的内容 */
    protected abstract fun showOrder(view: View)

    override fun onFirstVisibleToUser() {
        // Registered here and unregistered in onDestroy.
        LocalBroadcastManager.getInstance(requireContext())
            .registerReceiver(broadcastReceiver, IntentFilter("action_order_state_changed"))
        // Without a "data" argument the empty Order stays in place.
        if (arguments?.containsKey("data") == true) order = arguments?.getSerializable("data") as Order
        // The view must exist by now. view!! throws if this runs before the view is created.
        val view = view!!
        // A missing phone number is passed on as an empty string.
        view.findViewById<View>(R.id.tvCallStart).setOnClickListener { detailActivity.callMerchantPhone(order.startTelephoneNumber ?: "") }
        view.findViewById<View>(R.id.tvCallEnd).setOnClickListener { detailActivity.callMerchantPhone(order.endTelephoneNumber ?: "") }
        view.findViewById<View>(R.id.tvGuideStart).setOnClickListener { navigate(order.startLatitude, order.startLongitude) }
        view.findViewById<View>(R.id.tvGuideEnd).setOnClickListener { navigate(order.endLatitude, order.endLongitude) }
        view.findViewById<View>(R.id.tvPlatform).setOnClickListener { detailActivity.contactPlatform() }
        view.findViewById<View>(R.id.tvAction).setOnClickListener {
            // Statuses not listed here do nothing, and refreshUI hides this button for them.
            when (order.orderStatus) {
                2, 16 -> confirm("确认${pickUpText()}了吗？", "请查看货物的完整性以及订单上货物的描述是否一致") { updateOrder("1") }
                3, 12 -> confirm("确认货已送达吗？", "确认已将宝贝\n准确无误送达到用户手中吗？") { updateOrder("2") }
                // For status 20 this button agrees (type 1) and tvAction1 refuses (type 0).
                20 -> agreeOrDisagreeCancel(1)
            }
        }
        view.findViewById<View>(R.id.tvAction1).setOnClickListener {
            when (order.orderStatus) {
                // For statuses 3 and 12 the second button calls the customer at the end address's
                // number.
                3, 12 -> detailActivity.callMerchantPhone(order.endTelephoneNumber ?: "")
                20 -> agreeOrDisagreeCancel(0)
            }
        }
        refreshUI()
    }

    /**
     * Redraws everything from order and can be called again after every fetch, because both
     * buttons are hidden first and then shown by status. The bottom bar also needs the order's
     * helperId to equal the stored userId, so an order belonging to someone else shows no actions.
     */
    protected fun refreshUI() {
        val view = view!!
        view.findViewById<TextView>(R.id.tvOrderState).apply {
            text = order.stateStr()
            setTextColor(ContextCompat.getColor(requireContext(), order.getStateColor()))
        }
        showOrder(view)
        val action = view.findViewById<TextView>(R.id.tvAction)
        val action1 = view.findViewById<TextView>(R.id.tvAction1)
        // Statuses that match no branch below keep both buttons hidden.
        gone(action, action1)
        when (order.orderStatus) {
            2, 16 -> {
                action.visible()
                action.text = pickUpText()
            }
            3, 12 -> {
                visible(action, action1)
                action.text = "确认送达"
                action1.text = "联系客户"
            }
            20 -> {
                visible(action, action1)
                action.text = "同意"
                action1.text = "拒绝"
            }
        }
        // 进行中的订单才能联系和操作
        view.findViewById<View>(R.id.rlBottom).visibility =
            if (order.helperId == userId && order.orderStatus in listOf(2, 3, 12, 16, 20)) View.VISIBLE else View.GONE
    }

    private fun confirm(title: String, msg: String, action: () -> Unit) {
        // The action runs only when the dialog reports which == 1. Any other choice closes the
        // dialog without doing anything.
        ConfirmDialog().withArguments("title" to title, "msg" to msg).apply {
            setDialogListener { which, _ -> if (which == 1) action() }
        }.show(childFragmentManager, "cd")
    }

    private fun navigate(latitude: Double?, longitude: Double?) {
        // Navigation starts from the last known fix, which is 0,0 before the first one. A missing
        // target coordinate becomes 0.0.
        requireActivity().startActivity<GPSNaviActivity>(
            "start" to LatLng(BLApplication.lat, BLApplication.lng),
            "end" to LatLng(latitude ?: 0.0, longitude ?: 0.0),
            "type" to 1
        )
    }

    private fun updateOrder(statusCode: String) {
        showDialog(progressFlag = false)
        // Values go as strings, and a missing userId is sent as an empty string.
        Api.get().post(
            "helper/tOrderRecord/update", mapOf(
                "helperId" to (userId ?: ""),
                "orderRecordId" to order.id,
                "statusCode" to statusCode,
                "longitude" to BLApplication.lng.toString(),
                "latitude" to BLApplication.lat.toString()
            )
        ).defaultScheduler().subscribe(object : RespSubscriber<JsonObject>(this, null) {
            override fun showToast() = true
            override fun onSuccess(data: JsonObject?, message: String?) {
                // statusCode "1" uses the subclass's pick-up wording. Any other code reports
                // delivery.
                Toast.makeText(requireActivity(), if (statusCode == "1") "${pickUpText()}成功" else "送达成功", Toast.LENGTH_SHORT).show()
                // The fragment does not redraw here. The broadcast makes this fragment, and any
                // other one showing the same id, fetch the detail again.
                sendStateChangeBroadcast()
            }
        })
    }

    private fun getOrderDetail() {
        Api.get().post(
            "helper/tOrderRecord/getOrderDetail", mapOf(
                "helperId" to (userId ?: ""),
                "orderRecordId" to order.id,
                "outTradeNo" to order.outTradeNo.toString()
            )
        ).defaultScheduler().subscribe(object : RespSubscriber<Order>(this, null) {
            override fun showToast() = true
            override fun onSuccess(data: Order?, message: String?) {
                // A null detail leaves the current order as it is and skips the redraw.
                order = data ?: return
                refreshUI()
                // The host receives the new order too, so it can update its own status display.
                detailActivity.refreshState(order)
            }
        })
    }

    private fun agreeOrDisagreeCancel(type: Int) {
        OkGo.post<BaseBean>(HttpConstant.AGREE_OR_DISAGREE_CANCEL_ORDER)
            .tag(this)
            .params("helperId", userId)
            .params("orderRecordId", order.id)
            .params("type", type)
            .execute(object : JsonCallback<BaseBean>() {
                override fun onSuccess(response: Response<BaseBean>) {
                    if (response.body().isSuccess) {
                        Toast.makeText(requireActivity(), if (1 == type) "已同意" else "已拒绝", Toast.LENGTH_SHORT).show()
                        // On success the whole detail screen closes with RESULT_OK instead of
                        // redrawing.
                        activity?.setResult(Activity.RESULT_OK)
                        activity?.finish()
                    }
                }
            })
    }

    private fun sendStateChangeBroadcast() {
        LocalBroadcastManager.getInstance(requireContext())
            .sendBroadcast(Intent("action_order_state_changed").putExtra("id", order.id))
    }

    override fun onDestroy() {
        context?.let { LocalBroadcastManager.getInstance(it).unregisterReceiver(broadcastReceiver) }
        // Cancels OkGo requests tagged with this fragment, here the cancel-agreement call.
        OkGo.getInstance().cancelTag(this)
        super.onDestroy()
    }
}
