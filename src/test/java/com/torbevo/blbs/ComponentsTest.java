/*
 * Exercises popup windows, list adapters and a picture helper directly inside a bare Activity,
 * since no screen of the app opens them. Popups are shown centred on the activity's decor view
 * through showing(), and their content view is then searched and clicked. Adapters are attached to
 * a fresh RecyclerView that becomes the activity's content, so firstRow() can read the first bound
 * row. Listener calls are appended to the shared reported list, which starts empty in each test
 * because JUnit makes a new instance of the class per test method.
 */
package com.torbevo.blbs;

import static com.torbevo.blbs.AppRun.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.widget.RatingBar;

import com.torbevo.blbs.adapters.EvaluateAdapter;
import com.torbevo.blbs.beans.Evaluate;
import com.torbevo.blbs.beans.order.OrderIngBean;
import com.torbevo.blbs.ui.order.adapter.OrderIngAdapter;
import com.torbevo.blbs.ui.widget.ApprovePromptPopupWindow;
import com.torbevo.blbs.ui.widget.NewOrderPopupWindow;
import com.torbevo.blbs.ui.widget.TransferInfoPopupWindow;
import com.torbevo.blbs.ui.widget.TransferSuccessPopupWindow;
import com.torbevo.blbs.utils.PictureUtils;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The popups, adapters and helpers that no screen opens yet, each in an activity. */
@RunWith(RobolectricTestRunner.class)
public class ComponentsTest {
    @Rule
    public final AppRun.EndScreens screens = new AppRun.EndScreens();
    private Activity activity;
    /**
     * Holds listener calls in the order they fire. Tests compare it against exact lists, so both
     * order and duplicates matter.
     */
    private final List<String> reported = new ArrayList<>();

    @Before
    public void setUp() {
        // A plain Activity built without an intent is taken through create, start and resume by
        // setup(), so popups have a window to attach to.
        activity = AppRun.build(Activity.class, null).setup().get();
    }

