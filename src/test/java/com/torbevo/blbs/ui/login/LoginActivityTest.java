/*
 * Tests for LoginActivity, which setUp starts fresh before each test. Password login and sms login
 * must both start MainActivity and leave the session in the default MMKV store. Refused input must
 * toast its reason and store no userId. The asserted ids show the seeded phones: the one ending in
 * 01 belongs to user "1", the one ending in 02 to user "2".
 */
package com.torbevo.blbs.ui.login;

import static com.torbevo.blbs.AppRun.start;
import static com.torbevo.blbs.AppRun.startedAfter;
import static com.torbevo.blbs.AppRun.tap;
import static com.torbevo.blbs.AppRun.toastAfter;
import static com.torbevo.blbs.AppRun.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.content.Intent;

import com.tencent.mmkv.MMKV;
import com.torbevo.blbs.AppRun;
import com.torbevo.blbs.R;
import com.torbevo.blbs.ui.MainActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    @Rule
    public final AppRun.EndScreens screens = new AppRun.EndScreens();
    private StandInServer server;
    private Activity login;

    @Before
    public void setUp() throws Exception {
        server = AppRun.server();
        login = start(new Intent(AppRun.context(), LoginActivity.class));
    }

    @Test
    public void passwordLoginStoresTheSessionAndOpensHome() throws Exception {
        type(login, R.id.et_phone, "13800000001");
        type(login, R.id.et_password, "123456");
        Intent next = startedAfter(() -> tap(login, R.id.tv_login));

        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // The session is read back from MMKV, where later screens look for userId, userPhone,
        // token and randomKey.
        assertEquals("1", MMKV.defaultMMKV().decodeString("userId"));
        assertEquals("13800000001", MMKV.defaultMMKV().decodeString("userPhone"));
        assertNotNull(MMKV.defaultMMKV().decodeString("token"));
        assertNotNull(MMKV.defaultMMKV().decodeString("randomKey"));
    }

    @Test
    public void smsLoginWithTheSentCode() throws Exception {
        // tv_switch turns the form to code login, which shows et_code and the send-code button.
        tap(login, R.id.tv_switch);
        type(login, R.id.et_phone, "13800000002");
        assertEquals("发送成功", toastAfter(() -> tap(login, R.id.tv_getVerificationCode)));

        // A code sure to differ from the real one, by the same choice as in the other account
        // tests, must be refused before the right one is tried.
        type(login, R.id.et_code, "000000".equals(server.smsCode("13800000002")) ? "111111" : "000000");
        assertEquals("验证码错误", toastAfter(() -> tap(login, R.id.tv_login)));

        type(login, R.id.et_code, server.smsCode("13800000002"));
        Intent next = startedAfter(() -> tap(login, R.id.tv_login));
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("2", MMKV.defaultMMKV().decodeString("userId"));
    }

    @Test
    public void refusedLoginsShowWhy() throws Exception {
        // Ten digits fail the phone format check before the password is looked at.
        type(login, R.id.et_phone, "1380000000");
        assertEquals("手机号码格式不正确", toastAfter(() -> tap(login, R.id.tv_login)));

        type(login, R.id.et_phone, "13800000001");
        type(login, R.id.et_password, "12345");
        // Five characters fall below the six-to-twenty range the screen checks locally.
        assertEquals("密码长度为6-20位", toastAfter(() -> tap(login, R.id.tv_login)));

        type(login, R.id.et_password, "654321");
        // A well-formed but wrong password can only be refused by the server; no session may be
        // stored after it.
        assertEquals("密码错误", toastAfter(() -> tap(login, R.id.tv_login)));
        assertNull(MMKV.defaultMMKV().decodeString("userId"));
    }

    @Test
    public void linksToRegisterAndForgotPassword() throws Exception {
        assertEquals(LoginRegisteredActivity.class.getName(), startedAfter(() -> tap(login, R.id.tv_register)).getComponent().getClassName());
        // Both links start their screens from the same login activity without it finishing in
        // between.
        assertEquals(LoginForgetActivity.class.getName(), startedAfter(() -> tap(login, R.id.tv_forget)).getComponent().getClassName());
    }
}
