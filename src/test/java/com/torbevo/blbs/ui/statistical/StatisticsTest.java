/*
 * Robolectric tests that seed the StandInServer with finished orders, log in, and drive the
 * statistics screens, checking the values they show. Each test starts with finish calls and
 * AppRun.logIn, then uses AppRun's tap, open, start and row helpers to reach a screen and read its
 * rows. Loading is asynchronous, so expected values are polled with waitUntil rather than asserted
 * at once. Where the expected result is an unchanged or empty list, a fixed pause comes first,
 * because a poll for that state could pass before any response arrives. startedAfter captures the
 * Intent a click starts, so navigation is checked by its target class name.
 */
package com.torbevo.blbs.ui.statistical;

import static com.torbevo.blbs.AppRun.text;
import static com.torbevo.blbs.AppRun.open;
import static com.torbevo.blbs.AppRun.context;
import static com.torbevo.blbs.AppRun.row;
import static com.torbevo.blbs.AppRun.start;
import static com.torbevo.blbs.AppRun.startedAfter;
import static com.torbevo.blbs.AppRun.tap;
import static com.torbevo.blbs.AppRun.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.contrarywind.view.WheelView;
import com.torbevo.blbs.AppRun;
import com.torbevo.blbs.R;
import com.torbevo.blbs.adapters.ArrayStringWheelAdapter;
import com.torbevo.blbs.ui.OrderDetailActivity;
import com.torbevo.blbs.ui.base.RecyclerActivity;
import com.torbevo.blbs.ui.user.LevelRulesActivity;
import com.torbevo.blbs.ui.user.OnlineTimeStatisticsActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;

import standin.StandInServer;

/** The statistics tab, the ranking, income and online time, from the server's records. */
@RunWith(RobolectricTestRunner.class)
public class StatisticsTest {
    @Rule
    public final AppRun.EndScreens screens = new AppRun.EndScreens();
    private StandInServer server;
    private Activity main;

    @Before
    public void setUp() throws Exception {
        // Each test takes the server from AppRun in setUp so that its finish calls have a server
        // to seed before any login.
        server = AppRun.server();
    }

    /** A helper takes an order, picks it up and delivers it, as through its own app. */
    private void finish(String helperId, String orderId) throws Exception {
        // Calls take, then update with "1", then update with "2", for the same helper and order,
        // in that order.
        server.take(helperId, orderId);
        server.update(helperId, orderId, "1");
        server.update(helperId, orderId, "2");
    }

    @Test
    public void statisticsTabShowsTodaysIncomeAndOpensItsOrder() throws Exception {
        finish("1", "1");
        main = AppRun.logIn("13800000001");
        tap(main, R.id.rb_statistical);
        // The view is checked for null before its text is read, because the tab's content may not
        // be laid out yet when polling starts.
        waitUntil("today's totals", () -> main.findViewById(R.id.tv_swcdd) != null && "1".equals(text(main, R.id.tv_swcdd)));
        assertEquals("8.00", text(main, R.id.tv_sjrsy));
        RecyclerView list = main.findViewById(R.id.rv_statistical);
        // One finished order gives exactly one row here, so row 0 is that order.
        assertEquals("BL202612170001", text(row(list, 0), R.id.tv_helpOrderNumber));
        assertEquals("已完成未评价", text(row(list, 0), R.id.tv_helpOrderStatus));
        assertEquals("8.00元", text(row(list, 0), R.id.tv_helpPrice));

        // startedAfter returns the Intent the row click starts, so both its target class and its
        // "data" extra can be checked.
        Intent detail = startedAfter(() -> row(list, 0).performClick());
        assertEquals(OrderDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertTrue(detail.hasExtra("data"));

        // The rank button is polled until visible rather than tapped at once.
        waitUntil("the rank button", () -> main.findViewById(R.id.iv_rank).getVisibility() == View.VISIBLE);
        assertEquals(StatisticalRankBeta2Activity.class.getName(), startedAfter(() -> tap(main, R.id.iv_rank)).getComponent().getClassName());
    }

    @Test
    public void rankingByTabAndPeriod() throws Exception {
        finish("1", "1");
        finish("1", "5");
        finish("2", "3");
        main = AppRun.logIn("13800000001");
        // Orders 1 and 5 are finished by helper 1 and order 3 by helper 2, so the ranking expects
        // helper 1 first with two orders and helper 2 second with one.
        Activity rank = start(new Intent(context(), StatisticalRankBeta2Activity.class));
        RecyclerView list = rank.findViewById(R.id.rv_rank);
        // the find-helper tab: no such order finished today
        AppRun.pause(300);
        assertEquals(0, list.getAdapter().getItemCount());

        tap(rank, R.id.fl_ptFw);
        // The service tab lists both helpers. Row 0, with the higher count, is also the one whose
        // rank icon is asserted visible.
        waitUntil("two helpers", () -> list.getAdapter().getItemCount() == 2);
        assertEquals("张师傅", text(row(list, 0), R.id.tv_nicknameBeta));
        assertEquals("2单", text(row(list, 0), R.id.tv_quantityOrderBeta));
        assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.iv_rankBeta).getVisibility());
        assertEquals("1单", text(row(list, 1), R.id.tv_quantityOrderBeta));

