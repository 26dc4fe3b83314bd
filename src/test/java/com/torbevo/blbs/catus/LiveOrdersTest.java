/*
 * Drives UploadLocaltionService end to end against the StandInServer returned by AppRun.server(),
 * with location switched on in setUp before any login. Logging in makes the home screen ask for
 * the service. The test builds the service with Robolectric from that recorded intent and waits
 * until the server reports a socket open under the key "1". Tests then toggle work on the home
 * screen, feed GPS fixes and have the server push messages. They check what the socket carries
 * back (uploads, acknowledgements, customer notices) and which screens, toasts or map markers
 * appear. The service field is destroyed after each test that built one.
 */
package com.torbevo.blbs.catus;

import static com.torbevo.blbs.AppRun.context;
import static com.torbevo.blbs.AppRun.nextStarted;
import static com.torbevo.blbs.AppRun.tap;
import static com.torbevo.blbs.AppRun.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.torbevo.blbs.AppRun;
import com.torbevo.blbs.R;
import com.torbevo.blbs.application.BLApplication;
import com.torbevo.blbs.beans.Order;
import com.torbevo.blbs.catus.service.UploadLocaltionService;
import com.torbevo.blbs.dialogs.LoginOverdueDialog;
import com.torbevo.blbs.dialogs.NewOrderDialog;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

/** The location service: its WebSocket, location uploads while at work, and the pushes it handles. */
@RunWith(RobolectricTestRunner.class)
public class LiveOrdersTest {
    @Rule
    public final AppRun.EndScreens screens = new AppRun.EndScreens();
    private StandInServer server;
    private Activity main;
    /**
     * Set only once a test builds the service; tearDown destroys it only when it is set.
     */
    private org.robolectric.android.controller.ServiceController<UploadLocaltionService> service;

    /** The service ends with the test, its sockets and timers with it. */
    @org.junit.After
    public void tearDown() {
        if (service != null) service.destroy();
    }

    @Before
    public void setUp() throws Exception {
        server = AppRun.server();
        AppRun.locationOn();
    }

    /** Logs in; the home screen starts the service, which Android then creates. */
    private void logInAndRunTheService() throws Exception {
        main = AppRun.logIn("13800000001");
        // Robolectric records a started service instead of creating it. The intent is checked to
        // name the location service and then used to build and create that service.
        Intent service = shadowOf(context()).getNextStartedService();
        assertEquals(UploadLocaltionService.class.getName(), service.getComponent().getClassName());
        this.service = Robolectric.buildService(UploadLocaltionService.class, service).create();
        waitUntil("the WebSocket", () -> server.socketOpen("1"));
    }


    private boolean uploaded() {
        // An upload is any socket message carrying businessCode 1. Other codes, such as 6 for the
        // customer notice below, do not count.
        return server.socketMessages().stream().anyMatch(m -> m.contains("\"businessCode\":1"));
    }

    @Test
    public void atWorkTheLocationGoesUpAndNearbyOrdersArePushed() throws Exception {
        logInAndRunTheService();
        // The start button becomes visible only once the home screen has its work state.
        waitUntil("the work state", () -> main.findViewById(R.id.tv_startReceive).getVisibility() == View.VISIBLE);
        tap(main, R.id.tv_startReceive);
        waitUntil("work to start", BLApplication.Companion::isWork);
        // Takes one started intent off the queue, whatever starting work launched, so the next one
        // read can be the pushed order.
        nextStarted();
        AppRun.arriveNearTheOrders();
        waitUntil("the upload", this::uploaded);
        // The application now holds the latitude of the fix that arriveNearTheOrders delivered.
        assertEquals(30.2741, BLApplication.Companion.getLat(), 1e-9);

        final Intent[] pushed = new Intent[1];
        // A one-slot array lets the lambda keep the intent it polled, because a lambda can only
        // capture effectively final locals.
        waitUntil("a new order", () -> (pushed[0] = nextStarted()) != null);
        assertEquals(NewOrderDialog.class.getName(), pushed[0].getComponent().getClassName());
        Order order = (Order) pushed[0].getSerializableExtra("data");
        Activity dialog = AppRun.start(pushed[0]);
        // The expected title wraps the pushed order's type text in the app's wording.
        String title = "您有新的“" + order.orderTypeStr() + "”订单";
        assertEquals(title, ((android.widget.TextView) dialog.findViewById(R.id.tv_title)).getText().toString());
        // and spoken, once the speech engine is ready
        org.robolectric.shadows.ShadowTextToSpeech engine = shadowOf(org.robolectric.shadows.ShadowTextToSpeech.getLastTextToSpeechInstance());
        // The init listener is fired by hand with SUCCESS. The assertion then shows the title was
        // spoken once the engine reported ready.
        engine.getOnInitListener().onInit(android.speech.tts.TextToSpeech.SUCCESS);
        assertEquals(title, engine.getLastSpokenText());
        // closing it shows the next order pushed
        tap(dialog, R.id.tv_close);
        Intent next = nextStarted();
        assertEquals(NewOrderDialog.class.getName(), next.getComponent().getClassName());
        // The next dialog must carry a different order id, so closing one dialog does not reshow
        // the same order.
        assertFalse(((Order) next.getSerializableExtra("data")).getId().equals(order.getId()));
    }

