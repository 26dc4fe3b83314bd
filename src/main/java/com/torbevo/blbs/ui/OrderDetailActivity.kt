/*
 * Shows one order's details. The order arrives either serialized in the "data" extra or as a JSON
 * string in "tz_data", whose ids are used to fetch it from the server. Once an order is held,
 * setContentUI picks a detail fragment by orderType and refreshState sets the title bar's right
 * button by orderStatus; every successful fetch replaces the order and runs both again. The right
 * button reads the same status sets when clicked, either starting the cancel screen for a result
 * or confirming and posting a deletion. RESULT_OK from the cancel screen triggers a refetch, and a
 * successful delete finishes with RESULT_OK.
 */
package com.torbevo.blbs.ui

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.Toast
import cn.kt.baselib.activity.TitleActivity
import cn.kt.baselib.fragment.BaseFragment
import cn.kt.baselib.utils.callPhone
import cn.kt.baselib.utils.defaultScheduler
import cn.kt.baselib.utils.gone
import cn.kt.baselib.utils.hidePhone
import cn.kt.baselib.utils.invisible
import cn.kt.baselib.utils.optString
import cn.kt.baselib.utils.visible
import com.torbevo.blbs.R
import com.torbevo.blbs.beans.Order
import com.torbevo.blbs.dialogs.ConfirmDialog
import com.torbevo.blbs.fragments.OrderFindHelperDetailFragment
import com.torbevo.blbs.fragments.OrderHelpBuyDetailFragment
import com.torbevo.blbs.fragments.OrderHelpTakeOrDeliveryDetailFragment
import com.torbevo.blbs.net.Api
import com.torbevo.blbs.net.RespSubscriber
import com.google.gson.JsonObject
import com.google.gson.JsonPrimitive
import com.tencent.mmkv.MMKV
import org.jetbrains.anko.startActivityForResult
import org.jetbrains.anko.support.v4.withArguments
import org.json.JSONObject

class OrderDetailActivity : TitleActivity() {

    /**
     * Current order; starts as an empty Order until an extra or a fetch replaces it, and
     * refreshState also overwrites it.
     */
    var order = Order()

