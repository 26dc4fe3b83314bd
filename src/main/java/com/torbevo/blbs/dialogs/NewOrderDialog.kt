/*
 * Shows a full-width lock-screen popup announcing a newly pushed order, fills its fields by order
 * type and reads the title aloud through text-to-speech. The buttons either close it or fetch the
 * order's details before opening the detail screen; a separate method posts an accept request for
 * the order. Every exit goes through finish, which resets the application's showOrder flag and
 * passes the order to nextOrder.
 */
package com.torbevo.blbs.dialogs

import android.annotation.SuppressLint
import android.os.Build
import android.os.Bundle
import android.view.Gravity
import android.view.WindowManager
import android.widget.Toast
import cn.kt.baselib.activity.DialogActivity
import cn.kt.baselib.utils.defaultScheduler
import cn.kt.baselib.utils.format
import cn.kt.baselib.utils.gone
import cn.kt.baselib.utils.invisible
import cn.kt.baselib.utils.screenWidth
import cn.kt.baselib.utils.visible
import com.torbevo.blbs.R
import com.torbevo.blbs.application.BLApplication
import com.torbevo.blbs.beans.Order
import com.torbevo.blbs.net.Api
import com.torbevo.blbs.net.RespSubscriber
import com.torbevo.blbs.ui.OrderDetailActivity
import com.torbevo.blbs.utils.tts.TTSController
import com.google.gson.JsonObject
import com.tencent.mmkv.MMKV
import kotlinx.android.synthetic.main.fragment_new_order.*
import org.jetbrains.anko.backgroundResource
import org.jetbrains.anko.startActivityForResult
import org.jetbrains.anko.wrapContent

class NewOrderDialog : DialogActivity() {
    /**
     * Without a "data" extra this falls back to a default Order, so order.id and the other fields
     * sent to the server come from that default.
     */
    private val order by lazy {
        if (intent.hasExtra("data")) intent.getSerializableExtra("data") as Order else Order()
    }
    private val userId by lazy { MMKV.defaultMMKV().decodeString("userId") }
    private val type by lazy { intent.getIntExtra("type", 0) }

    /**
     * Passed unchanged as the "count" extra when the detail screen is opened.
     */
    private var leftSecond = 30

    private val ttsController by lazy { TTSController.getInstance(this) }

