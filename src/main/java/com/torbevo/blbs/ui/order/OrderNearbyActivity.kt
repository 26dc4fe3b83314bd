/*
 * Shows a map centred on the device's current position, with markers for nearby orders waiting to
 * be taken. After setup, init asks for the fine-location permission and registers this screen as a
 * listener with the application's shared locator. Each location fix moves the camera and posts the
 * position to the waiting-order endpoint. A successful reply replaces the order markers and
 * updates one pin that carries the order count, plus a circle whose radius comes from the reply's
 * km.
 */
package com.torbevo.blbs.ui.order

import android.Manifest
import android.graphics.Color
import android.view.View
import android.widget.TextView
import android.widget.Toast
import cn.kt.baselib.BaseLib
import cn.kt.baselib.utils.SpanBuilder
import cn.kt.baselib.utils.defaultScheduler
import com.amap.api.location.AMapLocation
import com.amap.api.location.AMapLocationListener
import com.amap.api.maps.AMap
import com.amap.api.maps.CameraUpdateFactory
import com.amap.api.maps.MapView
import com.amap.api.maps.model.BitmapDescriptorFactory
import com.amap.api.maps.model.CameraPosition
import com.amap.api.maps.model.Circle
import com.amap.api.maps.model.CircleOptions
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.Marker
import com.amap.api.maps.model.MarkerOptions
import com.torbevo.blbs.R
import com.torbevo.blbs.application.BLApplication
import com.torbevo.blbs.base.BaseBackActivity
import com.torbevo.blbs.base.http.JsonCallback
import com.torbevo.blbs.beans.order.OrderWaitReceiveBean
import com.torbevo.blbs.constant.HttpConstant
import com.lzy.okgo.OkGo
import com.lzy.okgo.model.Response
import com.tbruyelle.rxpermissions2.RxPermissions
import com.tencent.mmkv.MMKV
import java.util.ArrayList

class OrderNearbyActivity : BaseBackActivity(), AMapLocationListener {
    private var pinMarker: Marker? = null
    private var circle: Circle? = null
    /**
     * Resolved lazily on first use, so it is only touched after the layout is set; init relies on
     * that by calling the MapView's onCreate before the first access.
     */
    private val aMap by lazy { findViewById<MapView>(R.id.mapView).map }
    /**
     * Read once from the default MMKV store under the key "userId" and sent as helperId; it is
     * null if nothing was stored.
     */
    private val userId by lazy { MMKV.defaultMMKV().decodeString("userId") }
    /**
     * Holds the order markers drawn for the latest reply so the next reply can remove them from
     * the map.
     */
    private val helperMarkers = ArrayList<Marker>()
    /**
     * Circle radius in kilometres, overwritten by each successful reply; 5 gives a 5000 m circle
     * if no reply has arrived before the pin is first drawn.
     */
    private var km = 5
    override fun initLayout(): Int {
        return R.layout.order_nearby_activity
    }

    override fun initTitle() = "我附近的订单"
    override fun initView() {
    }

    override fun init() {
        // The MapView must receive onCreate with the saved bundle before its map is configured,
        // otherwise the map may not render.
        findViewById<MapView>(R.id.mapView).onCreate(mBundle)
        aMap.uiSettings.isZoomControlsEnabled = false
        aMap.uiSettings.isRotateGesturesEnabled = false
        aMap.uiSettings.isTiltGesturesEnabled = false
        aMap.uiSettings.setZoomInByScreenCenter(true)
        aMap.uiSettings.isGestureScaleByMapCenter = true
        // Zoom level 15 is applied once here; later location fixes only pan the camera, so the
        // user's zoom is kept.
        aMap.moveCamera(CameraUpdateFactory.zoomTo(15f))
        aMap.setOnCameraChangeListener(object : AMap.OnCameraChangeListener {
            override fun onCameraChangeFinish(position: CameraPosition?) {
                if (position != null) {
                    position.target
                }
            }

            override fun onCameraChange(position: CameraPosition?) {
                if (position != null) {
                    position.target
                }
            }
        })
        // Location is requested only after the map is set up, so the first fix always finds a
        // ready map to move.
        requestLoc()
    }

    private fun requestLoc() {
        RxPermissions(this)
            .request(Manifest.permission.ACCESS_FINE_LOCATION)
            .defaultScheduler()
            .subscribe { hasPermission ->
                if (hasPermission) {
                    // Location starts only when the app context is a BLApplication; otherwise the
                    // permission is granted but no fix will arrive.
                    val blApplication = BaseLib.context?.applicationContext
                    if (blApplication is BLApplication) {
                        blApplication.addLocationListener(this)
                        blApplication.startLocation()
                    }
                } else {
                    Toast.makeText(
                        this,
                        "没有开启定位权限",
                        Toast.LENGTH_SHORT
                    ).show()
                }
            }
    }

    override fun onResume() {
        super.onResume()
        findViewById<MapView>(R.id.mapView).onResume()
    }

    override fun onPause() {
        super.onPause()
        findViewById<MapView>(R.id.mapView).onPause()
    }

