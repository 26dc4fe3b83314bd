/*
 * Tests for the "mine" screens: user info, personal info, the approval form and its pickers,
 * resident address, address search and feedback. setUp writes a 40 by 30 PNG into the public
 * Pictures folder so the photo picker has a file to offer. Robolectric does not pass results
 * between activities. pickPhoto therefore picks the first entry in SelectPhotoDialog and hands
 * that result to the screen by hand, and pickAndCrop goes on to confirm CropImageActivity and hand
 * its result back as well. Server state is checked through helper(id) and feedback(), and uploaded
 * files are downloaded to prove they are served.
 */
package com.torbevo.blbs.ui.mine;

import static com.torbevo.blbs.AppRun.text;
import static com.torbevo.blbs.AppRun.open;
import static com.torbevo.blbs.AppRun.context;
import static com.torbevo.blbs.AppRun.nextStarted;
import static com.torbevo.blbs.AppRun.row;
import static com.torbevo.blbs.AppRun.start;
import static com.torbevo.blbs.AppRun.startedAfter;
import static com.torbevo.blbs.AppRun.tap;
import static com.torbevo.blbs.AppRun.toastAfter;
import static com.torbevo.blbs.AppRun.type;
import static com.torbevo.blbs.AppRun.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.torbevo.blbs.AppRun;
import com.torbevo.blbs.R;
import com.torbevo.blbs.application.BLApplication;
import com.torbevo.blbs.ui.ChooseAddressActivity;
import com.torbevo.blbs.ui.user.LevelRulesActivity;
import com.torbevo.blbs.ui.user.OnlineTimeStatisticsActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import cn.kt.baselib.activity.CropImageActivity;
import cn.kt.baselib.activity.SelectPhotoDialog;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import standin.StandInServer;