        tap(rank, R.id.tv_rank);
        // Tapping the period label opens a popup window, which Robolectric's shadow hands back as
        // the latest one, so its month item can be clicked.
        View popup = shadowOf(context()).getLatestPopupWindow().getContentView();
        popup.findViewById(R.id.tv_month).performClick();
        // The label is asserted right after the click, with no wait, so the change to it is
        // expected at once.
        assertEquals("本月订单", text(rank, R.id.tv_rank));
        waitUntil("this month's ranking", () -> list.getAdapter().getItemCount() == 2);
        // back on the find-helper tab, none of this month's rows stay
        tap(rank, R.id.fl_fwBs);
        waitUntil("no rows", () -> list.getAdapter().getItemCount() == 0);
    }

    @Test
    @SuppressWarnings("unchecked")
    public void incomeByRangeOpenEndedAndEmpty() throws Exception {
        main = AppRun.logIn("13800000001");
        RecyclerActivity<Object> income = (RecyclerActivity<Object>) open(main, R.id.row_income);
        // The unchecked cast above lets getMDatas and getPage be read here. With no finish calls
        // in this test, the income list expects two records.
        waitUntil("all income", () -> income.getMDatas().size() == 2);
        assertTrue(text(row(income.findViewById(R.id.mRecyclerView), 0), R.id.tvContent).endsWith("¥15.50"));
        // the last row asks for the next page, which is empty: the rows stay
        waitUntil("the next page", () -> income.getPage() == 2);
        // The fixed pause lets the empty second page arrive before the count is checked again.
        AppRun.pause(300);
        assertEquals(2, income.getMDatas().size());

        pickRange(income, "2026-11-21", null);
        // With a start date and an open end, one of the two records is left, and row 0's text ends
        // in ¥6.00 instead of ¥15.50.
        waitUntil("income from 21 November on", () -> income.getMDatas().size() == 1);
        assertTrue(text(row(income.findViewById(R.id.mRecyclerView), 0), R.id.tvContent).endsWith("¥6.00"));
        waitUntil("its next page", () -> income.getPage() == 2);
        AppRun.settle();

        pickRange(income, "2026-11-01", "2026-11-01");
        waitUntil("no income", () -> income.getMDatas().isEmpty());
        // The data list is empty, yet row 0 still exists and shows ¥0.00, so the recycler's row 0
        // is kept apart from the records in getMDatas.
        assertTrue(text(row(income.findViewById(R.id.mRecyclerView), 0), R.id.tvContent).endsWith("¥0.00"));
    }

    /** Picks a range in the two-date dialog; a null end is "不限". */
    private void pickRange(FragmentActivity activity, String from, String to) throws Exception {
        tap(activity, R.id.tv_right);
        // getView stays null until the dialog fragment's view is created, so both the fragment and
        // its view are polled before the wheels are looked up.
        waitUntil("the date dialog", () -> AppRun.dialog(activity, "sttd") != null && AppRun.dialog(activity, "sttd").getView() != null);
        View dialog = AppRun.dialog(activity, "sttd").getView();
        WheelView start = dialog.findViewById(R.id.wheelView1);
        // Each wheel is set by the index its own adapter gives for the date string, not by a fixed
        // position.
        start.setCurrentItem(((ArrayStringWheelAdapter<String>) start.getAdapter()).indexOf(from));
        WheelView end = dialog.findViewById(R.id.wheelView2);
        if (to == null) dialog.findViewById(R.id.tv_time2).performClick();
        else end.setCurrentItem(((ArrayStringWheelAdapter<String>) end.getAdapter()).indexOf(to));
        dialog.findViewById(R.id.tv_sure).performClick();
    }

    @Test
    public void todaysIncome() throws Exception {
        finish("1", "1");
        main = AppRun.logIn("13800000001");
        Activity today = open(main, R.id.row_today_income);
        RecyclerView list = today.findViewById(R.id.mRecyclerView);
        // One finished order gives two rows. Row 0 holds the ¥8.00 total, and row 1 holds the
        // record itself with +¥8.00 and its type.
        waitUntil("today's record", () -> list.getAdapter().getItemCount() == 2);
        assertTrue(text(row(list, 0), R.id.tvContent).endsWith("¥8.00"));
        assertEquals("+¥8.00", text(row(list, 1), R.id.tv_price));
        assertEquals("完成订单", text(row(list, 1), R.id.tv_type));
    }

    @Test
    public void ordersAndIncomeByStatus() throws Exception {
        finish("1", "1");
        main = AppRun.logIn("13800000001");
        Activity week = open(main, R.id.row_week_income);
        assertEquals("本周收入", text(week, R.id.tv_title));
        RecyclerView list = week.findViewById(R.id.rv_income);
        waitUntil("this week's income", () -> list.getAdapter().getItemCount() == 1);
        assertEquals("8.00元", text(row(list, 0), R.id.tv_helpPrice));
        assertEquals(OrderDetailActivity.class.getName(), startedAfter(() -> row(list, 0).performClick()).getComponent().getClassName());

        Activity today = open(main, R.id.row_today_order);
        // The today's orders screen hides its calendar icon.
        assertEquals(View.GONE, today.findViewById(R.id.iv_calendar).getVisibility());
        RecyclerView todays = today.findViewById(R.id.rv_income);
        // Only at least one row is required here, not an exact count.
        waitUntil("today's orders", () -> todays.getAdapter().getItemCount() >= 1);
    }

    @Test
    public void onlineTimeByYearAndLevelRules() throws Exception {
        main = AppRun.logIn("13800000001");
        Activity online = start(new Intent(context(), OnlineTimeStatisticsActivity.class));
        waitUntil("the total", () -> text(online, R.id.tvTotalTime).equals("总在线时长：10.50小时"));
        // Taps left once for each year from the clock's current year down to the records' year,
        // and not at all if the clock is already in that year.
        for (int year = Calendar.getInstance().get(Calendar.YEAR); year > 2026; year--) tap(online, R.id.tvleft);
        waitUntil("2026", () -> text(online, R.id.tvYearTime).equals("在线时长：10.50小时"));
        RecyclerView months = online.findViewById(R.id.mRecyclerView);
        // Rows 9, 10 and 11 give 4.00 + 4.00 + 2.50 = 10.50, matching the year total and the
        // overall total polled above.
        assertEquals("4.00小时", text(row(months, 9), R.id.tvTime));
        assertEquals("4.00小时", text(row(months, 10), R.id.tvTime));
        assertEquals("2.50小时", text(row(months, 11), R.id.tvTime));
        tap(online, R.id.tvRight);
        waitUntil("2027", () -> text(online, R.id.tvYear).equals("2027") && text(online, R.id.tvYearTime).equals("在线时长：0.00小时"));
        // After moving to the next year, row 10 no longer shows 4.00, so the monthly rows are
        // reloaded for the year shown.
        assertFalse(text(row(months, 10), R.id.tvTime).equals("4.00小时"));

        Activity rules = start(new Intent(context(), LevelRulesActivity.class));
        // Rules are polled because their text arrives after the screen starts. Rows 1 and 3 pair
        // level 2 and level 4 with their monthly hours and order counts.
        waitUntil("the rules", () -> text(rules, R.id.tvContent1).equals("本月在线时长满40小时且接单量满30单，等级为2级"));
        assertEquals("本月在线时长满120小时且接单量满100单，等级为4级", text(rules, R.id.tvContent3));
    }
}
