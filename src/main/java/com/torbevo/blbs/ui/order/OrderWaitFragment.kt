/*
 * Shows the orders waiting to be taken near the helper, and lets the helper accept one or open its
 * details. A pull to refresh either fetches the list at once or first reloads the helper's
 * profile, which decides whether the list is loaded or cleared. A work status message on the event
 * bus starts the same profile check. Once location permission is granted, AMap reports a fix every
 * ten seconds into lat and lng, and the first usable fix loads the list. Accepting an order posts
 * a state change, reloads the list, and drops the accepted row if it still sits at the tapped
 * position.
 */
package com.torbevo.blbs.ui.order

import android.Manifest
import android.support.v7.widget.LinearLayoutManager
import android.text.TextUtils
import android.view.View
import android.widget.Toast

import cn.kt.baselib.net.RequestHelper
import cn.kt.baselib.utils.defaultScheduler

import com.amap.api.location.AMapLocation
import com.amap.api.location.AMapLocationClient
import com.amap.api.location.AMapLocationClientOption
import com.amap.api.location.AMapLocationListener
import com.torbevo.blbs.R
import com.torbevo.blbs.application.BLApplication
import com.torbevo.blbs.base.BaseAdapter
import com.torbevo.blbs.base.BaseFragment
import com.torbevo.blbs.base.http.JsonCallback
import com.torbevo.blbs.beans.BaseBean
import com.torbevo.blbs.beans.Order
import com.torbevo.blbs.beans.bus.ChangeWorkStatusBus
import com.torbevo.blbs.beans.mine.MinePersonalInfoBean
import com.torbevo.blbs.beans.order.OrderWaitReceiveBean
import com.torbevo.blbs.constant.HttpConstant
import com.torbevo.blbs.net.Api
import com.torbevo.blbs.net.RespSubscriber
import com.torbevo.blbs.ui.OrderDetailActivity
import com.torbevo.blbs.ui.order.adapter.OrderWaitReceiveAdapter
import com.torbevo.blbs.utils.ToastUtil
import com.lzy.okgo.OkGo
import com.lzy.okgo.model.Response
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import com.tbruyelle.rxpermissions2.RxPermissions
import com.tencent.mmkv.MMKV

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer

import kotlinx.android.synthetic.main.order_wait_fragment.*

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.support.v4.startActivityForResult

/**
 * Acts as the refresh and load-more listener that initView hands to srl_waitOrder, so pulls and
 * auto refreshes arrive in onRefresh and onLoadMore.
 */
