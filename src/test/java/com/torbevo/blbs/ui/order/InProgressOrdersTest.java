/*
 * Tests the in-progress orders tab of a logged-in helper against a local HTTP server that the
 * tests set up and then inspect. Each test arranges orders on the server with take, offer or
 * askToCancel, then logs in by phone through openInProgress. That method also stores the home
 * activity in main, which list() and button() use to find rows. The test then clicks a row button
 * and checks both the toast and the server's order state. Rows are found by position, so tests
 * with two orders first work out which position holds order 1 from its order number.
 */
package com.torbevo.blbs.ui.order;

import static com.torbevo.blbs.AppRun.context;
import static com.torbevo.blbs.AppRun.nextStarted;
import static com.torbevo.blbs.AppRun.row;
import static com.torbevo.blbs.AppRun.startedAfter;
import static com.torbevo.blbs.AppRun.tap;
import static com.torbevo.blbs.AppRun.tapInDialog;
import static com.torbevo.blbs.AppRun.type;
import static com.torbevo.blbs.AppRun.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.tencent.mmkv.MMKV;
import com.torbevo.blbs.AppRun;
import com.torbevo.blbs.R;
import com.torbevo.blbs.dialogs.LoginOverdueDialog;
import com.torbevo.blbs.ui.login.LoginActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import cn.map.amaplib.GPSNaviActivity;
import standin.StandInServer;

/** The in-progress tab: the helper's orders and each row button. */
@RunWith(RobolectricTestRunner.class)
public class InProgressOrdersTest {
    @Rule
    public final AppRun.EndScreens screens = new AppRun.EndScreens();
    private StandInServer server;
    private FragmentActivity main;

    @Before
    public void setUp() throws Exception {
        // A fresh server handle for each test; the test then changes only the orders it needs
        // before logging in.
        server = AppRun.server();
    }

    /**
     * Logs in, taps the in-progress tab and blocks until the list holds the expected number of
     * rows. main is set here and must be set before list() or button() is called.
     */
    private RecyclerView openInProgress(String phone, int rows) throws Exception {
        main = (FragmentActivity) AppRun.logIn(phone);
        tap(main, R.id.fl_ing);
        // with no orders the list shows its empty view as its one row
        waitUntil(rows + " rows", () -> list() != null && row(list(), 0) != null
                && (row(list(), 0).findViewById(R.id.mEmptyTextView) == null ? list().getAdapter().getItemCount() == rows : rows == 0));
        AppRun.settle();
        return list();
    }

    private RecyclerView list() {
        return main.findViewById(R.id.mRecyclerView);
    }

    /**
     * Looks up a view by id in the row at position. The list is found again on each call, so a row
     * rebound after a refresh is seen.
     */
    private TextView button(int position, int id) {
        return row(list(), position).findViewById(id);
    }

