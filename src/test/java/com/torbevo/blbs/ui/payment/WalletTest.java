/*
 * Tests helper 1's account security, payment password, Alipay binding, wallet, withdrawal records,
 * balance, bill and bank card screens. Screens are opened by tapping rows through open, filled in
 * with type, and checked through toasts, started intents and the helper record the server keeps.
 * Steps that would happen on another device are sent straight to the server with post. SMS codes
 * are read back from the server by phone number, so each code is read after its own send.
 */
package com.torbevo.blbs.ui.payment;

import static com.torbevo.blbs.AppRun.text;
import static com.torbevo.blbs.AppRun.open;
import static com.torbevo.blbs.AppRun.context;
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
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.tencent.mmkv.MMKV;
import com.torbevo.blbs.AppRun;
import com.torbevo.blbs.R;
import com.torbevo.blbs.ui.login.LoginForgetActivity;
import com.torbevo.blbs.ui.mine.MineBankCardActivity;
import com.torbevo.blbs.ui.mine.MineBankCardAddActivity;
import com.torbevo.blbs.ui.mine.MineBillActivity;
import com.torbevo.blbs.ui.mine.MineChangeMobileActivity;
import com.torbevo.blbs.ui.mine.MineChangePasswordActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import cn.kt.baselib.utils.StringsKt;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import standin.StandInServer;

/** Account security, the payment password, Alipay, the wallet, the bill and bank cards. */
@RunWith(RobolectricTestRunner.class)
public class WalletTest {
    @Rule
    public final AppRun.EndScreens screens = new AppRun.EndScreens();
    private StandInServer server;
    private Activity main;

    @Before
    public void setUp() throws Exception {
        server = AppRun.server();
        main = AppRun.logIn("13800000001");
    }

    /** The helper does this through the app on another phone: posts a form to the server. */
    private void post(String path, String... pairs) throws Exception {
        // Every form carries helperId 1. The pairs are read two at a time as name then value, so
        // an odd count throws.
        FormBody.Builder form = new FormBody.Builder().add("helperId", "1");
        for (int i = 0; i < pairs.length; i += 2) form.add(pairs[i], pairs[i + 1]);
        // The response is closed at once; only the server's state is checked afterwards.
        new OkHttpClient().newCall(new Request.Builder().url("http://" + StandInServer.ADDRESS + "/" + path).post(form.build()).build()).execute().close();
    }

    /** Alipay bound and the payment password 123456 set, as on another phone. */
    private void bindAlipayAndSetPayPassword() throws Exception {
        // Each send is followed by the request that uses its code, before the next send.
        post("helper/sendSmsForteTel", "type", "9");
        post("helper/bindingZFBWX", "account", "zs@example.com", "accountName", "张三", "type", "1", "code", server.smsCode("13800000001"));
        post("helper/sendSmsForteTel", "type", "1");
        post("helper/setPayPassword", "newPayPassword", StringsKt.md5("123456"), "way", "1", "code", server.smsCode("13800000001"));
    }

