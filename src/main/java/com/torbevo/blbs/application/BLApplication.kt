/*
 * Sets up the app's shared libraries once at startup, keeps a list of live activities, queues
 * new-order notices so one order dialog opens at a time, and passes location fixes on to
 * listeners. The companion object holds flags and the latest coordinates for the whole process,
 * and other screens read and write them directly. The location client is built on the first
 * startLocation call. A fix with errorCode 0 updates lat and lng before any listener is called, so
 * listeners can read the fresh values. nextOrder works as a toggle on the order id, and the
 * showOrder flag allows only one dialog launch while it is true.
 */
package com.torbevo.blbs.application

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.os.Bundle
import cn.jpush.android.api.JPushInterface
import cn.kt.baselib.BaseLib
import com.facebook.drawee.backends.pipeline.Fresco
import com.amap.api.location.AMapLocationClient
import com.amap.api.location.AMapLocationClientOption
import com.amap.api.location.AMapLocationListener
import com.lzy.okgo.OkGo
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.tencent.mmkv.MMKV
import com.torbevo.blbs.constant.AppCons
import com.torbevo.blbs.beans.Order
import com.torbevo.blbs.dialogs.NewOrderDialog
import java.util.LinkedList

class BLApplication : Application() {

    // 当前存活的页面
    val mActivities = ArrayList<Activity>()

    // 待显示的新订单，一次只显示一个
    private val newOrders = LinkedList<Order>()

    // 定位：每次定位记下位置，再分发给监听者和上传位置的服务
    private val locationListeners = ArrayList<AMapLocationListener>()
    /**
     * The client is built lazily, so nothing is created until startLocation first touches it. It
     * is built with the application context, so it outlives any activity.
     */
    private val locationClient by lazy {
        AMapLocationClient(this).apply {
            setLocationListener { location ->
                if (location.errorCode == 0) {
                    lat = location.latitude
                    lng = location.longitude
                }
                // Registered listeners are called in the order they were added, and uploadListener
                // is called after all of them.
                locationListeners.forEach { it.onLocationChanged(location) }
                uploadListener?.onLocationChanged(location)
            }
        }
    }

    override fun onCreate() {
        super.onCreate()
        // This is set before anything else, because appContext is lateinit and reading it before
        // this line throws UninitializedPropertyAccessException.
        appContext = this
        BaseLib.context = this
        Fresco.initialize(this)
        MMKV.initialize(this)
        OkGo.getInstance().init(this)
        // wechatApi stays null until this line runs, so WeChat authorisation can only start after
        // onCreate.
        wechatApi = WXAPIFactory.createWXAPI(this, AppCons.Wechat.APP_ID, true).apply { registerApp(AppCons.Wechat.APP_ID) }
        registerActivityLifecycleCallbacks(object : ActivityLifecycleCallbacks {
            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
                // Activities are added on creation and removed on destruction, so the list holds
                // every created but not yet destroyed activity, in creation order.
                mActivities.add(activity)
            }

            override fun onActivityDestroyed(activity: Activity) {
                mActivities.remove(activity)
            }

            override fun onActivityStarted(activity: Activity) {}
            override fun onActivityResumed(activity: Activity) {}
            override fun onActivityPaused(activity: Activity) {}
            override fun onActivityStopped(activity: Activity) {}
            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
        })
    }

    /**
     * 新订单：还没排队的订单加入队列；已显示过的（弹窗关闭时传回）移出队列。
     * 没有弹窗显示时，显示队列中的下一个
     */
    fun nextOrder(order: Order) {
        // removeAll returns true when an order with the same id was already queued. In that case
        // the order is only removed; otherwise it is appended. Example: with queue [A],
        // nextOrder(B) gives [A, B]; a later nextOrder(A) gives [B], and B opens only if showOrder
        // is false at that call.
        if (!newOrders.removeAll { it.id == order.id }) newOrders.add(order)
        if (!showOrder && newOrders.isNotEmpty()) {
            showOrder = true
            // The order at the head of the queue is shown but stays queued until its id comes
            // back. FLAG_ACTIVITY_NEW_TASK is needed because this starts an activity from the
            // Application context, not from an Activity.
            startActivity(Intent(this, NewOrderDialog::class.java)
                .putExtra("data", newOrders.first)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        }
    }

    fun addLocationListener(listener: AMapLocationListener) {
        // A second registration of the same listener is ignored, so each listener gets one
        // callback per fix.
        if (!locationListeners.contains(listener)) locationListeners.add(listener)
    }

    fun removeLocationListener(listener: AMapLocationListener) {
        locationListeners.remove(listener)
    }

    fun startLocation() {
        // The interval is in milliseconds, so 10000 asks for a fix every 10 seconds. The option is
        // applied again on every call, before starting.
        locationClient.setLocationOption(AMapLocationClientOption().apply { interval = 10000 })
        locationClient.startLocation()
    }

    // 删除推送别名，不再收到此账号的推送
    fun deleteAliasApi() {
        JPushInterface.deleteAlias(this, 0)
    }

    companion object {
        lateinit var appContext: Context

        // 本次进程是否已走完启动页
        var isAlreadyLaunch = false

        // 启动页是否正在显示
        var loginWelcomeShow = false

        // 图片防盗链 referer，启动页从 user/tAppSet/cqapi 取得
        var atc: String? = null
        var atc_last: String = ""

        // 登录失效提示是否已弹出，只弹一次
        var isShowShouldLogin = false

        // 是否上班中（接单中）
        var isWork = false

        // 是否已通过审核，1 通过
        var isHandle = 0

        // 是否正在显示新订单弹窗
        var showOrder = false

        // 最近一次定位
        var lat = 0.0
        /**
         * These are 0.0 until the first good fix. Order updates and navigation send them as they
         * are.
         */
        var lng = 0.0

        // 微信 SDK 的接口，绑定微信时拉起微信授权
        var wechatApi: IWXAPI? = null

        // 上传位置的服务，收到定位时通知它
        var uploadListener: AMapLocationListener? = null
    }
}