    /**
     * Helper id sent with fetch and delete requests; read from MMKV in onCreate, then replaced by
     * the payload's helperId when opened through "tz_data".
     */
    private var userId = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_order_detail)

        title = "订单详情"

        userId = MMKV.defaultMMKV().decodeString("userId")

        // Reads order.orderStatus at click time, so the action matches the label refreshState last
        // set: statuses 2, 10 and 11 open the cancel screen, 4, 14 and 5 to 8 ask for delete
        // confirmation, and any other status does nothing.
        tv_right.setOnClickListener {
            when (order.orderStatus) {
                2, 10, 11 -> {
                    cancelOrder()
                }

                4, 14, 5, 6, 7, 8 -> {
                    ConfirmDialog().apply {
                        withArguments("msg" to "您确定要删除该订单吗？")
                        // Only type 1 from the dialog posts the delete request.
                        setDialogListener { type, obj ->
                            if (type == 1) {
                                deleteOrder()
                            }
                        }
                    }.show(supportFragmentManager, "cd")
                }
            }
        }

        // "data" wins over "tz_data"; with neither extra no fragment is added and the right button
        // keeps its layout state.
        if (intent.hasExtra("data")) {
            order = intent.getSerializableExtra("data") as Order

            setContentUI()

            refreshState(order)
        } else if (intent.hasExtra("tz_data")) {
            // JSONObject.getString throws JSONException when any of the three keys is missing, so
            // the payload must carry all of them.
            val json = JSONObject(intent.getStringExtra("tz_data"))
            val helperId = json.getString("helperId")
            val orderRecordId = json.getString("orderRecordId")
            val outTradeNo = json.getString("outTradeNo")

            tzGetOrderDetail(helperId, orderRecordId, outTradeNo)
        }
    }

    fun setContentUI() {
        // Types 2 and 4 share the buy fragment, 0 alone uses the find-helper fragment, and 1, 3
        // and any other value, including negatives, fall to the take-or-delivery fragment.
        val fragment: BaseFragment = when (order.orderType) {
            0 -> {
                OrderFindHelperDetailFragment()
            }
            2 -> {
                OrderHelpBuyDetailFragment()
            }
            4 -> {
                OrderHelpBuyDetailFragment()
            }
            1, 3 -> {
                OrderHelpTakeOrDeliveryDetailFragment()
            }
            else -> OrderHelpTakeOrDeliveryDetailFragment()
        }

        // "count" is forwarded only when the launching intent carried it; otherwise the fragment
        // gets just the order.
        if (intent.hasExtra("count")) {
            val count = intent.getIntExtra("count", 0)
            fragment.withArguments(
                    "data" to order,
                    "count" to count
            )
        } else {
            fragment.withArguments(
                    "data" to order
            )
        }
        fragment.userVisibleHint = true

        // Replacing in flContainer swaps out any earlier detail fragment, so repeated calls after
        // refetches leave a single one. commitAllowingStateLoss lets this run from network
        // callbacks after state is saved, though the change may then be lost on restore.
        supportFragmentManager.beginTransaction().replace(R.id.flContainer, fragment, "content")
                .commitAllowingStateLoss()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only request code 1, used by cancelOrder, is handled; a confirmed cancel reloads the
        // order so fragment and button reflect the new status.
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                1 -> {
                    getOrderDetail()
                }
            }
        }
    }

    private fun getOrderDetail() {
        showDialog(canCancel = false)
        Api.get().post("helper/tOrderRecord/getOrderDetail", mapOf(
                "helperId" to userId,
                "orderRecordId" to order.id,
                "outTradeNo" to order.outTradeNo.toString()
        )).defaultScheduler().subscribe(object : RespSubscriber<Order>(this, null) {
            override fun onSuccess(data: Order?, desc: String?) {
                // A null body leaves the current order and screen untouched; otherwise the fetched
                // order replaces it and both fragment and button are rebuilt.
                data?.apply {
                    this@OrderDetailActivity.order = this
                    setContentUI()
                    refreshState(this@OrderDetailActivity.order)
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
     * The dialog shows the number masked by hidePhone, but confirming dials the unmasked number.
     */
    fun callMerchantPhone(phone: String) {
        ConfirmDialog().apply {
            withArguments(
                    "title" to "需要打电话给商家吗？",
                    "msg" to phone.hidePhone()
            )
            setDialogListener { type, obj ->
                if (type == 1) {
                    this@OrderDetailActivity.callPhone(phone)
                }
            }
        }.show(supportFragmentManager, "cd")
    }

    private fun tzGetOrderDetail(helperId: String, orderRecordId: String, outTradeNo: String) {
        showDialog(canCancel = false)
        // Overwriting userId makes later fetch and delete calls use the payload's helper id
        // instead of the stored one.
        userId = helperId

        Api.get().post("helper/tOrderRecord/getOrderDetail", mapOf(
                "helperId" to helperId,
                "orderRecordId" to orderRecordId,
                "outTradeNo" to outTradeNo
        )).defaultScheduler().subscribe(object : RespSubscriber<Order>(this, null) {
            override fun onSuccess(data: Order?, desc: String?) {
                data?.apply {
                    this@OrderDetailActivity.order = this
                    setContentUI()
                    refreshState(this@OrderDetailActivity.order)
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

    fun cancelOrder() {
        // Request code 1 matches the branch in onActivityResult; the cancel screen receives only
        // the order id.
        startActivityForResult<CancelOrderActivity>(1, "id" to order.id)
    }

    @SuppressLint("SetTextI18n")
    fun refreshState(order: Order) {

        // Stores the passed order so the click handler and later requests use the same state the
        // button shows.
        this.order = order

        // Example: status 10 with orderType 0 hides the button (gone) yet still sets the cancel
        // text, while status 3 makes it invisible, which keeps its space in the layout, unlike
        // gone.
        when (order.orderStatus) {
            4, 14 -> {
                tv_right.visible()
                tv_right.text = "删除订单"
            }
            5, 6, 7, 8 -> {
                tv_right.visible()
                tv_right.text = "删除订单"
            }
            2, 10, 11 -> {
                when (order.orderType) {
                    1 -> {
                        tv_right.visible()
                    }
                    2 -> {
                        tv_right.visible()
                    }
                    3 -> {
                        tv_right.visible()
                    }
                    else -> {
                        // other order types hide the cancel button
                        tv_right.gone()
                    }
                }
                tv_right.text = "取消订单"
            }
            else -> {
                tv_right.invisible()
            }
        }
    }

    fun contactPlatform() {
        showDialog(canCancel = false)
        Api.get().post("user/tAppSet/getAppSet")
                .defaultScheduler().subscribe(object : RespSubscriber<JsonObject>(this, null) {
                    override fun onSuccess(data: JsonObject?, desc: String?) {
                        // A null body or missing servicePhone leaves phone empty, and the dialog
                        // still opens with it.
                        val phone = data?.optString("servicePhone") ?: ""
                        val confirmDialog = ConfirmDialog().apply {
                            withArguments(
                                    "title" to "联系平台",
                                    "msg" to phone.hidePhone()
                            )

                            setDialogListener { type, obj ->
                                if (type == 1) {
                                    this@OrderDetailActivity.callPhone(phone)
                                }
                            }
                        }
                        confirmDialog.show(supportFragmentManager, "cd")
                    }

                    override fun showToast(): Boolean {
                        return true
                    }

                    override fun onError(code: Int, msg: String) {
                        super.onError(code, msg)
                    }
                })
    }

    fun deleteOrder() {
        showDialog(canCancel = false)

        // Identifies the order only by helperId and outTradeNo; a null outTradeNo is sent as an
        // empty string.
        Api.get().post("helper/tOrderRecord/deleteOrder", mapOf(
                "helperId" to userId,
                "outTradeNo" to (order.outTradeNo ?: "")
        )).defaultScheduler().subscribe(object : RespSubscriber<JsonPrimitive>(this, null) {
            override fun onSuccess(data: JsonPrimitive?, desc: String?) {
                Toast.makeText(this@OrderDetailActivity, "删除成功", Toast.LENGTH_SHORT).show()
                // RESULT_OK tells the caller the order was removed before this screen closes.
                setResult(Activity.RESULT_OK)
                finish()
            }

            override fun showToast(): Boolean {
                return true
            }

            override fun onError(code: Int, msg: String) {
                super.onError(code, msg)
            }
        })
    }
}