    @Test
    public void loginPasswordAndPhoneFromAccountSecurity() throws Exception {
        // Before any payment password is set, the forgot link is hidden and the Alipay row still
        // offers binding.
        Activity safe = open(main, R.id.row_safe);
        assertEquals(View.GONE, safe.findViewById(R.id.pay_psd_forgot_tv).getVisibility());
        assertEquals("绑定支付宝", text(safe, R.id.bind_alipay_tv));

        Activity password = open(safe, R.id.login_psd_tv);
        assertEquals(MineChangePasswordActivity.class, password.getClass());
        type(password, R.id.et_oldPassword, "123456");
        type(password, R.id.et_password, "654321");
        // Three submits follow: first with a confirmation that differs, then with a wrong old
        // password, then with the right one, each getting its own toast.
        type(password, R.id.et_passwordConfirm, "654320");
        assertEquals("新密码和确认密码不一致", toastAfter(() -> tap(password, R.id.commit_tv)));
        type(password, R.id.et_oldPassword, "111111");
        type(password, R.id.et_passwordConfirm, "654321");
        assertEquals("原密码错误", toastAfter(() -> tap(password, R.id.commit_tv)));
        type(password, R.id.et_oldPassword, "123456");
        assertEquals("修改密码成功", toastAfter(() -> tap(password, R.id.commit_tv)));
        // The server stores the MD5 of the new password.
        assertEquals(StringsKt.md5("654321"), server.helper("1").get("password").getAsString());
        assertEquals(LoginForgetActivity.class.getName(), startedAfter(() -> tap(password, R.id.tv_forget)).getComponent().getClassName());

        Activity phone = open(safe, R.id.reset_phone_tv);
        assertEquals(MineChangeMobileActivity.class, phone.getClass());
        // toastAfter waits for the send to be answered before the code is read from the server.
        toastAfter(() -> tap(phone, R.id.send_code_tv)); // the code is sent
        type(phone, R.id.new_phone_et, "13900000088");
        type(phone, R.id.sms_code_et, server.smsCode("13800000001"));
        tap(phone, R.id.commit_tv);
        waitUntil("the new phone", () -> server.helper("1").get("phone").getAsString().equals("13900000088"));
        // Both the server record and the phone number kept on the device must change.
        waitUntil("the phone kept", () -> "13900000088".equals(MMKV.defaultMMKV().decodeString("userPhone")));
    }

    @Test
    public void paymentPasswordSetChangedAndReset() throws Exception {
        Activity safe = open(main, R.id.row_safe);
        Activity set = open(safe, R.id.pay_psd_tv);
        assertEquals("设置支付密码", text(set, R.id.tv_title));
        toastAfter(() -> tap(set, R.id.send_code_tv)); // the code is sent
        type(set, R.id.code_et, server.smsCode("13800000001"));
        // With a 5-digit password, and with two 6-digit entries that differ, the commit button
        // stays disabled; matching 6-digit entries enable it.
        type(set, R.id.psd_et, "12345");
        type(set, R.id.psd_again_et, "12345");
        assertFalse(set.findViewById(R.id.commit_tv).isEnabled());
        type(set, R.id.psd_et, "123456");
        assertFalse(set.findViewById(R.id.commit_tv).isEnabled());
        type(set, R.id.psd_again_et, "123456");
        assertTrue(set.findViewById(R.id.commit_tv).isEnabled());
        Intent done = startedAfter(() -> tap(set, R.id.commit_tv));
        assertEquals(PayPsdSetSuccessActivity.class.getName(), done.getComponent().getClassName());
        assertEquals("支付密码设置成功", text(start(done), R.id.content_tv));
        assertEquals(StringsKt.md5("123456"), server.helper("1").get("payPassword").getAsString());

        // Once the password is set, reopening account security shows the forgot link, and the
        // password row leads to the change screen.
        Activity safeAgain = open(main, R.id.row_safe);
        assertEquals(View.VISIBLE, safeAgain.findViewById(R.id.pay_psd_forgot_tv).getVisibility());
        Activity change = open(safeAgain, R.id.pay_psd_tv);
        assertEquals(ChangePayPsdActivity.class, change.getClass());
        // A wrong old payment password is refused with its own toast before the right one is
        // tried.
        type(change, R.id.old_psd_et, "000000");
        type(change, R.id.psd_et, "654321");
        type(change, R.id.psd_again_et, "654321");
        assertEquals("原支付密码错误", toastAfter(() -> tap(change, R.id.commit_tv)));
        type(change, R.id.old_psd_et, "123456");
        // Success starts another screen, and waiting for it means the server has answered before
        // the check.
        startedAfter(() -> tap(change, R.id.commit_tv));
        assertEquals(StringsKt.md5("654321"), server.helper("1").get("payPassword").getAsString());

        // The forgot path resets the password with an SMS code instead of the old password.
        Activity forgot = open(safeAgain, R.id.pay_psd_forgot_tv);
        assertEquals("忘记支付密码", text(forgot, R.id.tv_title));
        toastAfter(() -> tap(forgot, R.id.send_code_tv)); // the code is sent
        type(forgot, R.id.code_et, server.smsCode("13800000001"));
        type(forgot, R.id.psd_et, "111111");
        type(forgot, R.id.psd_again_et, "111111");
        startedAfter(() -> tap(forgot, R.id.commit_tv));
        assertEquals(StringsKt.md5("111111"), server.helper("1").get("payPassword").getAsString());
    }