    @Test
    public void notAtWorkNothingGoesUp() throws Exception {
        logInAndRunTheService();
        AppRun.arriveNearTheOrders();
        AppRun.pause(1500);
        // Without a tap on start, a fix near the orders and 1.5 s of waiting bring no businessCode
        // 1 message.
        assertFalse(uploaded());
    }

    @Test
    public void withoutALoginThereIsNoSocket() throws Exception {
        // Built with no start intent and without any login, the service opens no socket within a
        // second.
        service = Robolectric.buildService(UploadLocaltionService.class).create();
        AppRun.pause(1000);
        assertFalse(server.socketOpen("1"));
    }

    /**
     * A service stopped while its socket is still opening leaves none open, its heartbeat reconnects
     * none, and its keep-alive view leaves the screen.
     */
    @Test
    public void aStoppedServiceLeavesNoSocketNorView() throws Exception {
        AppRun.logIn("13800000001");
        // Robolectric's window manager shadow lists the views added to windows, so comparing
        // counts before and after reveals any view that was left behind.
        org.robolectric.shadows.ShadowWindowManagerImpl windows = org.robolectric.shadow.api.Shadow.extract(context().getSystemService(android.content.Context.WINDOW_SERVICE));
        int before = windows.getViews().size();
        // The service is created and destroyed at once, before its socket has had time to open.
        Robolectric.buildService(UploadLocaltionService.class).create().destroy();
        assertEquals(before, windows.getViews().size());
        // Advancing the main looper by 16 s runs any timers queued on it. The pause then leaves
        // time for a connection to appear, and none must.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(16));
        AppRun.pause(1500);
        assertFalse(server.socketOpen("1"));
    }

    @Test
    public void aPushWithAPushIdIsAcknowledged() throws Exception {
        logInAndRunTheService();
        // The server records acknowledgements by pushId, and the wait passes once it has seen one
        // for p-1.
        server.push("1", "{\"pushId\":\"p-1\",\"businessCode\":3}");
        waitUntil("the ack", () -> server.acknowledged("p-1"));
    }

    @Test
    public void aLoginElsewhereEndsThisOne() throws Exception {
        logInAndRunTheService();
        // Drops one started intent so that the polling below begins with later starts.
        nextStarted();
        // the same account logs in on another phone
        new okhttp3.OkHttpClient().newCall(new okhttp3.Request.Builder().url("http://" + StandInServer.ADDRESS + "/helper/loginByPwd")
                .post(new okhttp3.FormBody.Builder().add("accountNumber", "13800000001").add("password", cn.kt.baselib.utils.StringsKt.md5("123456")).build())
                .build()).execute().close();
        final Intent[] overdue = new Intent[1];
        // Polls the started intents until one is the overdue dialog, skipping any other screen
        // started in the meantime.
        waitUntil("the notice", () -> (overdue[0] = nextStarted()) != null
                && overdue[0].getComponent().getClassName().equals(LoginOverdueDialog.class.getName()));
        assertTrue(overdue[0].getStringExtra("msg").contains("其他设备登录"));
    }

    private android.support.v7.widget.RecyclerView inProgress() {
        return main.findViewById(R.id.mRecyclerView);
    }

    private android.widget.TextView rowButton(String outTradeNo, int id) {
        // Scans every row for a matching order number. It returns the wanted view of that row, or
        // null when no row matches yet.
        for (int i = 0; i < inProgress().getAdapter().getItemCount(); i++) {
            // before the first answer the list's one row is its empty view
            android.widget.TextView number = AppRun.row(inProgress(), i).findViewById(R.id.tvOrderNum);
            if (number != null && outTradeNo.equals(number.getText().toString())) return AppRun.row(inProgress(), i).findViewById(id);
        }
        return null;
    }

    @Test
    public void anOrderChangedElsewhereRefreshesTheList() throws Exception {
        // The server state is set before login, so the in-progress tab finds the order on its
        // first load.
        server.take("1", "1");
        logInAndRunTheService();
        tap(main, R.id.fl_ing);
        waitUntil("the order", () -> inProgress() != null && rowButton("BL202612170001", R.id.tvSure) != null);
        AppRun.settle();
        assertEquals("取货", rowButton("BL202612170001", R.id.tvSure).getText().toString());
        // A cancellation request from the server side turns the main button from pickup to agree
        // without any tap, which shows the list was reloaded.
        server.askToCancel("1");
        waitUntil("the refreshed row", () -> "同意".equals(rowButton("BL202612170001", R.id.tvSure).getText().toString()));
    }