    override fun onDestroy() {
        // The MapView is released before the activity's own teardown. The location stays on for
        // the home screen and the location service; only this screen stops listening.
        findViewById<MapView>(R.id.mapView).onDestroy()
        (BaseLib.context?.applicationContext as? BLApplication)?.removeLocationListener(this)
        super.onDestroy()
    }

    override fun onLocationChanged(location: AMapLocation?) {
        // An errorCode of 0 marks a usable fix; a null location or any other code shows a short
        // toast and leaves the map as it was.
        if (null != location && location.errorCode == 0) {
            val target = LatLng(location.latitude, location.longitude)
            aMap.moveCamera(CameraUpdateFactory.newLatLng(target))
            // Every fix triggers a new request, so the markers and pin follow the user as they
            // move.
            getWaitOrderApi(target)
        } else
            Toast.makeText(
                this,
                "定位失败",
                Toast.LENGTH_SHORT
            ).show()
    }

    private fun getWaitOrderApi(latLng: LatLng) {
        // Requests the first page of 10 waiting orders around the given point for this helper.
        OkGo.post<OrderWaitReceiveBean>(HttpConstant.ORDER_WAIT).params("helperId", userId)
            .params("latitude", latLng.latitude)
            .params("longitude", latLng.longitude)
            .params("size", 10)
            .params("current", 1)
            .execute(object : JsonCallback<OrderWaitReceiveBean>() {
                override fun onSuccess(response: Response<OrderWaitReceiveBean>?) {
                    // Only a successful body changes km or the markers; on a failed reply the
                    // previous markers and pin stay on screen.
                    if (response!!.body().isSuccess) {
                        km = response.body().data.km
                        // Old order markers are removed before the new list is drawn, an empty one
                        // too.
                        helperMarkers.forEach {
                            it.remove()
                        }
                        if (response.body().data.orderList.size != 0) {
                            response.body().data.orderList?.forEach {
                                drawHelperMarker(it)
                            }
                            // The pin is drawn after the order markers and raised with setToTop,
                            // so it stays above them.
                            drawPin(latLng, response.body().data.orderList.size)
                        } else {
                            drawPin(latLng, response.body().data.orderList.size)
                        }
                    }
                }
            })
    }

    private fun drawHelperMarker(helper: OrderWaitReceiveBean.DataBean.OrderListBean) {
        val markerOption = MarkerOptions()
        markerOption.icon(BitmapDescriptorFactory.fromResource(R.mipmap.rider_icon))
        // Each order is placed at its end coordinates, not at the helper's position.
        markerOption.position(LatLng(helper.endLatitude, helper.endLongitude))
        val marker = aMap.addMarker(markerOption)
        helperMarkers.add(marker)
    }

    /**
     * The -1 and -10000.0 defaults mean that no count or distance was given; the calls here pass
     * only a count, so the plain text is used.
     */
    private fun drawPin(latLng: LatLng, count: Int = -1, distance: Double = -10000.0) {
        // The pin and circle are created only once. The circle's radius is fixed from km at that
        // moment, and later calls only move them and swap the icon.
        if (pinMarker == null) {
            val markerOption = MarkerOptions()
            val view: View =
                layoutInflater.inflate(R.layout.view_map_here_pin, null)
            val tvLocation = view.findViewById(R.id.tv_location) as TextView
            tvLocation.text = if (distance != -10000.0) {
                (distance / 250).toInt().let {
                    val s = "附近有${if (count >= 0) count else 0}个订单"
                    SpanBuilder(s).color(
                        BaseLib.context!!,
                        s.length - 4 - it.toString().length,
                        s.length - 2,
                        R.color.colorAccent
                    ).build()
                }
            } else {
                "附近有${if (count >= 0) count else 0}个订单"
            }
            markerOption.icon(BitmapDescriptorFactory.fromView(view))
            markerOption.position(latLng)
            pinMarker = aMap.addMarker(markerOption)
            circle = aMap.addCircle(
                CircleOptions().center(latLng).radius(km * 1000.0)
                    .fillColor(Color.argb(30, 255, 29, 61))
                    .strokeColor(Color.argb(99, 255, 29, 61))
                    .strokeWidth(5f)
            )
        } else {
            pinMarker?.position = latLng
            circle?.center = latLng
            if (count != -1) {
                val view: View =
                    layoutInflater.inflate(R.layout.view_map_here_pin, null)
                val tvLocation = view.findViewById(R.id.tv_location) as TextView
                tvLocation.text = if (distance != -10000.0) {
                    // Unlike the first-draw branch, this value is floored at 1, so a distance
                    // under 250 still yields 1.
                    val count1 = (distance / 250).toInt().let { if (it > 0) it else 1 }
                    val s = "附近有${if (count >= 0) count else 0}个订单"
                    SpanBuilder(s).color(
                        BaseLib.context!!,
                        s.length - 4 - count1.toString().length,
                        s.length - 2,
                        R.color.colorAccent
                    ).build()
                } else {
                    "附近有${if (count >= 0) count else 0}个订单"
                }
                // A new view is inflated and rendered for the icon because a marker built from a
                // view keeps only the bitmap, not a live TextView.
                pinMarker?.setIcon(BitmapDescriptorFactory.fromView(view))
            }
        }
        // These are applied on every call, after the marker is either created or updated.
        pinMarker?.isClickable = false
        pinMarker?.setToTop()
    }
}