    @Test
    public void bindAlipayShownBackOnAccountSecurity() throws Exception {
        Activity safe = open(main, R.id.row_safe);
        Activity bind = open(safe, R.id.bind_alipay_tv);
        assertEquals("绑定支付宝", text(bind, R.id.tv_title));
        // The account phone is shown with its middle four digits masked.
        assertEquals("138****0001", text(bind, R.id.user_phone_tv));
        toastAfter(() -> tap(bind, R.id.send_sms_code_tv)); // the code is sent
        type(bind, R.id.accountName_et, "张三");
        type(bind, R.id.account_et, "zs@example.com");
        // Submit stays disabled until the SMS code is also filled in.
        assertFalse(bind.findViewById(R.id.commit_tv).isEnabled());
        type(bind, R.id.sms_code_et, server.smsCode("13800000001"));
        assertTrue(bind.findViewById(R.id.commit_tv).isEnabled());
        assertEquals("成功", toastAfter(() -> tap(bind, R.id.commit_tv)));
        assertEquals("zs@example.com", server.helper("1").get("zfbAccount").getAsString());
        // Account security, opened again, shows the change label once an account is bound.
        assertEquals("更换支付宝", text(open(main, R.id.row_safe), R.id.bind_alipay_tv));
    }

    @Test
    public void walletWithdrawToAlipayAndItsRecords() throws Exception {
        Activity wallet = open(main, R.id.row_wallet);
        // Helper 1 starts with a balance of 15.5.
        waitUntil("the balance", () -> text(wallet, R.id.money_tv).equals("15.5"));
        assertEquals("请先绑定支付宝", toastAfter(() -> tap(wallet, R.id.alipay_withdrawal_iv)));

        bindAlipayAndSetPayPassword();
        // this phone has not set a payment password yet
        assertEquals(SetPayPsdActivity.class.getName(), startedAfter(() -> tap(wallet, R.id.alipay_withdrawal_iv)).getComponent().getClassName());
        // The wallet checks a flag kept on the device, so it is set here for the next tap to reach
        // the withdrawal screen.
        MMKV.defaultMMKV().encode("IS_HAVE_PAY_PWD", true);
        Intent withdrawIntent = startedAfter(() -> tap(wallet, R.id.alipay_withdrawal_iv));
        Activity withdraw = start(withdrawIntent);
        type(withdraw, R.id.account_id_et, "zs@example.com");
        type(withdraw, R.id.account_name_et, "张三");
        // 20 is over the 15.5 balance and keeps submit disabled; 10 with a 5-digit password does
        // the same.
        type(withdraw, R.id.account_money_et, "20");
        type(withdraw, R.id.account_pwd_et, "123456");
        assertFalse("over the balance", withdraw.findViewById(R.id.wechat_withdrawal_tv).isEnabled());
        type(withdraw, R.id.account_money_et, "10");
        type(withdraw, R.id.account_pwd_et, "12345");
        assertFalse("a short password", withdraw.findViewById(R.id.wechat_withdrawal_tv).isEnabled());
        // The server refuses a wrong password with a toast, and the screen stays open.
        type(withdraw, R.id.account_pwd_et, "654321");
        assertEquals("支付密码错误", toastAfter(() -> tap(withdraw, R.id.wechat_withdrawal_tv)));
        assertFalse("a refused withdrawal stays to be corrected", withdraw.isFinishing());
        type(withdraw, R.id.account_pwd_et, "123456");
        assertEquals("成功", toastAfter(() -> tap(withdraw, R.id.wechat_withdrawal_tv)));
        assertTrue(withdraw.isFinishing());

        Activity records = open(wallet, R.id.tv_right);
        RecyclerView list = records.findViewById(R.id.withdraw_list_rv);
        waitUntil("the record", () -> list.getAdapter().getItemCount() == 1);
        assertEquals("提现到支付宝", ((TextView) row(list, 0).findViewById(R.id.type_name_tv)).getText().toString());
        // 15.5 less the 10 withdrawn leaves 5.50, which the record shows.
        assertEquals("余额：5.50元", ((TextView) row(list, 0).findViewById(R.id.balance_tv)).getText().toString());
    }

