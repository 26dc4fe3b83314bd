/*
 * Covers the message centre reached from the home screen, with its order and system notice pages,
 * clearing a page, the web view screens and the chat link. page() reaches a pager page's
 * RecyclerView through the fragment manager and returns null until that fragment's view exists, so
 * every wait checks it first. Server state, such as a taken order, is set before login so the
 * first load sees it. Each test starts from the server that AppRun.server() returns.
 */
package com.torbevo.blbs.ui;

import static com.torbevo.blbs.AppRun.text;
import static com.torbevo.blbs.AppRun.context;
import static com.torbevo.blbs.AppRun.row;
import static com.torbevo.blbs.AppRun.start;
import static com.torbevo.blbs.AppRun.startedAfter;
import static com.torbevo.blbs.AppRun.tap;
import static com.torbevo.blbs.AppRun.tapInDialog;
import static com.torbevo.blbs.AppRun.toastAfter;
import static com.torbevo.blbs.AppRun.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.torbevo.blbs.AppRun;
import com.torbevo.blbs.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.kt.baselib.activity.WebViewActivity;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import standin.StandInServer;

/** The message centre, the web pages and the chat screen. */
@RunWith(RobolectricTestRunner.class)
public class MessagesTest {
    @Rule
    public final AppRun.EndScreens screens = new AppRun.EndScreens();
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = AppRun.server();
    }

    /** The list on a page of the message centre. */
    private static RecyclerView page(Activity centre, int page) {
        // Fragments are taken by their index in the manager. In these tests, 0 is the order page
        // and 1 the system page.
        View view = ((FragmentActivity) centre).getSupportFragmentManager().getFragments().get(page).getView();
        return view == null ? null : view.findViewById(R.id.mRecyclerView);
    }

    private Activity openCentre(String phone) throws Exception {
        Activity main = AppRun.logIn(phone);
        // The centre is started from the intent that tapping the messages row produced.
        return start(startedAfter(() -> tap(main, R.id.row_messages)));
    }

    @Test
    public void orderAndSystemNoticesAndADetailComingBackRead() throws Exception {
        server.take("1", "1");
        Activity centre = openCentre("13800000001");
        waitUntil("the order notice", () -> page(centre, 0) != null && page(centre, 0).getAdapter().getItemCount() == 1);
        // With the order taken, the order page holds one notice, titled as accepted.
        assertEquals("订单已接单", text(row(page(centre, 0), 0), R.id.tvTitle));

        ((ViewGroup) centre.findViewById(R.id.mTabLayout)).getChildAt(1).performClick();
        assertEquals(1, ((ViewPager) centre.findViewById(R.id.mViewPager)).getCurrentItem());
        RecyclerView system = page(centre, 1);
        waitUntil("the system notices", () -> system.getAdapter().getItemCount() == 2);
        assertEquals("恶劣天气接单提示", text(row(system, 0), R.id.tvContent));
        // An unread notice shows its red dot.
        assertEquals(View.VISIBLE, row(system, 0).findViewById(R.id.redDotView).getVisibility());
        AppRun.settle();

        // Tapping opens WebViewActivity with the notice's title and a detail URL. The page is
        // fetched directly to check its text. The screen is then started to check that its WebView
        // loaded that same URL.
        Intent detail = startedAfter(() -> row(system, 0).performClick());
        assertEquals(WebViewActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("恶劣天气接单提示", detail.getStringExtra("title"));
        String page = new OkHttpClient().newCall(new Request.Builder().url(detail.getStringExtra("url")).build()).execute().body().string();
        assertTrue(page.contains("雨雪天气请注意骑行安全"));
        Activity web = start(detail);
        // The WebView is the first child of the title_content container.
        assertEquals(detail.getStringExtra("url"), shadowOf((WebView) ((ViewGroup) web.findViewById(R.id.title_content)).getChildAt(0)).getLastLoadedUrl());

        ((FragmentActivity) centre).getSupportFragmentManager().getFragments().get(1).onActivityResult(2, Activity.RESULT_OK, null);
        waitUntil("the notice read", () -> row(system, 0).findViewById(R.id.redDotView).getVisibility() == View.GONE);
    }

    /** Clears the tab showing, confirmed in the dialog, and returns the toast it shows. */
    private static String clearTheTab(FragmentActivity centre) throws InterruptedException {
        // The clear button opens a confirmation dialog tagged cc, whose right button confirms.
        tap(centre, R.id.tv_clear);
        return toastAfter(() -> {
            try {
                // tapInDialog throws the checked InterruptedException, which a lambda passed here
                // cannot throw. It is rethrown as an AssertionError so the test still fails.
                tapInDialog(centre, "cc", R.id.tv_right);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        });
    }

    @Test
    public void clearingATabAndAnEmptyOne() throws Exception {
        server.take("1", "1");
        FragmentActivity centre = (FragmentActivity) openCentre("13800000001");
        waitUntil("the order notice", () -> page(centre, 0) != null && page(centre, 0).getAdapter().getItemCount() == 1);
        assertEquals("清空成功", clearTheTab(centre));
        // the list shows its empty view
        assertEquals("暂无订单消息", text(row(page(centre, 0), 0), R.id.mEmptyTextView));

        // Clearing a page that is already empty still reports success and leaves the single
        // empty-view row.
        assertEquals("清空成功", clearTheTab(centre));
        assertEquals(1, page(centre, 0).getAdapter().getItemCount());
    }

    @Test
    public void anEmptyOrderList() throws Exception {
        Activity centre = openCentre("13800000002");
        // Each step can be null while loading, so the wait checks the page, its first row and the
        // empty text view in that order.
        waitUntil("the empty view", () -> page(centre, 0) != null && row(page(centre, 0), 0) != null && row(page(centre, 0), 0).findViewById(R.id.mEmptyTextView) != null);
        assertEquals("暂无订单消息", text(row(page(centre, 0), 0), R.id.mEmptyTextView));
    }

    @Test
    public void webPageBackWalksItsHistory() throws Exception {
        String agreement = "http://" + StandInServer.ADDRESS + "/index?type=3&isUserOrHelper=1";
        // WebActivity takes its title and address from the TITLE and URL extras.
        Activity web = start(new Intent(context(), WebActivity.class).putExtra("TITLE", "用户协议").putExtra("URL", agreement));
        WebView view = web.findViewById(R.id.webView);
        assertEquals(agreement, shadowOf(view).getLastLoadedUrl());
        // the page loaded, then the user followed a link on it
        shadowOf(view).pushEntryToHistory(agreement);
        shadowOf(view).pushEntryToHistory(agreement + "#terms");
        // The first back, with an earlier entry in the history, calls goBack once and keeps the
        // screen open. The second back finishes the screen.
        web.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(web.isFinishing());
        assertEquals(1, shadowOf(view).getGoBackInvocations());
        web.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(web.isFinishing());
    }

    @Test
    public void theChatUriOpensTheConversation() throws Exception {
        Intent chat = new Intent(Intent.ACTION_VIEW, Uri.parse("rong://com.torbevo.blbs/conversation/private?targetId=u1&title=王先生"));
        // The rong scheme URI resolves through the manifest to ConversationActivity.
        assertEquals(ConversationActivity.class.getName(), context().getPackageManager().resolveActivity(chat, 0).activityInfo.name);
        // The class is set explicitly so Robolectric starts that screen, and the URI still carries
        // targetId and title.
        Activity conversation = start(chat.setClassName(context(), ConversationActivity.class.getName()));
        // The fragment in the conversation slot has a TextView as its view, and its text starts
        // with the title from the URI.
        TextView shown = (TextView) ((FragmentActivity) conversation).getSupportFragmentManager().findFragmentById(R.id.conversation).getView();
        assertTrue(shown.getText().toString().startsWith("王先生"));
    }
}