    private View showing(android.widget.PopupWindow popup) {
        // showAtLocation needs a view that is already attached to a window, and the resumed
        // activity's decor view is one. The content view is returned so the caller can find and
        // click its children.
        popup.showAtLocation(activity.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
        return popup.getContentView();
    }

    @Test
    public void newOrderPopupReportsViewAndIgnoresQuietly() {
        NewOrderPopupWindow popup = new NewOrderPopupWindow(activity);
        popup.setOnRightClickListener(() -> reported.add("view"));
        View view = showing(popup);
        // Ignore dismisses the popup without calling the right-click listener, so reported stays
        // empty.
        view.findViewById(R.id.tv_ignore).performClick();
        assertFalse(popup.isShowing());
        assertTrue(reported.isEmpty());
        // The popup is shown again because the first click dismissed it. Clicking the view button
        // records one call and dismisses the popup again.
        showing(popup).findViewById(R.id.tv_view).performClick();
        assertEquals(Arrays.asList("view"), reported);
        assertFalse(popup.isShowing());
    }

    @Test
    public void transferInfoPopupShowsTheOrderAndReportsEachButton() {
        TransferInfoPopupWindow popup = new TransferInfoPopupWindow(activity);
        popup.setOnChooseClickListener(new TransferInfoPopupWindow.OnChooseClickListener() {
            public void choose(int i, String code) {
                reported.add("choose " + i + " " + code);
            }

            public void chat(int i, String targetId, String userName) {
                reported.add("chat " + i + " " + targetId + " " + userName);
            }
        });
        // setData takes ten strings by position. The assertions below show which positions reach
        // the price, address and status fields, and which reach the listener arguments.
        popup.setData("¥12.50", "BL1", "王先生", "12:30", "湖滨银泰", "待取货", "BL1", "王先生", "u1", "13912340001");
        View view = showing(popup);
        assertEquals("¥12.50", text(view, R.id.tv_price));
        assertEquals("湖滨银泰", text(view, R.id.tv_address));
        assertEquals("待取货", text(view, R.id.tv_status));
        // Four buttons are clicked in turn, each on a freshly shown popup, and two of them are
        // found by literal ids. The expected list shows the first two report choose with index 1
        // or 2 and the order code. The chat icon reports chat with index 1 and the user id, and
        // the call icon reports chat with index 2 and the phone number.
        for (int id : new int[]{2131297327, 2131297385, R.id.iv_chat, R.id.iv_call}) showing(popup).findViewById(id).performClick();
        assertEquals(Arrays.asList("choose 1 BL1", "choose 2 BL1", "chat 1 u1 王先生", "chat 2 13912340001 王先生"), reported);
    }

    @Test
    public void transferSuccessAndApprovePromptPopups() {
        TransferSuccessPopupWindow success = new TransferSuccessPopupWindow(activity);
        success.setMessageTitle("转单成功", "订单已转给李师傅");
        View view = showing(success);
        assertEquals("订单已转给李师傅", text(view, R.id.tv_message));
        // The bottom button dismisses the success popup.
        view.findViewById(R.id.tv_bottom).performClick();
        assertFalse(success.isShowing());

        ApprovePromptPopupWindow prompt = new ApprovePromptPopupWindow(activity);
        prompt.setTitleWithContent("未认证", "认证后才能接单");
        prompt.setPromptClickListener(type -> reported.add("go " + type));
        View promptView = showing(prompt);
        assertEquals("认证后才能接单", text(promptView, R.id.tv_content));
        // Wait closes the prompt without calling the listener. Go, on a re-shown prompt, passes
        // type 127 as the expected list records.
        promptView.findViewById(R.id.tv_wait).performClick();
        assertTrue(reported.isEmpty());
        showing(prompt).findViewById(R.id.tv_go).performClick();
        assertEquals(Arrays.asList("go 127"), reported);
    }

    private View firstRow(RecyclerView.Adapter<?> adapter) {
        // Each call sets a new RecyclerView with a vertical LinearLayoutManager as the activity's
        // whole content, replacing any earlier list, so the rows get laid out and position 0 can
        // be read.
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(adapter);
        activity.setContentView(list);
        return AppRun.row(list, 0);
    }

    @Test
    public void evaluationsShowScoreTextAndTags() {
        Evaluate evaluate = new Evaluate("e1");
        evaluate.setScore(4f);
        evaluate.setComtent("送得很快");
        // The row shows only the date part of this timestamp, as the tvTime assertion expects.
        evaluate.setCreateTime("2026-12-17 09:30:00");
        // Three comma-separated labels become three items in the row's nested tag list.
        evaluate.setCommentLable("准时,礼貌,细心");
        View row = firstRow(new EvaluateAdapter(new ArrayList<>(Arrays.asList(evaluate))));
        assertEquals("2026-12-17", text(row, R.id.tvTime));
        assertEquals("送得很快", text(row, R.id.tv_content));
        assertEquals(4f, ((RatingBar) row.findViewById(R.id.rb_score)).getRating(), 0);
        assertEquals(3, ((RecyclerView) row.findViewById(R.id.rv_tag)).getAdapter().getItemCount());

        // An empty label string must hide the tag list (GONE). A new adapter is built so the row
        // binds the changed bean afresh.
        evaluate.setCommentLable("");
        View untagged = firstRow(new EvaluateAdapter(new ArrayList<>(Arrays.asList(evaluate))));
        assertEquals(View.GONE, untagged.findViewById(R.id.rv_tag).getVisibility());
    }

    @Test
    public void ordersInProgressByType() {
        OrderIngBean.DataBean receive = new OrderIngBean.DataBean();
        // viewType 1 selects the receive-order row, whose views carry the IngReceive ids. The
        // order number and the full time are shown as given.
        receive.viewType = 1;
        receive.outTradeNo = "BL9";
        receive.createTime = "2026-12-17 10:00:00";
        View row = firstRow(new OrderIngAdapter(activity, new ArrayList<>(Arrays.asList(receive))));
        assertEquals("BL9", text(row, R.id.tv_ingReceiveOrderNumber));
        assertEquals("2026-12-17 10:00:00", text(row, R.id.tv_ingReceiveOrderTime));
    }

    @Test
    public void aLargePictureIsCompressedIntoTheCache() throws Exception {
        // noise this large stays over 1 MB at quality 70: only a smaller size brings it under
        Bitmap noise = Bitmap.createBitmap(1600, 1600, Bitmap.Config.ARGB_8888);
        // A fixed seed makes the pixels, and so the file sizes, identical on every run.
        java.util.Random random = new java.util.Random(1);
        // Each pixel is fully opaque with a random colour below white, which leaves PNG almost
        // nothing to compress.
        for (int y = 0; y < 1600; y++) for (int x = 0; x < 1600; x++) noise.setPixel(x, y, 0xff000000 | random.nextInt(0xffffff));
        File big = new File(activity.getCacheDir(), "big.png");
        try (FileOutputStream out = new FileOutputStream(big)) {
            noise.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // This precondition matters: a file already under 1 MB would not show that the helper
        // compresses anything.
        assertTrue(big.length() > 1024 * 1024);
        // The helper returns a path string. Here it must point to a new file in the
        // luban_disk_cache folder that is no larger than 1 MB.
        String small = PictureUtils.getFileisNeedcompress(big.getPath());
        assertTrue(small.contains("luban_disk_cache"));
        assertTrue(new File(small).length() <= 1024 * 1024);
    }
}