/** Profile, personal info, approval, resident address and feedback. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {
    @Rule
    public final AppRun.EndScreens screens = new AppRun.EndScreens();
    private StandInServer server;
    private Activity main;

    @Before
    public void setUp() throws Exception {
        // Runs before each test; tests that need a user log in themselves, since each uses a
        // different helper.
        server = AppRun.server();
        // a photo in the phone's pictures folder
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        // The Pictures folder may not exist in the test's file system, and writing the file needs
        // it.
        pictures.mkdirs();
        // 40 by 30 is deliberately not square, so a square uploaded head picture shows the crop
        // really ran.
        Bitmap photo = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        photo.eraseColor(0xff3366cc);
        try (FileOutputStream out = new FileOutputStream(new File(pictures, "photo.png"))) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** The user picks the photo in the picker the screen opened; the screen gets its result. */
    private static Intent pickPhoto(Activity screen, Intent picker) throws Exception {
        assertEquals(SelectPhotoDialog.class.getName(), picker.getComponent().getClassName());
        Activity dialog = start(picker);
        // The dialog's list has no id; it is the first child of the content view.
        ListView list = (ListView) ((android.view.ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
        list.performItemClick(null, 0, 0);
        Intent result = shadowOf(dialog).getResultIntent();
        // The dialog's own result code and intent are passed on unchanged, so the screen sees what
        // a real pick would give.
        shadowOf(screen).receiveResult(picker, shadowOf(dialog).getResultCode(), result);
        return result;
    }

    /** Picks the photo, then confirms the crop the screen opens. */
    private static void pickAndCrop(Activity screen, Intent picker) throws Exception {
        pickPhoto(screen, picker);
        // Receiving the picked photo makes the screen start the cropper, which is the next
        // recorded start.
        Intent crop = nextStarted();
        assertEquals(CropImageActivity.class.getName(), crop.getComponent().getClassName());
        Activity cropper = start(crop);
        ((android.view.ViewGroup) ((android.view.ViewGroup) cropper.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0).performClick();
        // The confirm button is reached by child position because it has no id; its result goes
        // back to the screen by hand like the picker's.
        shadowOf(screen).receiveResult(crop, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
    }

    /**
     * Fetches a URL the server stored, to show an upload is actually served and not only recorded.
     */
    private static byte[] download(String url) throws Exception {
        return new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute().body().bytes();
    }

    @Test
    public void userInfoNicknameAvatarAndLinks() throws Exception {
        main = AppRun.logIn("13800000001");
        FragmentActivity info = (FragmentActivity) open(main, R.id.row_user_info);
        // The nickname is loaded from the server, so it is waited for before the level is read.
        waitUntil("the profile", () -> text(info, R.id.tvNickView1).equals("张师傅"));
        assertEquals("VIP1", text(info, R.id.tvLevel1));

        tap(info, R.id.tvNickView);
        // The nickname editor is a dialog fragment tagged "editNick"; both it and its view must
        // exist before its fields are touched.
        waitUntil("the nickname dialog", () -> AppRun.dialog(info, "editNick") != null && AppRun.dialog(info, "editNick").getView() != null);
        View dialog = AppRun.dialog(info, "editNick").getView();
        ((TextView) dialog.findViewById(R.id.etContent)).setText("  ");
        // A nickname of only spaces is refused like an empty one, so the check trims the text
        // before testing it.
        assertEquals("昵称不能为空", toastAfter(() -> dialog.findViewById(R.id.tvSubmit).performClick()));
        ((TextView) dialog.findViewById(R.id.etContent)).setText("小张");
        dialog.findViewById(R.id.tvSubmit).performClick();
        waitUntil("the new nickname", () -> text(info, R.id.tvNickView1).equals("小张"));
        // The new name must be on the server's helper record, not only on the screen.
        assertEquals("小张", server.helper("1").get("nickName").getAsString());

        pickAndCrop(info, startedAfter(() -> tap(info, R.id.tvHeadView)));
        waitUntil("the new head picture", () -> server.helper("1").has("headPic"));
        byte[] served = download(server.helper("1").get("headPic").getAsString());
        Bitmap square = android.graphics.BitmapFactory.decodeByteArray(served, 0, served.length);
        // The 40 by 30 photo comes back with equal sides, which only the square crop can have
        // made.
        assertEquals(square.getWidth(), square.getHeight());

        assertEquals(OnlineTimeStatisticsActivity.class.getName(), startedAfter(() -> tap(info, R.id.tvOnlineTime)).getComponent().getClassName());
        assertEquals(LevelRulesActivity.class.getName(), startedAfter(() -> tap(info, R.id.tvLevel)).getComponent().getClassName());
    }

    @Test
    public void personalInfoChargesPhoneAndAvatar() throws Exception {
        main = AppRun.logIn("13800000001");
        Activity info = open(main, R.id.row_personal_info);
        // The screen loads the approval details, so the fee is waited for before the other fields
        // are read.
        waitUntil("the approval details", () -> text(info, R.id.tv_charges).equals("50"));
        assertEquals("张大", text(info, R.id.tv_jjlxr));

        tap(info, R.id.ll_charges);
        // Each row opens a popup window rather than a dialog, and the latest one is read from the
        // shadow context.
        View charges = shadowOf(context()).getLatestPopupWindow().getContentView();
        ((TextView) charges.findViewById(R.id.et_sms_code)).setText("60");
        assertEquals("修改成功", toastAfter(() -> charges.findViewById(R.id.tv_sure).performClick()));
        waitUntil("the new charges", () -> text(info, R.id.tv_charges).equals("60"));

        tap(info, R.id.ll_lxdh);
        View mobile = shadowOf(context()).getLatestPopupWindow().getContentView();
        ((TextView) mobile.findViewById(R.id.et_sms_code)).setText("123");
        // A three-digit number fails the format check before anything is sent.
        assertEquals("手机号码格式错误", toastAfter(() -> mobile.findViewById(R.id.tv_sure).performClick()));
        ((TextView) mobile.findViewById(R.id.et_sms_code)).setText("13900000009");
        assertEquals("修改成功", toastAfter(() -> mobile.findViewById(R.id.tv_sure).performClick()));
        // The contact number is stored inside the helper's approval record, not at its top level.
        assertEquals("13900000009", server.helper("1").getAsJsonObject("approval").get("contactNumber").getAsString());

        pickAndCrop(info, startedAfter(() -> tap(info, R.id.ll_head)));
        // The path check tells this upload from a head picture the helper may have had before.
        waitUntil("the new head picture", () -> server.helper("1").has("headPic") && server.helper("1").get("headPic").getAsString().contains("/files/uploads/"));
        // the screen shows it: its load ends within the test, not in the next one's set-up
        waitUntil("the picture shown", () -> ((com.bumptech.glide.request.Request) info.findViewById(R.id.iv_head)
                .getTag()).isComplete());
    }

    @Test
    public void approvalSubmittedRejectedAndSubmittedAgain() throws Exception {
        main = AppRun.logIn("13800000003");
        Activity form = open(main, R.id.row_approve);
        // Helper 3 has never applied, and the form opens with STATUS 0.
        assertEquals(0, form.getIntent().getIntExtra("STATUS", -1));
        // With nothing filled in, the first check is the ID card front photo.
        assertEquals("请选择身份证正面图片", toastAfter(() -> tap(form, R.id.tv_submit)));
        // the user waits for each upload (the screen shows its progress) before picking the next
        for (int photo : new int[]{R.id.iv_idCardUp, R.id.iv_idCardDown, R.id.iv_face}) {
            pickPhoto(form, startedAfter(() -> tap(form, photo)));
            // Each upload shows a progress dialog; waiting for it to close keeps the next pick
            // from starting during an upload.
            waitUntil("the upload", () -> !ShadowDialog.getLatestDialog().isShowing());
        }
        pickAndCrop(form, startedAfter(() -> tap(form, R.id.ll_head)));
        // the form's checks go on to the fields once the four photos are up
        waitUntil("the photos uploaded", () -> {
            // Clears toasts so each poll reads only the toast its own tap produced.
            ShadowToast.reset();
            tap(form, R.id.tv_submit);
            return "请填写姓名".equals(ShadowToast.getTextOfLatestToast());
        });
        type(form, R.id.et_name, "王五");
        type(form, R.id.et_age, "30");
        type(form, R.id.et_mobile, "13800000003");
        // until a service type is chosen the form asks for what other types need
        assertEquals("请输入工作年限", toastAfter(() -> tap(form, R.id.tv_submit)));

        Intent topIntent = startedAfter(() -> tap(form, R.id.ll_skill));
        Activity top = start(topIntent);
        RecyclerView topList = top.findViewById(R.id.rv_topSkill);
        // The top list loads three service types from the server.
        waitUntil("the service types", () -> topList.getAdapter().getItemCount() == 3);
        row(topList, 0).performClick(); // 跑腿 needs no more details
        // The chosen type comes back as a result delivered by hand, and the form shows its name.
        shadowOf(form).receiveResult(topIntent, shadowOf(top).getResultCode(), shadowOf(top).getResultIntent());
        assertEquals("跑腿", text(form, R.id.tv_skill));

        tap(form, R.id.ll_sex);
        // Confirming without turning the wheel keeps its first entry, which for sex is the one
        // asserted.
        confirmLatestDialog();
        assertEquals("男", text(form, R.id.tv_sex));
        tap(form, R.id.ll_nature);
        android.view.ViewGroup picker = ShadowDialog.getLatestDialog().findViewById(android.R.id.content);
        ((com.contrarywind.view.WheelView) ((android.view.ViewGroup) ((android.view.ViewGroup) picker.getChildAt(0)).getChildAt(1)).getChildAt(0)).setCurrentItem(1);
        confirmLatestDialog();
        assertEquals("兼职", text(form, R.id.tv_nature));
        type(form, R.id.et_address, "汕头市龙湖区");
        type(form, R.id.et_spareName, "王大");
        type(form, R.id.et_spareNumber, "13900000003");
        type(form, R.id.et_relationship, "兄弟");
        assertEquals("提交审核成功", toastAfter(() -> tap(form, R.id.tv_submit)));
        // The stored record keeps isHandle, serviceId and function exactly as asserted; serviceId
        // is the id of the chosen type.
        assertEquals(3, server.helper("3").get("isHandle").getAsInt());
        assertEquals("60", server.helper("3").getAsJsonObject("approval").get("serviceId").getAsString());
        assertEquals(2, server.helper("3").getAsJsonObject("approval").get("function").getAsInt());

        // under review: the record, read only
        Activity review = open(main, R.id.row_approve);
        assertEquals(2, review.getIntent().getIntExtra("STATUS", -1));
        waitUntil("the record", () -> text(review, R.id.et_name).equals("王五"));
        // Under review the form only shows the record: fields are disabled and the submit button
        // is gone.
        assertFalse(review.findViewById(R.id.et_name).isEnabled());
        assertEquals("兼职", text(review, R.id.tv_nature));
        assertEquals(View.GONE, review.findViewById(R.id.tv_submit).getVisibility());

        // Rejecting the record makes the next opening of the form start with STATUS 3 and the
        // saved data, editable again.
        server.review("3", false);
        Activity again = open(main, R.id.row_approve);
        assertEquals(3, again.getIntent().getIntExtra("STATUS", -1));
        waitUntil("the record", () -> text(again, R.id.et_name).equals("王五"));
        type(again, R.id.et_name, "王五五");
        // meanwhile the form went in again from another phone: this one is refused and frees the screen
        okhttp3.FormBody.Builder other = new okhttp3.FormBody.Builder().add("id", "3").add("type", "2");
        for (String name : new String[]{"iDCardFront", "iDCardBack", "holdIDCard", "headPic", "name", "contactNumber", "serviceId"}) other.add(name, "1");
        new OkHttpClient().newCall(new Request.Builder().url("http://" + standin.StandInServer.ADDRESS + "/helper/registerHelper").post(other.build()).build()).execute().close();
        // The server refuses because it now holds the other submission, and the screen must close
        // its progress dialog on that refusal.
        assertEquals("当前状态不能提交认证", toastAfter(() -> tap(again, R.id.tv_submit)));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // A second rejection puts the record back in a state the server accepts, so the same form
        // can submit the edited name.
        server.review("3", false);
        assertEquals("提交审核成功", toastAfter(() -> tap(again, R.id.tv_submit)));
        assertEquals("王五五", server.helper("3").getAsJsonObject("approval").get("name").getAsString());
        assertEquals(3, server.helper("3").get("isHandle").getAsInt());
    }

    @Test
    public void serviceTypeDrillDownVehicleAndServiceHours() throws Exception {
        main = AppRun.logIn("13800000003");
        Activity types = start(new Intent(context(), MineApproveServiceTypeActivity.class));
        RecyclerView list = types.findViewById(R.id.rv_skill);
        waitUntil("the service types", () -> list.getAdapter().getItemCount() == 3);
        // Row 1 holds kinds under it, so a click replaces the list with those kinds instead of
        // returning.
        row(list, 1).performClick(); // 家政服务 has kinds under it
        assertEquals("日常保洁", ((TextView) row(list, 0).findViewById(R.id.serviceTypeTxt)).getText().toString());
        row(list, 1).performClick();
        assertEquals("深度保洁", shadowOf(types).getResultIntent().getStringExtra("NAME"));
        // A kind's click returns both its NAME and its ID in the result intent.
        assertEquals("12", shadowOf(types).getResultIntent().getStringExtra("ID"));

        // TYPE 2 makes the skill screen list vehicles; row 2 is the one named as asserted.
        Activity vehicles = start(new Intent(context(), MineApproveSkillActivity.class).putExtra("TYPE", 2));
        RecyclerView vehicleList = vehicles.findViewById(R.id.rv_skill);
        waitUntil("the vehicles", () -> vehicleList.getAdapter().getItemCount() == 3);
        row(vehicleList, 2).performClick();
        assertEquals("汽车", shadowOf(vehicles).getResultIntent().getStringExtra("NAME"));

        // Empty START_TIME and END_TIME mean no hours are chosen, so saving is refused until a
        // start time is picked.
        Activity hours = start(new Intent(context(), MineApproveServiceHoursActivity.class).putExtra("START_TIME", "").putExtra("END_TIME", ""));
        assertEquals("请选择开始时间", toastAfter(() -> tap(hours, R.id.tv_save)));
        tap(hours, R.id.ll_startTime);
        // Confirming the time picker untouched gives 00:00.
        confirmLatestDialog();
        assertEquals("00:00", text(hours, R.id.tv_startTime));
        tap(hours, R.id.ll_EndTime);
        confirmLatestDialog();
        tap(hours, R.id.tv_save);
        // Saving sets exactly this result code together with the chosen times.
        assertEquals(-128, shadowOf(hours).getResultCode());
        assertEquals("00:00", shadowOf(hours).getResultIntent().getStringExtra("END_TIME"));
    }

    /** Taps the confirm button of the picker dialog showing. */
    private static void confirmLatestDialog() {
        // The confirm button has no id and is the first child of the dialog's first view, the same
        // layout in every picker this file uses.
        android.view.ViewGroup content = ShadowDialog.getLatestDialog().findViewById(android.R.id.content);
        ((android.view.ViewGroup) content.getChildAt(0)).getChildAt(0).performClick();
    }

    @Test
    public void residentAddressAddedThenUpdated() throws Exception {
        // Location must be on and the helper placed near the orders before the address chooser can
        // list places around its position.
        AppRun.locationOn();
        main = AppRun.logIn("13800000001");
        AppRun.arriveNearTheOrders();
        // The chooser searches around the stored latitude, so it must be set before the chooser
        // opens.
        waitUntil("the helper's position", () -> BLApplication.Companion.getLat() != 0.0);
        Activity address = open(main, R.id.row_address);
        assertEquals("请选择常驻地址", toastAfter(() -> tap(address, R.id.tv_save)));

        Intent chooser = startedAfter(() -> tap(address, R.id.ll_address));
        assertEquals(ChooseAddressActivity.class.getName(), chooser.getComponent().getClassName());
        Activity choose = start(chooser);
        RecyclerView places = choose.findViewById(R.id.mRecyclerView);
        // Two places are found near the helper's position.
        waitUntil("the places nearby", () -> places.getAdapter().getItemCount() == 2);
        assertEquals(SearchAddressActivity.class.getName(), startedAfter(() -> tap(choose, R.id.tvSearch)).getComponent().getClassName());
        row(places, 0).performClick();
        // The chooser's result goes to the address screen by hand; its name fills tv_name.
        shadowOf(address).receiveResult(chooser, shadowOf(choose).getResultCode(), shadowOf(choose).getResultIntent());
        assertEquals("武林广场", text(address, R.id.tv_name));
        type(address, R.id.et_address, "3号楼");
        assertEquals("保存成功", toastAfter(() -> tap(address, R.id.tv_save)));
        // Saving sends the typed detail with the chosen place, and the server keeps it under the
        // helper's address.
        assertEquals("3号楼", server.helper("1").getAsJsonObject("address").get("detailedAddress").getAsString());

        Activity again = open(main, R.id.row_address);
        // A second opening loads the saved place, and saving again updates the same record.
        waitUntil("the saved address", () -> text(again, R.id.tv_name).equals("武林广场"));
        type(again, R.id.et_address, "5号楼");
        assertEquals("保存成功", toastAfter(() -> tap(again, R.id.tv_save)));
        assertEquals("5号楼", server.helper("1").getAsJsonObject("address").get("detailedAddress").getAsString());
    }

    @Test
    public void searchAddressByKeyword() throws Exception {
        Activity search = start(new Intent(context(), SearchAddressActivity.class));
        type(search, R.id.etContent, "银泰");
        RecyclerView places = search.findViewById(R.id.mRecyclerView);
        waitUntil("the place found", () -> places.getAdapter().getItemCount() == 1);
        row(places, 0).performClick();
        // The picked place comes back as a PoiItem parcelable in the "data" extra.
        assertEquals("湖滨银泰", ((com.amap.api.services.core.PoiItem) shadowOf(search).getResultIntent().getParcelableExtra("data")).getTitle());
    }

    @Test
    public void feedbackChecksPicturesAndSends() throws Exception {
        main = AppRun.logIn("13800000001");
        Activity feedback = open(main, R.id.row_feedback);
        // The expected toast text ends in a space, and the match is exact.
        assertEquals("反馈内容不能为空 ", toastAfter(() -> tap(feedback, R.id.tv_right)));
        type(feedback, R.id.etContent, new String(new char[250]).replace('\0', '好'));
        // The field caps input at 200 characters: of the 250 typed, 200 stay, and the counter then
        // shows zero left.
        assertEquals(200, ((TextView) feedback.findViewById(R.id.etContent)).length());
        waitUntil("the counter", () -> text(feedback, R.id.tv_count).equals("还可以输入0字"));
        type(feedback, R.id.etPhone, "123");
        // A three-digit phone is refused before the pictures are checked.
        assertEquals("手机号格式不正确", toastAfter(() -> tap(feedback, R.id.tv_right)));

        RecyclerView pictures = feedback.findViewById(R.id.rvImages);
        pickPhoto(feedback, startedAfter(() -> row(pictures, 0).findViewById(R.id.imageView).performClick()));
        // Picking a photo adds one row for it; its delete button takes the row away again, back to
        // one.
        assertEquals(2, pictures.getAdapter().getItemCount());
        row(pictures, 0).findViewById(R.id.tvDelete).performClick();
        assertEquals(1, pictures.getAdapter().getItemCount());
        // A photo is picked again so the sent feedback carries a picture.
        pickPhoto(feedback, startedAfter(() -> row(pictures, 0).findViewById(R.id.imageView).performClick()));

        type(feedback, R.id.etContent, "希望增加夜间订单");
        type(feedback, R.id.etPhone, "13800000001");
        assertEquals("反馈成功", toastAfter(() -> tap(feedback, R.id.tv_right)));
        JsonObject sent = server.feedback().get(0);
        assertEquals("希望增加夜间订单", sent.get("feedbackContent").getAsString());
        // The first stored feedback keeps the text and a picOne URL whose file downloads with some
        // bytes.
        assertTrue(download(sent.get("picOne").getAsString()).length > 0);
    }
}