    /** A second page of records, then leaving the list and coming back: no record shows twice. */
    @Test
    public void recordsPagedThenShownAgain() throws Exception {
        bindAlipayAndSetPayPassword();
        // Twenty-one withdrawals of 0.5 (10.5 in all, within the 15.5 balance) make one more
        // record than the first page of 20 holds.
        for (int i = 0; i < 21; i++) post("helper/withdrawDepositForZFBWX", "account", "zs@example.com", "accountName", "张三", "payPassword", StringsKt.md5("123456"), "price", "0.5", "way", "2");
        org.robolectric.android.controller.ActivityController<WithdrawListActivity> screen = AppRun.build(WithdrawListActivity.class, null).setup();
        RecyclerView list = screen.get().findViewById(R.id.withdraw_list_rv);
        waitUntil("the first page", () -> list.getAdapter().getItemCount() == 20);
        // Gives the list a size, so scrolling to row 19 reaches its end and loads the next page.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        list.smoothScrollToPosition(19);
        waitUntil("the second page", () -> list.getAdapter().getItemCount() == 21);
        // Stopping and restarting the screen reloads it; after a second the count must be 20, not
        // 21 or 41.
        screen.pause().stop().restart().start().resume();
        AppRun.pause(1000);
        assertEquals(20, list.getAdapter().getItemCount());
    }

    @Test
    public void noWithdrawalsShowTheEmptyView() throws Exception {
        Activity records = start(new Intent(context(), WithdrawListActivity.class));
        // With no withdrawals, the error hint block shows the empty text.
        waitUntil("the empty view", () -> records.findViewById(R.id.err_hint_ll).getVisibility() == View.VISIBLE);
        assertEquals("暂无数据", text(records, R.id.err_hint_tv));
    }

    @Test
    public void balanceAndBill() throws Exception {
        bindAlipayAndSetPayPassword();
        // A withdrawal of 5 leaves 10.50 of the 15.5 and puts one 5.00 entry in the bill.
        post("helper/withdrawDepositForZFBWX", "account", "zs@example.com", "accountName", "张三", "payPassword", StringsKt.md5("123456"), "price", "5", "way", "2");
        Activity balance = open(main, R.id.row_balance);
        waitUntil("the balance", () -> text(balance, R.id.tv_balance).contains("10.50"));
        // The balance screen's withdraw button answers with a notice toast.
        assertEquals("此功能暂未开放，需提现请联系平台", toastAfter(() -> tap(balance, R.id.tv_withdraw)));
        Activity bill = open(balance, R.id.tv_bill);
        assertEquals(MineBillActivity.class, bill.getClass());
        RecyclerView rows = bill.findViewById(R.id.rv_bill);
        waitUntil("the bill", () -> rows.getAdapter().getItemCount() == 1);
        assertEquals("¥5.00", ((TextView) row(rows, 0).findViewById(R.id.tv_money)).getText().toString());
    }