    /**
     * Matches only the text of the most recent toast, and it must match exactly.
     */
    private void waitForToast(String text) throws InterruptedException {
        waitUntil("the toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void pickUpThenDeliver() throws Exception {
        // Helper 1 takes order 1 on the server, so together with the order it already holds, the
        // tab shows two rows.
        server.take("1", "1");
        openInProgress("13800000001", 2);
        // Row order isn't fixed, so the test uses the row whose number ends in 01; for example, if
        // row 0 shows a number ending in 02, row is 1.
        int row = ((TextView) row(list(), 0).findViewById(R.id.tvOrderNum)).getText().toString().endsWith("01") ? 0 : 1;
        assertEquals("取货", button(row, R.id.tvSure).getText().toString());
        button(row, R.id.tvSure).performClick();
        // The confirm dialog tagged cd must be accepted with its right button before the request
        // goes out.
        tapInDialog(main, "cd", R.id.tv_right);
        waitForToast("取货成功");
        assertEquals(3, server.orderStatus("1"));

        // The same row is rebound with the next step's label once the pickup answer arrives.
        waitUntil("the next button", () -> "确认送达".equals(button(row, R.id.tvSure).getText().toString()));
        button(row, R.id.tvSure).performClick();
        tapInDialog(main, "cd", R.id.tv_right);
        waitForToast("送达成功");
        assertEquals(4, server.orderStatus("1"));
        // After delivery the order leaves the list, and only the other order remains.
        waitUntil("the delivered order to leave", () -> list().getAdapter().getItemCount() == 1);
    }

    @Test
    public void aStaleButtonIsRefusedByTheServer() throws Exception {
        server.take("1", "1");
        openInProgress("13800000001", 2);
        int row = ((TextView) row(list(), 0).findViewById(R.id.tvOrderNum)).getText().toString().endsWith("01") ? 0 : 1;
        // The order changes on the server after the list has loaded, so the row's button is out of
        // date when clicked.
        server.askToCancel("1"); // the list still shows "取货"
        button(row, R.id.tvSure).performClick();
        tapInDialog(main, "cd", R.id.tv_right);
        waitForToast("当前状态不能进行此操作");
        assertEquals(20, server.orderStatus("1"));
    }

    @Test
    public void agreeToTheCustomersCancel() throws Exception {
        // Without a take, helper 1 has only one order, and its tvSure reads 同意 for the customer's
        // cancel.
        openInProgress("13800000001", 1);
        assertEquals("同意", button(0, R.id.tvSure).getText().toString());
        button(0, R.id.tvSure).performClick();
        waitForToast("已同意");
        assertEquals(5, server.orderStatus("6"));
    }

    @Test
    public void fillInTheFeeOfAFindHelperOrder() throws Exception {
        // Helper 2 takes order 4; its row puts the fee step on tvAction rather than tvSure.
        server.take("2", "4");
        openInProgress("13800000002", 1);
        assertEquals("填写帮帮费用", button(0, R.id.tvAction).getText().toString());
        button(0, R.id.tvAction).performClick();
        // The fee dialog is a fragment tagged money, and its view exists only after it is shown,
        // hence both checks.
        waitUntil("the fee dialog", () -> AppRun.dialog(main, "money") != null && AppRun.dialog(main, "money").getView() != null);
        ((TextView) AppRun.dialog(main, "money").getView().findViewById(R.id.et_money)).setText("35");
        AppRun.dialog(main, "money").getView().findViewById(R.id.tv_right).performClick();
        waitForToast("提交成功");
        // the customer paid 20 of it, so 15 is left for them to pay
        assertEquals(11, server.orderStatus("4"));
    }

    @Test
    public void callAndNavigateFromARow() throws Exception {
        server.take("2", "4");
        server.take("2", "1");
        openInProgress("13800000002", 2);
        // order 1 is a help-deliver order, in the standard row
        int standard = ((TextView) row(list(), 0).findViewById(R.id.tvOrderNum)).getText().toString().endsWith("01") ? 0 : 1;
        // The other order sits at 1 - standard (1 when standard is 0); its row has tvTel5 for
        // navigation and tvTel4 for calling.
        Intent navi = startedAfter(() -> button(1 - standard, R.id.tvTel5).performClick());
        assertEquals(GPSNaviActivity.class.getName(), navi.getComponent().getClassName());

        button(1 - standard, R.id.tvTel4).performClick();
        tapInDialog(main, "cd", R.id.tv_right);
        // The dial intent is started only after the confirm dialog is accepted.
        Intent dial = nextStarted();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:13912340001", dial.getDataString());

        // The standard row has its own call and text buttons, and they reach different numbers.
        row(list(), standard).findViewById(R.id.ivEndCall).performClick();
        tapInDialog(main, "cd", R.id.tv_right);
        assertEquals("tel:13912340003", nextStarted().getDataString());
        Intent sms = startedAfter(() -> row(list(), standard).findViewById(R.id.ivStartSms).performClick());
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("smsto:13912340001", sms.getDataString());
    }

    @Test
    public void handAnOrderBack() throws Exception {
        server.take("2", "1");
        openInProgress("13800000002", 1);
        // tvAction0 hands back the only order; the list falls back to its empty view and the
        // server clears the holder.
        button(0, R.id.tvAction0).performClick();
        waitUntil("the order to leave", () -> row(list(), 0).findViewById(R.id.mEmptyTextView) != null);
        assertEquals(1, server.orderStatus("1"));
        assertEquals("", server.orderHolder("1"));
    }

    @Test
    public void agreeToATransfer() throws Exception {
        server.take("1", "1");
        // Order 1 passes from helper 1 to helper 2 as an offer, so helper 2 logs in and sees only
        // that row.
        server.offer("1", "2");
        openInProgress("13800000002", 1);
        assertEquals("同意", button(0, R.id.tvSure).getText().toString());
        button(0, R.id.tvSure).performClick();
        waitForToast("已同意转单");
        assertEquals("2", server.orderHolder("1"));
    }

    @Test
    public void transferToANearbyHelper() throws Exception {
        server.take("1", "1");
        openInProgress("13800000001", 2);
        int row = ((TextView) row(list(), 0).findViewById(R.id.tvOrderNum)).getText().toString().endsWith("01") ? 0 : 1;
        // The transfer button starts the helper-choice screen, which the test then starts itself.
        Intent transfer = startedAfter(() -> button(row, R.id.tv_transfer).performClick());
        FragmentActivity helpers = (FragmentActivity) AppRun.start(transfer);
        RecyclerView helperList = helpers.findViewById(R.id.rv_helper);
        waitUntil("the helpers", () -> helperList.getAdapter().getItemCount() == 1);
        assertEquals("李师傅", ((TextView) row(helperList, 0).findViewById(R.id.tv_helper_name)).getText().toString());

        // a search that finds nobody
        type(helpers, R.id.et_search, "王");
        tap(helpers, R.id.iv_search);
        // A fixed pause is used here, and the count must then be 0.
        AppRun.pause(500);
        assertEquals(0, helperList.getAdapter().getItemCount());
        type(helpers, R.id.et_search, "李");
        tap(helpers, R.id.iv_search);
        waitUntil("the found helper", () -> helperList.getAdapter().getItemCount() == 1);

        // Choosing a helper opens a popup whose tv_sure confirms. The screen then finishes, and
        // the server records helper 2 as offered the order, not yet holding it.
        row(helperList, 0).findViewById(R.id.tv_transfer).performClick();
        android.widget.PopupWindow popup = org.robolectric.Shadows.shadowOf(AppRun.context()).getLatestPopupWindow();
        popup.getContentView().findViewById(R.id.tv_sure).performClick();
        waitUntil("the transfer", helpers::isFinishing);
        assertEquals("2", server.orderOffer("1"));
    }

    @Test
    public void noOrdersShowsTheEmptyView() throws Exception {
        openInProgress("13800000002", 0);
        assertEquals("暂无相关订单", ((TextView) row(list(), 0).findViewById(R.id.mEmptyTextView)).getText().toString());
    }

    @Test
    public void anExpiredLoginAsksToLogInAgain() throws Exception {
        main = (FragmentActivity) AppRun.logIn("13800000001");
        // With the login gone on the server, the tab's next request leads to the login-overdue
        // screen instead of the list.
        server.reset(); // the server forgets the login
        Intent overdue = startedAfter(() -> tap(main, R.id.fl_ing));
        assertEquals(LoginOverdueDialog.class.getName(), overdue.getComponent().getClassName());

        FragmentActivity dialog = (FragmentActivity) AppRun.start(overdue);
        // Confirming opens the login screen, and the saved userId is removed.
        Intent login = startedAfter(() -> tap(dialog, R.id.tv_sure));
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertNull(MMKV.defaultMMKV().decodeString("userId"));
    }
}
