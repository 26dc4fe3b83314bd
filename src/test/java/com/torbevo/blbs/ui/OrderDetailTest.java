/*
 * Robolectric tests that drive the order detail screen against the server from AppRun.server().
 * Each test first assigns an order with server.take and logs in by phone. It then reaches the
 * detail either through the first row of the in-progress list (detailOfFirstRow) or through an
 * intent built by hand, and waits until the fragment tagged "content" has a view. The fragment's
 * class is asserted, which shows which body the order's type chose. Actions are then tapped, and
 * both the screen's texts and server.orderStatus are checked, so a passing test proves the change
 * reached the server and not only the screen.
 */
package com.torbevo.blbs.ui;

import static com.torbevo.blbs.AppRun.text;
import static com.torbevo.blbs.AppRun.row;
import static com.torbevo.blbs.AppRun.start;
import static com.torbevo.blbs.AppRun.startedAfter;
import static com.torbevo.blbs.AppRun.tap;
import static com.torbevo.blbs.AppRun.tapInDialog;
import static com.torbevo.blbs.AppRun.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.torbevo.blbs.AppRun;
import com.torbevo.blbs.R;
import com.torbevo.blbs.fragments.OrderFindHelperDetailFragment;
import com.torbevo.blbs.fragments.OrderHelpBuyDetailFragment;
import com.torbevo.blbs.fragments.OrderHelpTakeOrDeliveryDetailFragment;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