    @Test
    public void bankCardAddedRemovedAndWithdrawnTo() throws Exception {
        Activity cards = open(main, R.id.row_bank_cards);
        // The helper starts with no cards.
        waitUntil("no cards", () -> text(cards, R.id.tv_cardCount).equals("共0张"));
        Activity add = open(cards, R.id.ll_add);
        assertEquals(MineBankCardAddActivity.class, add.getClass());
        type(add, R.id.et_name, "张三");
        type(add, R.id.et_cardNumber, "6222021234567890123");
        // The bank name is filled in from the card number.
        waitUntil("the bank by its number", () -> text(add, R.id.tv_bankName).equals("中国工商银行"));
        type(add, R.id.new_phone_et, "13900000066");
        // tapped twice before the first answer: the code is sent, and one countdown runs
        toastAfter(() -> {
            tap(add, R.id.send_code_tv);
            tap(add, R.id.send_code_tv);
        });
        waitUntil("the countdown", () -> text(add, R.id.send_code_tv).equals("59s"));
        AppRun.pause(500);
        assertEquals("59s", text(add, R.id.send_code_tv));
        type(add, R.id.sms_code_et, server.smsCode("13900000066"));
        // Adding is refused until the agreement is ticked.
        assertEquals("请先阅读并同意用户协议", toastAfter(() -> tap(add, R.id.tv_add)));
        tap(add, R.id.iv_agree);
        assertEquals("添加银行卡成功", toastAfter(() -> tap(add, R.id.tv_add)));

        // A second card is added on the server under another phone, so the list shows two cards.
        post("helper/sendSmsForteTel", "phone", "13900000077");
        post("helper/insertBankCard", "bankCardNumber", "6217001234567890123", "bankName", "中国建设银行", "cardPeople", "张三",
                "phone", "13900000077", "code", server.smsCode("13900000077"));
        Activity list = open(main, R.id.row_bank_cards);
        RecyclerView rows = list.findViewById(R.id.rv_bank);
        waitUntil("two cards", () -> text(list, R.id.tv_cardCount).equals("共2张"));
        // Removing row 1, the card added on the server, first sends a code to the account phone
        // and opens a popup to enter it.
        assertEquals("发送成功", toastAfter(() -> row(rows, 1).findViewById(R.id.tv_remove).performClick()));
        View code = shadowOf(context()).getLatestPopupWindow().getContentView();
        String sent = server.smsCode("13800000001");
        ((TextView) code.findViewById(R.id.et_sms_code)).setText(String.format("%04d", (Integer.parseInt(sent) + 1) % 10000));
        assertEquals("验证码错误", toastAfter(() -> code.findViewById(R.id.tv_sure).performClick()));
        // After the refused code, both cards are still on the server.
        assertEquals(2, server.helper("1").getAsJsonArray("bankCards").size());
        ((TextView) code.findViewById(R.id.et_sms_code)).setText(sent);
        code.findViewById(R.id.tv_sure).performClick();
        waitUntil("the card unbound", () -> text(list, R.id.tv_cardCount).equals("共1张"));
        // The right code unbinds the card and closes the popup; the card left is the one added on
        // screen.
        assertFalse(shadowOf(context()).getLatestPopupWindow().isShowing());
        assertEquals("6222021234567890123", server.helper("1").getAsJsonArray("bankCards").get(0).getAsJsonObject().get("bankCardNumber").getAsString());

        Activity apply = open(main, R.id.row_bank_withdraw);
        assertEquals("请选择银行卡", toastAfter(() -> tap(apply, R.id.tv_withdraw)));
        Intent choose = startedAfter(() -> tap(apply, R.id.ll_choose));
        // Choosing a card opens the card list in choose mode.
        assertTrue(choose.getBooleanExtra("IS_CHOOSE", false));
        Activity chooser = start(choose);
        RecyclerView choices = chooser.findViewById(R.id.rv_bank);
        waitUntil("the card", () -> choices.getAdapter().getItemCount() == 1);
        row(choices, 0).performClick();
        // Robolectric doesn't pass results between activities on its own, so the chooser's result
        // is handed to apply directly.
        shadowOf(apply).receiveResult(choose, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
        assertEquals("中国工商银行", text(apply, R.id.tv_bankName));
        // The whole balance of 15.50 is shown, and tv_all is tapped before withdrawing.
        waitUntil("the balance", () -> text(apply, R.id.tv_balance).equals("¥15.50"));
        tap(apply, R.id.tv_all);
        // Clears earlier toasts, so the 发送成功 toast from the card removal can't be taken for this
        // send's.
        ShadowToast.reset();
        assertEquals("发送成功", toastAfter(() -> tap(apply, R.id.tv_withdraw)));
        View popup = shadowOf(context()).getLatestPopupWindow().getContentView();
        ((TextView) popup.findViewById(R.id.et_sms_code)).setText(server.smsCode("13800000001"));
        assertEquals("申请提现成功", toastAfter(() -> popup.findViewById(R.id.tv_sure).performClick()));
        // The withdrawal is confirmed with the SMS code in a popup, and the server then lists
        // exactly one withdrawal.
        assertEquals(1, server.helper("1").getAsJsonArray("withdrawals").size());
    }
}
