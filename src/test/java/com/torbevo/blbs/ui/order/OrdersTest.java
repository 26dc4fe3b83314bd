/*
 * Tests the orders tab, where a helper starts or stops work and takes orders from a waiting list
 * built around the device's location. setUp switches location on and logs in.
 * startWorkAndWaitForTheList then starts work and moves the device near the orders on the server.
 * Most tests begin from that loaded list before taking a row or checking the server.
 */
package com.torbevo.blbs.ui.order;

import static com.torbevo.blbs.AppRun.context;
import static com.torbevo.blbs.AppRun.startedAfter;
import static com.torbevo.blbs.AppRun.tap;
import static com.torbevo.blbs.AppRun.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.torbevo.blbs.AppRun;
import com.torbevo.blbs.R;
import com.torbevo.blbs.application.BLApplication;
import com.torbevo.blbs.ui.OrderDetailActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

/** The orders tab: work state, the waiting list near the helper, taking an order. */
@RunWith(RobolectricTestRunner.class)
public class OrdersTest {
    @Rule
    public final AppRun.EndScreens screens = new AppRun.EndScreens();
    private StandInServer server;
    private Activity main;

    @Before
    public void setUp() throws Exception {
        server = AppRun.server();
        // Location is switched on before login, so it is already on when the home screen opens.
        AppRun.locationOn();
        main = AppRun.logIn("13800000001");
    }


    private RecyclerView waitingList() {
        return main.findViewById(R.id.rv_waitOrder);
    }

    /**
     * Waits for the start button, starts work, and waits for both the stop button and the app-wide
     * work flag. It then moves the device and waits for four rows.
     */
    private void startWorkAndWaitForTheList() throws InterruptedException {
        waitUntil("the work state", () -> main.findViewById(R.id.tv_startReceive).getVisibility() == View.VISIBLE);
        tap(main, R.id.tv_startReceive);
        waitUntil("work to start", () -> main.findViewById(R.id.tv_stopReceive).getVisibility() == View.VISIBLE && BLApplication.Companion.isWork());
        // the list asked for without a position yet comes back empty first
        AppRun.pause(1000);
        // The device is moved only after that first empty answer, and the list then has to fill.
        AppRun.arriveNearTheOrders();
        // the four waiting orders within 5 km; the one in another city is left out
        waitUntil("the waiting orders", () -> waitingList().getAdapter().getItemCount() == 4);
    }

    /**
     * The two kinds of row carry different take buttons, so the help button is tried first and the
     * business button is used when it is absent.
     */
    private View rowButton(int position) {
        View row = AppRun.row(waitingList(), position);
        View take = row.findViewById(R.id.tv_orderWaitReceiveHelpSubmit);
        return take != null ? take : row.findViewById(R.id.tv_orderWaitReceiveBusinessSubmit);
    }

    @Test
    public void startWorkThenTakeTheNearestOrder() throws Exception {
        startWorkAndWaitForTheList();

        // Row 0 is the nearest order, order 1, whose server status is then checked.
        rowButton(0).performClick();
        waitUntil("the taken toast", () -> "接单成功".equals(ShadowToast.getTextOfLatestToast()));
        waitUntil("the list without it", () -> waitingList().getAdapter().getItemCount() == 3);
        assertEquals(2, server.orderStatus("1"));
    }

    @Test
    public void stopWorkClearsTheWaitingList() throws Exception {
        startWorkAndWaitForTheList();
        tap(main, R.id.tv_stopReceive);
        waitUntil("the list to clear", () -> waitingList().getAdapter().getItemCount() == 0);
        assertTrue(!BLApplication.Companion.isWork());
    }

    @Test
    public void anOrderAnotherHelperTookIsRefused() throws Exception {
        startWorkAndWaitForTheList();
        // Helper 2 takes order 1 on the server after the list has loaded, so row 0 still offers
        // it.
        server.take("2", "1");
        rowButton(0).performClick();
        // String.valueOf turns a missing toast into "null", so contains is never called on null.
        waitUntil("the refusal", () -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains("订单已被其"));
    }

    /** Off work, a pull on the waiting list reloads nothing and its spinner stops. */
    @Test
    public void aPullOffWorkEnds() throws Exception {
        com.scwang.smartrefresh.layout.SmartRefreshLayout pull = main.findViewById(R.id.srl_waitOrder);
        // Waits for the off-work state before pulling.
        waitUntil("the work state", () -> main.findViewById(R.id.tv_startReceive).getVisibility() == View.VISIBLE);
        pull.autoRefresh();
        waitUntil("the spinner to stop", () -> !pull.isRefreshing());
    }

    /** The waiting list's own location stops with its screen. */
    @Test
    public void theWaitingListsLocationEndsWithTheHomeScreen() throws Exception {
        android.location.LocationManager locations = (android.location.LocationManager) context().getSystemService(android.content.Context.LOCATION_SERVICE);
        // Counts the listeners already registered, so only the new home screen's listener is
        // measured.
        int before = shadowOf(locations).getLocationUpdateListeners().size();
        org.robolectric.android.controller.ActivityController<com.torbevo.blbs.ui.MainActivity> home =
                AppRun.build(com.torbevo.blbs.ui.MainActivity.class, null).setup();
        waitUntil("the waiting list's location", () -> shadowOf(locations).getLocationUpdateListeners().size() > before);
        // Running the lifecycle down to destroy must bring the count back to where it started.
        home.pause().stop().destroy();
        assertEquals(before, shadowOf(locations).getLocationUpdateListeners().size());
    }

    @Test
    public void aRowOpensTheOrderDetail() throws Exception {
        startWorkAndWaitForTheList();
        // Clicking the row itself, not its take button, starts the order detail.
        Intent detail = startedAfter(() -> AppRun.row(waitingList(), 0).performClick());
        assertEquals(OrderDetailActivity.class.getName(), detail.getComponent().getClassName());
    }
}