/** The order detail, opened from the in-progress list: its body by order type and its actions. */
@RunWith(RobolectricTestRunner.class)
public class OrderDetailTest {
    @Rule
    public final AppRun.EndScreens screens = new AppRun.EndScreens();
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        // Runs before every test, so each test seeds its own orders on this server with take
        // before logging in.
        server = AppRun.server();
    }

    /** Logs in, opens the in-progress tab and the detail of its first row. */
    private FragmentActivity detailOfFirstRow(String phone) throws Exception {
        Activity main = AppRun.logIn(phone);
        tap(main, R.id.fl_ing);
        // The list counts as loaded only when its first row exists and holds no mEmptyTextView, so
        // a placeholder row shown while loading or on an empty list is never clicked.
        waitUntil("the orders", () -> main.findViewById(R.id.mRecyclerView) != null
                && row(main.findViewById(R.id.mRecyclerView), 0) != null
                && row(main.findViewById(R.id.mRecyclerView), 0).findViewById(R.id.mEmptyTextView) == null);
        // startedAfter returns the intent the row's click launched; Robolectric records started
        // activities instead of creating them, so start must build the detail from it.
        Intent detail = startedAfter(() -> row(main.findViewById(R.id.mRecyclerView), 0).performClick());
        FragmentActivity activity = (FragmentActivity) start(detail);
        // Both checks are needed: the fragment is findable by tag before its view is created, and
        // every later lookup reads views inside that fragment.
        waitUntil("the body", () -> activity.getSupportFragmentManager().findFragmentByTag("content") != null
                && activity.getSupportFragmentManager().findFragmentByTag("content").getView() != null);
        return activity;
    }

    @Test
    public void cancelThenDelete() throws Exception {
        server.take("2", "2");
        FragmentActivity detail = detailOfFirstRow("13800000002");
        // The order passed to take("2", "2") gives the take-or-deliver body; the other tests get
        // the buy and find-helper bodies from other orders.
        assertTrue(detail.getSupportFragmentManager().findFragmentByTag("content") instanceof OrderHelpTakeOrDeliveryDetailFragment);
        assertEquals("待取货", text(detail, R.id.tvOrderState));
        assertEquals("取消订单", text(detail, R.id.tv_right));

        // The cancel button opens a separate reason screen; its intent is kept so its result can
        // be sent back to the detail below.
        Intent cancelIntent = startedAfter(() -> tap(detail, R.id.tv_right));
        Activity cancel = start(cancelIntent);
        ((RadioGroup) cancel.findViewById(R.id.rg_reason)).check(2);
        tap(cancel, R.id.tv_submit);
        // The reason screen finishes only once the submit has been answered, so the server's
        // status is read after that and not while the call is in flight.
        waitUntil("the cancel", () -> cancel.isFinishing());
        assertEquals(6, server.orderStatus("2"));
        // Robolectric does not pass a finished screen's result back, so RESULT_OK is delivered by
        // hand; the wait below shows the detail reacting to it with the cancelled state and the
        // delete action.
        shadowOf(detail).receiveResult(cancelIntent, Activity.RESULT_OK, null);
        waitUntil("the cancelled state", () -> "已取消".equals(text(detail, R.id.tvOrderState)) && "删除订单".equals(text(detail, R.id.tv_right)));

        tap(detail, R.id.tv_right);
        // The second action goes through a confirm dialog tagged "cd"; its tv_right is the
        // confirming button, and only after it does the detail finish and toast.
        tapInDialog(detail, "cd", R.id.tv_right);
        waitUntil("the delete", detail::isFinishing);
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void helpBuyShowsTheGoodsAndBuys() throws Exception {
        server.take("2", "3");
        FragmentActivity detail = detailOfFirstRow("13800000002");
        assertTrue(detail.getSupportFragmentManager().findFragmentByTag("content") instanceof OrderHelpBuyDetailFragment);
        RecyclerView goods = detail.findViewById(R.id.rvGoods);
        // The buy body lists the order's goods: two rows, the first named as asserted.
        assertEquals(2, goods.getAdapter().getItemCount());
        assertEquals("牛奶", ((TextView) row(goods, 0).findViewById(R.id.tvName)).getText().toString());

        assertEquals("买到货", text(detail, R.id.tvAction));
        tap(detail, R.id.tvAction);
        // Confirming the bought dialog moves the order on; the screen's state and the server's
        // status are both checked, since either could change without the other.
        tapInDialog(detail, "cd", R.id.tv_right);
        waitUntil("the bought state", () -> "待送达".equals(text(detail, R.id.tvOrderState)));
        assertEquals(3, server.orderStatus("3"));
    }

    @Test
    public void refuseADispatchedFindHelperOrder() throws Exception {
        server.take("1", "1");
        Activity main = AppRun.logIn("13800000001");
        // the dispatched order is not in progress yet: its detail comes from the order itself
        Intent intent = new Intent(AppRun.context(), OrderDetailActivity.class)
                .putExtra("tz_data", "{\"helperId\":\"1\",\"orderRecordId\":\"7\",\"outTradeNo\":\"BL20261217007\"}");
        FragmentActivity detail = (FragmentActivity) start(intent);
        waitUntil("the body", () -> detail.getSupportFragmentManager().findFragmentByTag("content") != null
                && detail.getSupportFragmentManager().findFragmentByTag("content").getView() != null);
        assertTrue(detail.getSupportFragmentManager().findFragmentByTag("content") instanceof OrderFindHelperDetailFragment);
        assertEquals("拒单", text(detail, R.id.tvAction1));
        tap(detail, R.id.tvAction1);
        tapInDialog(detail, "cd", R.id.tv_right);
        // After a confirmed refusal the detail closes itself; the status read next is the one the
        // refusal left on the server.
        waitUntil("the refusal", detail::isFinishing);
        assertEquals("拒单成功", ShadowToast.getTextOfLatestToast());
        assertEquals(1, server.orderStatus("7"));
    }

    /** The helper refuses the customer's cancel and leaves before the answer: it comes to no screen. */
    @Test
    public void leavingBeforeARefusedCancelIsAnswered() throws Exception {
        server.take("1", "4");
        // The status right after take is kept as the baseline the refusal should return the order
        // to.
        int taken = server.orderStatus("4");
        server.askToCancel("4");
        Activity main = AppRun.logIn("13800000001");
        tap(main, R.id.fl_ing);
        waitUntil("the order", () -> main.findViewById(R.id.mRecyclerView) != null && row(main.findViewById(R.id.mRecyclerView), 0) != null
                && row(main.findViewById(R.id.mRecyclerView), 0).findViewById(R.id.mEmptyTextView) == null);
        Intent intent = startedAfter(() -> row(main.findViewById(R.id.mRecyclerView), 0).performClick());
        // Built through a controller rather than start so the test can pause, stop and destroy the
        // screen itself while a reply is still pending.
        org.robolectric.android.controller.ActivityController<OrderDetailActivity> controller =
                AppRun.build(OrderDetailActivity.class, intent).setup();
        FragmentActivity detail = controller.get();
        waitUntil("the body", () -> detail.getSupportFragmentManager().findFragmentByTag("content") instanceof OrderFindHelperDetailFragment
                && detail.getSupportFragmentManager().findFragmentByTag("content").getView() != null);
        tap(detail, R.id.tvAction1);
        // the refusal reaches the server; its answer waits for the main thread, which is not let run
        long end = System.currentTimeMillis() + 10_000;
        while (server.orderStatus("4") != taken && System.currentTimeMillis() < end) Thread.sleep(20);
        // The screen is destroyed with the refusal's reply still queued on the main thread, which
        // is what the test is about.
        controller.pause().stop().destroy();
        // Gives the queued reply time to run against the destroyed screen; the status must still
        // be the taken one afterwards.
        AppRun.pause(1500);
        assertEquals(taken, server.orderStatus("4"));
    }

    @Test
    public void contactThePlatform() throws Exception {
        server.take("2", "2");
        FragmentActivity detail = detailOfFirstRow("13800000002");
        tap(detail, R.id.tvPlatform);
        // The platform button shows the number in a "cd" dialog first; the dialog and its view are
        // waited for before reading tv_content.
        waitUntil("the platform's phone", () -> AppRun.dialog(detail, "cd") != null && AppRun.dialog(detail, "cd").getView() != null);
        assertEquals("4008001234", ((TextView) AppRun.dialog(detail, "cd").getView().findViewById(R.id.tv_content)).getText().toString());
        tapInDialog(detail, "cd", R.id.tv_right);
        // Confirming the dialog starts a dial intent whose data is the shown number with the tel:
        // scheme.
        assertEquals("tel:4008001234", AppRun.nextStarted().getDataString());
    }
}