    @SuppressLint("SetTextI18n")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fragment_new_order)
        BLApplication.showOrder = true
        // From O_MR1 the window methods setShowWhenLocked and setTurnScreenOn are used; older
        // releases use the equivalent window flags, plus dismissing the keyguard.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            window.run {
                addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
                setShowWhenLocked(true)
                setTurnScreenOn(true)
            }
        } else {
            window.run {
                addFlags(
                    WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED or
                            WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON or
                            WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON or
                            WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                )
            }
        }
        window.setGravity(Gravity.CENTER)
        // The dialog takes 80% of the screen width, for example 864 px on a 1080 px screen, with
        // height fitted to its content.
        window.setLayout((screenWidth(this) * 0.8).toInt(), wrapContent)
        // Together with the empty onBackPressed, this leaves the buttons as the only way to close
        // the dialog.
        setFinishOnTouchOutside(false)

        tv_close.setOnClickListener { finish() }
        tvLeft.setOnClickListener { goDetail() }
        tvRight.setOnClickListener { takeOrder() }

        ttsController.init()
        setUI()
    }

    /**
     * Resets the shared views to visible first, then lets each order type hide or relabel them. An
     * orderType outside 0–4 keeps these defaults and leaves the tag labels as set in the layout.
     */
    private fun setUI() {
        tvStartAddressTag.backgroundResource = R.drawable.shape_33_circle
        flEndTag.visible()
        tvEndUserInfo.visible()
        tvUserInfo.visible()
        val str = "您有新的“" + order.orderTypeStr() + "”订单"
        tv_title.text = str
        ttsController.playText(str)
        when (order.orderType) {
            0 -> {
                //帮手单
                tvStartAddressTag.backgroundResource = R.drawable.shape_accent_circle
                tvStartAddressTag.text = "帮"

                // Invisible rather than gone keeps the tag's space in the row while hiding it.
                flEndTag.invisible()
                tvEndUserInfo.gone()

                tvAddress.text = order.endAddressStr()
                tvUserInfo.text = order.endUserInfo()

                tvEndAddress.text = order.helperTypeStr()
            }
            1 -> {
                tvStartAddressTag.text = "发"
                tvEndAddressTag.text = "收"
                tvAddress.text = order.startAddressStr()
                tvUserInfo.text = order.startUserInfo()
                tvEndAddress.text = order.endAddressStr()
                tvEndUserInfo.text = order.endUserInfo()
            }
            2, 4 -> {
                tvStartAddressTag.text = "买"
                tvEndAddressTag.text = "收"
                tvUserInfo.gone()
                tvEndAddress.text = order.endAddressStr()
                tvEndUserInfo.text = order.endUserInfo()
                // buyWay 0 shows the item name, 1 shows the start address, and any other value
                // shows fixed text.
                tvAddress.text = when (order.buyWay) {
                    0 -> order.name
                    1 -> order.startAddressStr()
                    else -> "帮手就近购买"
                }
                // A null award is treated as 0.0, so the reward line appears only for a positive
                // amount, such as 5.0.
                if ((order.merchantAwardAmount ?: 0.0) > 0.0) {
                    rewardMoney.text = "商家奖励：¥" + order.merchantAwardAmount.format()
                    rewardMoney.visible()
                }
            }
            3 -> {
                tvStartAddressTag.text = "取"
                tvEndAddressTag.text = "收"

                tvAddress.text = order.startAddressStr()
                tvUserInfo.text = order.startUserInfo()

                tvEndAddress.text = order.endAddressStr()
                tvEndUserInfo.text = order.endUserInfo()
            }
        }
        tvRight.gone()
    }

    /**
     * Sends statusCode "0" for this helper and order. On success it goes straight to goDetail,
     * which loads the order again before navigating.
     */
    private fun takeOrder() {
        showDialog(canCancel = false)
        Api.get()
            .post(
                "helper/tOrderRecord/update", mapOf(
                    "helperId" to userId,
                    "orderRecordId" to order.id,
                    "statusCode" to "0"
                )
            )
            .defaultScheduler()
            .subscribe(object : RespSubscriber<JsonObject>(this, null) {
                override fun showToast(): Boolean = true

                override fun onSuccess(resp: JsonObject?, msg: String?) {
                    Toast.makeText(this@NewOrderDialog, "接单成功", Toast.LENGTH_SHORT).show()
                    goDetail()
                }

                override fun onError(code: Int, msg: String) {
                    super.onError(code, msg)
                    // Errors whose message contains this fragment close the dialog; other errors
                    // only show their toast and leave it open.
                    if (msg.contains("订单已被其")) finish()
                }
            })
    }

    /**
     * Opens the detail screen with the server's copy of the order, not the copy from the intent.
     * The dialog closes only after that screen is started, so a null response leaves it open.
     */
    fun goDetail() {
        //获取订单详情
        showDialog(canCancel = false)
        Api.get()
            .post(
                "helper/tOrderRecord/getOrderDetail",
                mapOf(
                    "helperId" to userId,
                    "orderRecordId" to order.id,
                    "outTradeNo" to order.outTradeNo.toString()
                )
            )
            .defaultScheduler()
            .subscribe(object : RespSubscriber<Order>(this, null) {
                override fun showToast(): Boolean = true

                override fun onSuccess(resp: Order?, msg: String?) {
                    resp?.let {
                        startActivityForResult<OrderDetailActivity>(
                            0, "data" to it, "count" to leftSecond
                        )
                        finish()
                    }
                }

                override fun onError(code: Int, msg: String) {
                    super.onError(code, msg)
                    if (msg.contains("订单已被其")) finish()
                }
            })
    }

    /**
     * Overridden so that every way of closing the dialog (close button, detail navigation and the
     * error paths) clears BLApplication.showOrder and calls nextOrder before the activity ends.
     */
    override fun finish() {
        BLApplication.showOrder = false
        (application as BLApplication).nextOrder(order)
        super.finish()
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    // Back press is ignored so the dialog can only be closed through its buttons
    override fun onBackPressed() {
    }
}
