/*
 * Runs a foreground service that keeps a WebSocket connection to the server keyed by the stored
 * "userId" and sends each successful AMap location fix over it as JSON. onCreate registers the
 * service with BLApplication and opens the socket through initWebSocket. It then starts a
 * 10-second interval that sends "Ping" and reconnects after more than three failed sends, while a
 * Handler heartbeat sends "heart" every 15 seconds and rebuilds the socket when it is missing or a
 * send fails. The live socket is kept in the companion object, and each WebSocketCallback carries
 * a UUID so only the newest callback's events are acted on. Incoming messages are either
 * acknowledged by pushId or dispatched by businessCode, and the notification with id 99 is
 * re-posted in place to show upload status.
 */
package com.torbevo.blbs.catus.service

import android.app.ActivityManager
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.PixelFormat
import android.location.LocationManager
import android.media.MediaPlayer
import android.net.Uri
import android.os.Binder
import android.os.Build
import android.os.Handler
import android.os.IBinder
import android.support.v4.app.NotificationCompat
import android.support.v4.content.LocalBroadcastManager
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.view.WindowManager
import android.view.WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
import android.view.WindowManager.LayoutParams.TYPE_PHONE
import android.widget.Toast

import com.amap.api.location.AMapLocation
import com.amap.api.location.AMapLocationListener
import com.torbevo.blbs.R
import com.torbevo.blbs.application.BLApplication
import com.torbevo.blbs.beans.Order
import com.torbevo.blbs.dialogs.LoginOverdueDialog
import com.torbevo.blbs.exts.clearLoginInfo
import com.torbevo.blbs.net.Api
import com.torbevo.blbs.ui.MainActivity
import com.google.gson.Gson
import com.tencent.bugly.crashreport.CrashReport
import com.tencent.mmkv.MMKV

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import java.net.Proxy
import java.text.SimpleDateFormat
import java.util.UUID
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger

import kotlin.concurrent.thread

import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener

import org.json.JSONObject

class UploadLocaltionService : Service(), AMapLocationListener {
    /**
     * Set only in onDestroy; the delayed player start and the ping interval read it so they stop
     * acting after teardown.
     */
    private var destroy = false
    /**
     * One client serves every socket this service opens, and initWebSocket also locks on it while
     * replacing the socket; no proxy is used and every timeout is 10 seconds.
     */
    private val webSocketClient: OkHttpClient = OkHttpClient.Builder()
        .connectTimeout(10, TimeUnit.SECONDS)
        .writeTimeout(10, TimeUnit.SECONDS)
        .readTimeout(10, TimeUnit.SECONDS)
        .callTimeout(10, TimeUnit.SECONDS)
        .retryOnConnectionFailure(true)
        .proxy(Proxy.NO_PROXY)
        .build()


    private var lifeDisposable: Disposable? = null;
    /**
     * Holds only the most recently created callback; each callback compares its own uuid with this
     * field, so events from replaced sockets are ignored, and clearing it in onDestroy silences
     * all of them.
     */
    private var webSocketCallback: WebSocketCallback? = null
    /**
     * Counts failed "Ping" sends; it is reset on open, on a "Pong" reply and at every reconnect,
     * and the ping interval reconnects once it exceeds 3, i.e. on the fourth failure.
     */
    private var sendFailErrCount = AtomicInteger()
    private val manager: NotificationManager by lazy {
        getSystemService(NOTIFICATION_SERVICE) as NotificationManager
    }
    /**
     * Time of the last successful "heart" send; it starts at 0, so the first heartbeat run always
     * sends.
     */
    private var sendTime: Long = 0
    private val HEART_BEAT_RATE = 15 * 1000L

    private val formatter = SimpleDateFormat("HH:mm:ss")
    private val gson = Gson()

    /**
     * Wraps socket and upload problems so they are reported to CrashReport under one exception
     * type.
     */
    class WebSocketException : Exception {
        constructor(e: Throwable) : super(e)
        constructor(msg: String) : super(msg)
    }