    @Test
    public void notifyTheCustomerOverTheSocket() throws Exception {
        server.take("1", "1");
        // With the order moved further along, the row's second button reads contact customer.
        server.update("1", "1", "1");
        logInAndRunTheService();
        tap(main, R.id.fl_ing);
        waitUntil("the order", () -> inProgress() != null && rowButton("BL202612170001", R.id.tvCancel) != null);
        AppRun.settle();
        assertEquals("联系客户", rowButton("BL202612170001", R.id.tvCancel).getText().toString());
        // Clicking it must send a businessCode 6 socket message naming order record "1" and show a
        // confirmation toast.
        rowButton("BL202612170001", R.id.tvCancel).performClick();
        waitUntil("the notice to the customer", () -> server.socketMessages().stream()
                .anyMatch(m -> m.contains("\"businessCode\":6") && m.contains("\"orderRecordId\":\"1\"")));
        assertEquals("已发送客户通知", ShadowToast.getTextOfLatestToast());
    }

    /** The phone's GPS finds the helper somewhere, 11 s after its last fix (a client asks every 10 s). */
    private static void fix(double latitude, double longitude) {
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(11_000));
        android.location.Location here = new android.location.Location(android.location.LocationManager.GPS_PROVIDER);
        here.setLatitude(latitude);
        here.setLongitude(longitude);
        here.setTime(System.currentTimeMillis());
        here.setElapsedRealtimeNanos(android.os.SystemClock.elapsedRealtimeNanos());
        // simulateLocation hands the fix to the listeners registered with the location manager.
        shadowOf((android.location.LocationManager) context().getSystemService(android.content.Context.LOCATION_SERVICE)).simulateLocation(here);
    }

    @Test
    public void nearbyOrdersOnTheMap() throws Exception {
        main = AppRun.logIn("13800000001");
        tap(main, R.id.rb_mine);
        // The nearby screen is built from the intent that tapping its row started, so its map
        // exists before any fix arrives.
        org.robolectric.android.controller.ActivityController<?> screen = AppRun.build(
                com.torbevo.blbs.ui.order.OrderNearbyActivity.class, AppRun.startedAfter(() -> tap(main, R.id.row_nearby))).setup();
        Activity nearby = (Activity) screen.get();
        AppRun.arriveNearTheOrders();
        com.amap.api.maps.AMap map = ((com.amap.api.maps.MapView) nearby.findViewById(R.id.mapView)).getMap();
        // one marker per waiting order nearby, then the helper's pin on top
        waitUntil("the markers", () -> map.getMapScreenMarkers().size() == 5);
        // The fifth marker, at index 4, is the helper's pin. Its icon view's text counts the four
        // orders.
        android.widget.TextView pin = (android.widget.TextView) map.getMapScreenMarkers().get(4).getIcon().getView();
        assertEquals("附近有4个订单", pin.getText().toString());
        assertEquals(30.2741, map.getCameraPosition().target.latitude, 1e-9);
        // The first circle drawn on the map has a radius of 5000 m.
        assertEquals(5000.0, map.getCircles().get(0).getRadius(), 0);

        // far from every order only the pin is left
        fix(31.2304, 121.4737);
        waitUntil("the markers to go", () -> map.getMapScreenMarkers().size() == 1);
        // a closed map, emptied, hears no more fixes
        screen.pause().stop().destroy();
        fix(30.2741, 120.1551);
        AppRun.pause(1000);
        assertEquals(0, map.getMapScreenMarkers().size());
    }

    @Test
    public void aPlatformOfflinePushStopsWork() throws Exception {
        logInAndRunTheService();
        waitUntil("the work state", () -> main.findViewById(R.id.tv_startReceive).getVisibility() == View.VISIBLE);
        tap(main, R.id.tv_startReceive);
        waitUntil("work to start", () -> main.findViewById(R.id.tv_stopReceive).getVisibility() == View.VISIBLE && BLApplication.Companion.isWork());
        // The server pushes a platform offline message to the socket under the key "1".
        server.takeOffline("1");
        waitUntil("the notice", () -> "您已被平台下线，暂时无法接单".equals(ShadowToast.getTextOfLatestToast()));
        waitUntil("the orders tab to show 开始接单", () -> main.findViewById(R.id.tv_startReceive).getVisibility() == View.VISIBLE);
        AppRun.pause(500); // the waiting list re-reads the work state
        assertFalse(BLApplication.Companion.isWork());
    }
}