class OrderWaitFragment : BaseFragment(),
    OnRefreshListener, OnLoadMoreListener, RequestHelper {

    /**
     * Set from the profile in personalInfoApi, where a value of 1 lets workState be read from the
     * same reply.
     */
    private var isHandle = 0

    /**
     * Only 1 is ever assigned, so getWaitOrderApi always takes the branch that replaces the whole
     * list.
     */
    private var pageIndex = 1
    //高德定位
    private var lat = BLApplication.lat
    /**
     * lat and lng start from the coordinates held by BLApplication and are overwritten by each
     * accepted location fix; getWaitOrderApi sends whatever they hold when it runs.
     */
    private var lng = BLApplication.lng
    /**
     * Created lazily with an empty list; the click handlers index its data by the tapped position.
     */
    private val waitOrderAdapter: OrderWaitReceiveAdapter by lazy {
        OrderWaitReceiveAdapter(context, arrayListOf())
    }
    /**
     * Read from MMKV once, on first use, and sent as helperId by every request here.
     */
    private val userId: String by lazy {
        MMKV.defaultMMKV().decodeString("userId")
    }
    /**
     * Lets only the first usable fix trigger a list load; later fixes just update lat and lng.
     */
    private var isFirstLocation = true
    /**
     * Built lazily with the fragment's context; init attaches the listener, and initLocationOption
     * applies the option and starts it.
     */
    private val mLocationClient: AMapLocationClient by lazy { AMapLocationClient(context) }
    private val mLocationListener: LocationListener by lazy { LocationListener() }
    private val mLocationOption: AMapLocationClientOption by lazy { AMapLocationClientOption() }

    private val mRxPermission: RxPermissions by lazy { RxPermissions(this) }

    /**
     * Starts at 1; 0 means working, which sets BLApplication.isWork and allows the list to load.
     */
    private var workState = 1
    private val mCompositeDisposable: CompositeDisposable by lazy { CompositeDisposable() }

    override fun initFragmentLayout() = R.layout.order_wait_fragment

    /**
     * Wires the row and child click handlers, then asks for coarse and fine location together; the
     * callback gets true only when both are granted, and only then does location start.
     */
    override fun init() {
        waitOrderAdapter.setOnChildClickListener(object : BaseAdapter.OnChildClickListener {
            override fun click(view: View, position: Int) {
                val bean: OrderWaitReceiveBean.DataBean.OrderListBean? =
                    waitOrderAdapter.data[position]
                Toast.makeText(requireActivity(), "$lat-----$lng", Toast.LENGTH_SHORT).show()
                // Status code 0 is the value updateOrderState treats as accepting the order.
                updateOrderState(bean!!.id, "0", position)
            }
        })
        waitOrderAdapter.setOnItemClickListener(object : BaseAdapter.OnItemClickListener {
            override fun click(position: Int) {
                val bean: OrderWaitReceiveBean.DataBean.OrderListBean? =
                    waitOrderAdapter.getItem(
                        position
                    )
                //获取订单详情
                bean!!.run {
                    getOrderDetail(id, outTradeNo)
                }
            }

        })

        mLocationClient.setLocationListener(mLocationListener)
        mRxPermission.request(
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION
        ).subscribe(Consumer { aBoolean ->
            if (aBoolean!!) {
                initLocationOption()
            } else ToastUtil.show("请开启GPS和定位权限后重试")
        })
    }

    override fun initView() {
        srl_waitOrder.setOnRefreshListener(this)
        srl_waitOrder.setOnLoadMoreListener(this)
        rv_waitOrder.layoutManager = LinearLayoutManager(context)
        rv_waitOrder.adapter = waitOrderAdapter
    }

    /**
     * When BLApplication.isHandle is 1 the list loads directly; any other value reloads the
     * profile first, and the profile decides whether the list loads.
     */
    override fun onRefresh(refreshLayout: RefreshLayout) {
       if (1 == BLApplication.isHandle){
            getWaitOrderApi()
       }else {
           personalInfoApi()
       }
    }

    /**
     * No further pages are fetched; both spinners are just closed after 500 ms.
     */
    override fun onLoadMore(refreshLayout: RefreshLayout) {
        if (null != srl_waitOrder) {
            srl_waitOrder.finishRefresh(500)
            srl_waitOrder.finishLoadMore(500)
        }
    }

    /**
     * Requests a high accuracy fix every 10000 ms, so onLocationChanged keeps running until
     * stopLocation in onDestroyView.
     */
    private fun initLocationOption() {
        //设置定位模式为Hight_Accuracy高精度模式，Battery_Saving为低功耗模式，Device_Sensors是仅设备模式
        mLocationOption.locationMode =
            AMapLocationClientOption.AMapLocationMode.Hight_Accuracy
        //设置定位间隔时间
        mLocationOption.interval = 10000
        //给定位客户端对象设置定位参数
        mLocationClient.setLocationOption(mLocationOption)
        //启动定位
        mLocationClient.startLocation()
    }

    /**
     * Each time the page becomes visible after its view exists, it jumps to the top of a non-empty
     * list and starts an automatic refresh, which lands in onRefresh.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (userVisibleHint) {
            if (null != srl_waitOrder) {
                if (waitOrderAdapter.data.size > 0) {
                    rv_waitOrder.scrollToPosition(0)
                }
                srl_waitOrder!!.autoRefresh()
            }
        }
    }

    private inner class LocationListener : AMapLocationListener {

        override fun onLocationChanged(location: AMapLocation?) {
            if (location != null) {
                // A fix with a nonzero error code, or one that arrives while BLApplication.isWork
                // is false, is dropped and does not move lat and lng.
                if (location.errorCode == 0 && BLApplication.isWork) {
                    lat = location.latitude
                    lng = location.longitude
                    if (isFirstLocation) {
                        //第一次定位
                        isFirstLocation = false
                        getWaitOrderApi()
                    }
                }
            }
        }
    }

    /**
     * Always asks for page 1 with 10 orders around the current lat and lng.
     */
    private fun getWaitOrderApi() {
        if (null != srl_waitOrder) {
            // These delayed finishes close the spinners after 30 seconds if no reply comes;
            // onSuccess closes them sooner.
            srl_waitOrder.finishRefresh(30000)
            srl_waitOrder.finishLoadMore(30000)
        }

        OkGo.post<OrderWaitReceiveBean>(HttpConstant.ORDER_WAIT)
            .params("helperId", userId)
            .params("latitude", lat)
            .params("longitude", lng)
            .params("size", 10)
            .params("current", 1)
            .execute(object : JsonCallback<OrderWaitReceiveBean>() {
                override fun onSuccess(response: Response<OrderWaitReceiveBean>) {
                    if (response.body().isSuccess) {
                        // An empty first page clears the adapter before setNewData also runs with
                        // the empty list.
                        if (1 == pageIndex &&
                            response.body().data.orderList.size == 0
                        ) {
                            waitOrderAdapter.clear()
                        }
                        if (1 == pageIndex) {

                            for (bean in response.body().data.orderList) {
                                // orderType 4 gets view type 1 and every other type gets 2, so an
                                // orderType of 3 maps to 2.
                                if (4 == bean.orderType) {
                                    bean.viewType = 1
                                } else bean.viewType = 2
                            }
                            waitOrderAdapter.setNewData(response.body().data.orderList)
                            if (null != rv_waitOrder) {
                                rv_waitOrder.adapter = waitOrderAdapter
                            }
                        }
                    }
                    // Runs whether or not the body reports success, so a failed reply still ends
                    // the spinners.
                    if (null != srl_waitOrder) {
                        srl_waitOrder.finishRefresh()
                        srl_waitOrder.finishLoadMore()
                    }
                }
            }
            )
    }

    //更新订单状态
    private fun updateOrderState(orderId: String, statusCode: String, position: Int) {
        // Posts the order's new status; only a successful reply for status 0 changes the list.
        OkGo.post<BaseBean>(HttpConstant.ORDER_UPDATE_STATE)
            .params("helperId", userId)
            .params("orderRecordId", orderId)
            .params("statusCode", statusCode)
            .execute(object : JsonCallback<BaseBean>() {
                override fun onSuccess(response: Response<BaseBean>) {
                    if (response.body()
                            .isSuccess && TextUtils.equals(statusCode, "0")
                    ) {
                        ToastUtil.show("接单成功")
                        // OkGo runs this reload asynchronously, so the check and removal below
                        // still act on the rows that are shown now.
                        getWaitOrderApi()
                        // Guards removeItem against a list that no longer holds the order there.
                        if (waitOrderAdapter.data.size <= position || waitOrderAdapter.data[position].id != orderId) {
                            return
                        }
                        // For example, a tap on row 2 removes that row only if index 2 still holds
                        // orderId; if the list now has two rows, or index 2 holds another order,
                        // nothing is removed.
                        waitOrderAdapter.removeItem(position)
                    }
                }
            })
    }

    /**
     * Fetches the full order through Api with RxJava, passing this fragment to RespSubscriber,
     * whose showToast returns true. A non-null Order opens OrderDetailActivity with request code 0
     * and the order under the key data.
     */
    private fun getOrderDetail(orderRecordId: String, outTradeNo: String) {
        Api.get().post(
            "helper/tOrderRecord/getOrderDetail", mapOf(
                "helperId" to userId,
                "orderRecordId" to orderRecordId,
                "outTradeNo" to outTradeNo
            )
        )
            .defaultScheduler()
            .subscribe(object : RespSubscriber<Order?>(this, null) {
                override fun showToast() = true

                override fun onSuccess(v: Order?, msg: String?) {
                    if (v != null)
                        startActivityForResult<OrderDetailActivity>(0, "data" to v)
                }

                override fun onError(code: Int, msg: String) {
                    super.onError(code, msg)
                }
            })
    }

    /**
     * Reloads the helper profile to decide what the list shows.
     */
    private fun personalInfoApi() {
        OkGo.post<MinePersonalInfoBean>(HttpConstant.MINE_PERSONAL_INFO)
            .params("helperId", userId)
            .execute(object : JsonCallback<MinePersonalInfoBean>() {
                override fun onSuccess(response: Response<MinePersonalInfoBean>) {
                    if (response.body().isSuccess) {
                        isHandle = response.body().data.isHandle.toInt()
                        // When isHandle is not 1, workState keeps its earlier value and the rows
                        // are neither loaded nor cleared.
                        if (1 == isHandle) {
                            workState = response.body().data.isWorking.toInt()
                            // isWork follows workState, so the location listener accepts fixes
                            // only while the helper is working.
                            BLApplication.isWork = workState == 0
                            if (workState == 0) {
                                getWaitOrderApi()
                            } else {
                                // When the helper is not working, the rows are cleared instead of
                                // loaded.
                                waitOrderAdapter.clear()
                            }
                        }
                        // a pull that reloads no list ends here
                        if (1 != isHandle || workState != 0) srl_waitOrder?.finishRefresh()
                    }
                }
            })
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onDestroyView() {
        if (!mCompositeDisposable.isDisposed) mCompositeDisposable.dispose()
        // init() starts it again with a new view
        mLocationClient.stopLocation()
        super.onDestroyView()
    }

    override fun errorToast(msg: String?) {
    }

    override fun isUseEventBus() = true

    override fun onRequestFinish() {
    }

    override fun onBindHelper(disposable: Disposable) {
    }

    /**
     * Delivered on the main thread; any work status change reloads the profile, which then loads
     * or clears the list.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun changeWorkStatusBus(bus: ChangeWorkStatusBus) {
        personalInfoApi()
    }

}