    private lateinit var notification: NotificationCompat.Builder
    private var mHandler: Handler? = Handler()
    /**
     * Re-posts itself every 15 seconds and sends "heart" only when at least HEART_BEAT_RATE has
     * passed since sendTime. With no socket, or when send returns false, it removes its pending
     * post and calls initWebSocket, which posts it again, so one copy stays queued; if
     * initWebSocket returns early for lack of a userId, the heartbeat is not rescheduled.
     */
    private var heartBeatRunnable: Runnable = object : Runnable {
        override fun run() {
            Log.i(TAG, sendTime.toString())
            if (System.currentTimeMillis() - sendTime >= HEART_BEAT_RATE) {
                if (webSocket == null) {
                    mHandler!!.removeCallbacks(this)
                    initWebSocket()
                    return
                }
                val send = webSocket!!.send("heart")
                Log.i(TAG, "$send------")
                if (!send) {
                    mHandler!!.removeCallbacks(this)
                    webSocket!!.cancel()
                    initWebSocket()
                    return
                }
                sendTime = System.currentTimeMillis()
            }
            mHandler!!.postDelayed(this, HEART_BEAT_RATE)
        }

    }

    /**
     * Each instance gets a fresh uuid, and every handler below first checks it against
     * webSocketCallback so a superseded connection cannot change state.
     */
    private inner class WebSocketCallback() : WebSocketListener() {
        val uuid = UUID.randomUUID().toString()
        override fun onOpen(webSocket: WebSocket, response: Response) {
            // A socket that opens after a newer callback replaced this one is cancelled at once
            // instead of being published.
            if (webSocketCallback?.uuid != uuid) {
                webSocket.cancel()
                return
            }
            // Publishing to the companion field is what routes uploads, pings, heartbeats and
            // sendMessage through this socket.
            UploadLocaltionService.webSocket = webSocket
            sendFailErrCount.set(0)

            Log.i(TAG, "onOpen: onopen")
        }

        /**
         * Failure only reports and logs; the socket field is left as is, so recovery depends on a
         * later heartbeat or ping send failing.
         */
        override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) {
            if (webSocketCallback?.uuid != uuid) {
                return
            }
            try {
                CrashReport.postCatchedException(WebSocketException(t))
            } catch (e: Exception) {
                e.printStackTrace()
            }
            Log.i(TAG, "onFailure: ${t.message}      ${t}")
        }

        override fun onMessage(webSocket: WebSocket, text: String) {
            if (webSocketCallback?.uuid != uuid) {
                return
            }
            Log.i(TAG, "onMessage: $text")
            // Compared case-insensitively; a "Pong" reply counts as proof of a live link and
            // clears the failure count.
            if (text.equals("Pong", true)) {
                sendFailErrCount.set(0)
                return
            }
            try {
                // handMsg throws on text that is not JSON; the exception is reported here instead
                // of escaping the listener.
                handMsg(text, uuid)
            } catch (e: Exception) {
                CrashReport.postCatchedException(WebSocketException(e))
            }
        }

        override fun onClosed(webSocket: WebSocket, code: Int, reason: String) {
            if (webSocketCallback?.uuid != uuid) {
                return
            }
            // 1000 is the normal-closure code that initWebSocket and onDestroy use themselves, so
            // only other codes are reported.
            if (code != 1000)
                CrashReport.postCatchedException(WebSocketException(Throwable("WebSocket 意外关闭")))
            Log.i(TAG, "onClosed: $reason        $code")
            // Clearing the field makes the next heartbeat run call initWebSocket.
            UploadLocaltionService.webSocket = null
        }
    }

    override fun onCreate() {
        super.onCreate()
        // The builder is kept so updateNotify and uploadLocation can change its text and re-post
        // it under the same id 99 given to startForeground.
        notification = newNotify(this)
        // All three branches make the same startForeground call with id 99.
        if (BLApplication.isWork) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                startForeground(
                    99,
                    notification.build()
                )
            } else {
                startForeground(99, notification.build())
            }
        } else {
            startForeground(99, notification.build())
        }
        // Cleared again at the end of onDestroy.
        BLApplication.uploadListener = this
        initWebSocket()

        // Any earlier subscription is disposed before lifeDisposable is replaced.
        if (lifeDisposable != null && lifeDisposable?.isDisposed != true) {
            lifeDisposable!!.dispose()
        }
        // First tick after 10 seconds, then every 10 seconds, handled on the main thread.
        lifeDisposable = Observable.interval(10, 10, TimeUnit.SECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe(object : Consumer<Long> {
                override fun accept(l: Long) {
                    val userId = MMKV.defaultMMKV().decodeString("userId", null)
                    // Without a stored userId no socket is opened, matching the early return in
                    // initWebSocket.
                    if (userId.isNullOrEmpty()) {
                        return
                    }
                    if (destroy) {
                        return
                    }
                    if (webSocket != null) {
                        // Only a false send is counted; with no socket nothing happens here and
                        // reconnection is left to the heartbeat. Example: four failed sends in a
                        // row over 40 seconds raise the count to 4, which is above 3, so the
                        // socket is cancelled, rebuilt and a status shown.
                        if (webSocket?.send("Ping") == false) {
                            if (sendFailErrCount.incrementAndGet() > 3) {
                                webSocket?.cancel()
                                initWebSocket()
                                updateNotify("", "重连中...")
                            }
                        }
                    }
                    Log.i(TAG, "initWebSocket: sendFailErrCount = ${sendFailErrCount.get()}")
                }

            })
        try {
            // Any exception from keepLife, for example from addView, is caught so onCreate still
            // completes.
            keepLife()
        } catch (e: Exception) {

        }
    }

    /**
     * Assigned only when keepLife reaches its interval, so onDestroy checks isInitialized before
     * disposing it.
     */
    private lateinit var playerDisposable: Disposable
    private var keepView: View? = null
    private var player: MediaPlayer? = null

    /**
     * Adds a 1×1 transparent, non-touchable, non-focusable overlay window and plays the raw "main"
     * resource on a muted loop; both stay until onDestroy removes the view and releases the
     * player. The overlay type is TYPE_APPLICATION_OVERLAY on O and later and TYPE_PHONE before.
     */
    private fun keepLife() {
        val view = View(this)
        view.setBackgroundColor(Color.TRANSPARENT)
        val params: WindowManager.LayoutParams = WindowManager.LayoutParams(
            WRAP_CONTENT,
            WRAP_CONTENT
        )
        params.gravity = Gravity.START or Gravity.TOP
        params.width = 1
        params.height = 1
        params.format = PixelFormat.TRANSPARENT
        params.flags =
            WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE or WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE or WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN
        params.type =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) TYPE_APPLICATION_OVERLAY else TYPE_PHONE
        val windowManager = (getSystemService(Context.WINDOW_SERVICE) as WindowManager)
        windowManager.addView(view, params)
        // Kept so onDestroy can remove the view from the window manager.
        keepView = view

        val soundUri = Uri.parse("android.resource://" + packageName + "/" + R.raw.main)
        val player = MediaPlayer.create(this, soundUri)
        this.player = player
        player.isLooping = true
        // Volume 0 on both channels, so playback is silent.
        player.setVolume(0f, 0f)
        // Playback starts after 3 seconds on a plain thread and is skipped if the service was
        // destroyed meanwhile.
        thread {
            try {
                Thread.sleep(3000)
            } catch (e: InterruptedException) {
                e.printStackTrace()
            }
            if (!destroy) player.start()
        }
        // From 4 seconds on it checks every second whether the player has stopped and, if so,
        // resets, reloads the same Uri and restarts it muted; errors are ignored so the next tick
        // tries again.
        playerDisposable = Observable.interval(
            4, 1,
            TimeUnit.SECONDS
        )
            .observeOn(Schedulers.newThread())
            .subscribe(object : Consumer<Long> {
                override fun accept(l: Long) {
                    if (player.isPlaying) {
                        return
                    }
                    try {
                        player.reset()
                        player.setDataSource(this@UploadLocaltionService, soundUri)
                        player.isLooping = true
                        player.setVolume(0f, 0f)
                        player.prepare()
                        player.start()
                    } catch (e: Exception) {

                    }
                }

            })
    }

    /**
     * Locked on the service and then on webSocketClient, so calls from the heartbeat and the ping
     * interval replace the socket one at a time.
     */
    @Synchronized
    private fun initWebSocket() {
        Log.i(TAG, "initWebSocket: 重置WebSocket")
        val userId = MMKV.defaultMMKV().decodeString("userId", null)
        if (userId.isNullOrEmpty()) {
            return
        }
        // The user is identified by the id query parameter, e.g. userId 42 gives a URL ending in
        // /rest/websocket?id=42 on Api.SOCKET_SERVER.
        val url = "ws://${Api.SOCKET_SERVER}/rest/websocket?id=$userId"
        val request: Request = Request.Builder().url(url).build()
        synchronized(webSocketClient) {
            sendFailErrCount.set(0)
            // The companion field still holds this cancelled socket until the new connection's
            // onOpen replaces it.
            webSocket?.cancel()
            webSocket?.close(1000, "restart")
            // The callback is replaced before connecting, so only this new connection's onOpen
            // passes the uuid check.
            webSocketCallback = WebSocketCallback()
            webSocketClient.newWebSocket(request, webSocketCallback!!)
            // Removing and then re-posting keeps a single heartbeat queued, first firing 15
            // seconds after the reconnect.
            mHandler!!.removeCallbacks(heartBeatRunnable)
            mHandler!!.postDelayed(heartBeatRunnable, HEART_BEAT_RATE)
        }
    }

    /**
     * With no user or when not working, it restores the default notification. When location
     * services are off or the fix has a non-zero errorCode, it shows locationDetail in the
     * notification and as a toast; otherwise it uploads the coordinates.
     */
    override fun onLocationChanged(location: AMapLocation) {
        val userId = MMKV.defaultMMKV().decodeString("userId")
        if (userId.isNullOrEmpty() || !BLApplication.isWork) {
            updateNotify(null, "")
        } else {
            // Checked before the error code, so with both GPS and network providers off the
            // failure path is taken whatever the fix says.
            if (!isLocServiceEnable(this)) {
                // Details containing "#csid" are shown in the notification only, not as a toast.
                if (!location.locationDetail.contains("#csid"))
                    Toast.makeText(this, location.locationDetail, Toast.LENGTH_SHORT).show()
                updateNotify(location.locationDetail, "定位失败")
                return
            }
            if (location.errorCode != 0) {
                if (!location.locationDetail.contains("#csid"))
                    Toast.makeText(this, location.locationDetail, Toast.LENGTH_SHORT).show()
                updateNotify(location.locationDetail, "定位失败")
                return
            }

            Log.e("-------------", "lat" + location.latitude + "------lng" + location.longitude)
            try {
                uploadLocation(location.latitude, location.longitude)
            } catch (e: Exception) {
                CrashReport.postCatchedException(WebSocketException(e))
            }

        }
    }

    /**
     * Each message gets a new 32-character lowercase hex pushId (a UUID without dashes),
     * businessCode 1 and reconnectNum 0; nothing is sent while no socket is open.
     */
    private fun uploadLocation(lat: Double, lng: Double) {
        val userId = MMKV.defaultMMKV().decodeString("userId")
        if (userId.isNullOrEmpty()) {
            return
        }
        // Exactly 0.0 on either axis is treated as no fix and skipped.
        if (lat == 0.0 || lng == 0.0) {
            return
        }
        val params: Map<String, Any?> = mapOf(
            "latitude" to lat,
            "longitude" to lng,
            "id" to userId,
            "businessCode" to 1,
            "pushId" to UUID.randomUUID().toString().replace("-", "").lowercase(),
            "reconnectNum" to 0
        )
        if (webSocket == null) {
            return
        }
        val jsonStr = JSONObject(params).toString()
        Log.i(TAG, "params: $jsonStr")
        // A false result is reported and shown; true only means OkHttp accepted the message for
        // sending.
        if (webSocket?.send(jsonStr) == false) {
            CrashReport.postCatchedException(WebSocketException("位置上报失败"))
            Log.i(TAG, "uploadLocation: 上报位置失败")
            updateNotify("", "上报位置失败")
        } else {
            // Success shows the current time as HH:mm:ss, e.g. 14:05:09.
            updateNotify(
                "上次更新时间:" + formatter.format(
                    System.currentTimeMillis()
                ), ""
            )
            Log.i(TAG, "uploadLocation: 上报位置成功")
        }
        // updateNotify has already posted the notification, so this repeats the same content under
        // id 99.
        manager.notify(99, notification.build())
    }

    /**
     * START_STICKY asks the system to recreate the service after it is killed; the intent is not
     * read.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int) =
        START_STICKY

    /**
     * Returns a plain Binder with no interface, so a bound client gets no methods.
     */
    override fun onBind(intent: Intent?): IBinder {
        return Binder()
    }

    /**
     * A message with a non-empty pushId is only acknowledged, with businessCode -200 and the same
     * pushId, and goes no further. Otherwise businessCode (default -1) selects the action, and
     * unknown codes do nothing.
     */
    private fun handMsg(msg: String, uuid: String) {
        if (msg.equals("Hello world", ignoreCase = true)) {
            return
        }
        // Throws JSONException for text that is not JSON; onMessage catches and reports it.
        val json = JSONObject(msg)
        val pushId = json.optString("pushId")
        if (pushId.isNotEmpty()) {
            val params: Map<String, Any?> = mapOf(
                "businessCode" to -200,
                "pushId" to pushId
            )
            webSocket?.send(JSONObject(params).toString())
            return
        }
        val application = application as BLApplication
        val businessCode = json.optInt("businessCode", -1)
        when (businessCode) {
            3 -> {
                val data = json.optString("data")
                // "data" holds the order as a JSON string, which Gson turns into an Order for
                // BLApplication.nextOrder.
                val order = gson.fromJson(data, Order::class.java)
                application.nextOrder(order)
            }
            7 -> {
                // The report includes both the receiving callback's uuid and the current one.
                CrashReport.postCatchedException(WebSocketException("$msg      $uuid  ${webSocketCallback?.uuid}"))
                //账号在其他设备登录，退出当前账号
                application.deleteAliasApi()
                clearLoginInfo(this)
                // stopSelf leads to onDestroy, which closes the socket and removes the overlay
                // view and player.
                stopSelf()
                // The flag is set before launching, so later code 7 messages skip the dialog while
                // it stays true.
                if (!BLApplication.isShowShouldLogin) {
                    BLApplication.isShowShouldLogin = true
                    val intent = Intent(this, LoginOverdueDialog::class.java)
                    intent.putExtra("msg", "当前登录账号在其他设备登录！如非本人操作，请尽快修改密码后重新登录！")
                    // NEW_TASK is needed to start an activity from a Service context.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    startActivity(intent)
                }
            }
            8 -> {
                //平台下线
                if (!application.mActivities.isEmpty())
                    for (activity in application.mActivities) {
                        if (activity is MainActivity)
                            activity.platformOffline()
                    }

            }
            9 -> {
                //订单状态改变
                val id = json.optJSONObject("data").optString("id")
                val intent = Intent("action_order_state_changed")
                intent.putExtra("id", id)
                LocalBroadcastManager.getInstance(this).sendBroadcast(intent)
            }
        }
    }

    /**
     * destroy is set first so the delayed player start and the ping skip, and the callback is
     * cleared so late socket events are ignored; then timers, overlay, player and socket are torn
     * down.
     */
    override fun onDestroy() {
        destroy = true
        mHandler!!.removeCallbacks(heartBeatRunnable)
        webSocketCallback = null
        keepView?.let { (getSystemService(Context.WINDOW_SERVICE) as WindowManager).removeView(it) }
        if (::playerDisposable.isInitialized && !playerDisposable.isDisposed)
            playerDisposable.dispose()
        player?.release()
        if (lifeDisposable != null && lifeDisposable?.isDisposed != true) {
            lifeDisposable!!.dispose()
        }
        lifeDisposable = null
        webSocket?.cancel()
        webSocket?.close(1000, "Destory")
        // Clearing the shared field turns sendMessage into a no-op.
        webSocket = null
        stopForeground(true)
        super.onDestroy()
        BLApplication.uploadListener = null
    }

    companion object {
        /**
         * Shared across instances so sendMessage works without a service reference; it is null
         * while no connection is open.
         */
        private var webSocket: WebSocket? = null
        var TAG: String = "LocaltionService"
            private set

        /**
         * On O and later startForegroundService is used, which requires the service to call
         * startForeground; onCreate does so on every path.
         */
        fun start(context: Context = BLApplication.appContext) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                context.startForegroundService(Intent(context, UploadLocaltionService::class.java))
            } else {
                context.startService(Intent(context, UploadLocaltionService::class.java))
            }
        }

        fun stop(context: Context = BLApplication.appContext) {
            context.stopService(Intent(context, UploadLocaltionService::class.java))
        }

        /**
         * Scans at most 30 running services for one whose class name matches this service.
         */
        private fun isRunning(context: Context): Boolean {
            val activityManager =
                context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
            for (info in activityManager.getRunningServices(30)) {
                if (info.service.className == UploadLocaltionService::class.java.canonicalName) {
                    return true
                }
            }
            return false
        }

        /**
         * Does nothing while no socket is open, and the send result is ignored.
         */
        fun sendMessage(msg: String) {
            webSocket?.send(msg)
        }

        /**
         * Builds the base notification; on O and later the "upload_location" channel is created
         * with high importance only when it does not exist yet, and the builder is bound to it.
         */
        internal fun newNotify(context: Context): NotificationCompat.Builder {

            val notification: NotificationCompat.Builder =
                NotificationCompat.Builder(context, "upload_location")
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setOnlyAlertOnce(true)
                    .setShowWhen(false)
                    .setSound(null)
                    .setContentTitle("百0帮手端")
                    .setContentText("运行中...")

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val manager =
                    context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                // 通道是否已存在
                if (manager.getNotificationChannel("upload_location") == null) {
                    manager.createNotificationChannel(
                        NotificationChannel(
                            "upload_location", "位置服务",
                            NotificationManager.IMPORTANCE_HIGH
                        )
                    )
                }
                notification.setChannelId("upload_location")
            }
            return notification
        }
    }

    /**
     * A null content restores the title and text from newNotify; otherwise content, subtext and a
     * location-service title are set. It always re-posts under id 99, so the foreground
     * notification is replaced rather than duplicated.
     */
    private fun updateNotify(content: String?, subTitle: String) {
        if (content != null) {
            notification.setContentText(content)
            notification.setSubText(subTitle)
            notification.setContentTitle("定位服务")
        } else {
            notification.setContentText("运行中...")
            notification.setSubText("")
            notification.setContentTitle("百0帮手端")
        }
        manager.notify(99, notification.build())
    }

    /**
     * Returns true when either the GPS or the network provider is enabled; no other provider is
     * checked.
     */
    fun isLocServiceEnable(context: Context): Boolean {
        val locationManager =
            context.getSystemService(LOCATION_SERVICE) as LocationManager
        // gps定位
        val isGpsProvider =
            locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
        // 网络定位
        val isNetWorkProvider =
            locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
        return isGpsProvider || isNetWorkProvider
    }
}
