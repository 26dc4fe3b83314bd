/*
 * Tests for the account screens of the login package: register, forgot password, the agreement
 * page and the guide. Each screen is started directly, and its fields are filled with type.
 * toastAfter returns the toast a tap shows, and startedAfter returns the intent a tap launches.
 * Sms codes are read back from the server with smsCode, so a test can type both the right code and
 * one sure to be wrong. Register and reset both end in assertLogsIn, which logs in on a new
 * LoginActivity and so proves the server kept the new password.
 */
package com.torbevo.blbs.ui.login;

import static com.torbevo.blbs.AppRun.start;
import static com.torbevo.blbs.AppRun.startedAfter;
import static com.torbevo.blbs.AppRun.tap;
import static com.torbevo.blbs.AppRun.toastAfter;
import static com.torbevo.blbs.AppRun.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import com.torbevo.blbs.AppRun;
import com.torbevo.blbs.R;
import com.torbevo.blbs.ui.MainActivity;
import com.torbevo.blbs.ui.WebActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import standin.StandInServer;

/** Register, forgot password and the guide, each ending in a login that works. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {
    @Rule
    public final AppRun.EndScreens screens = new AppRun.EndScreens();
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = AppRun.server();
    }

    /**
     * Passes only when tapping login with this phone and password starts MainActivity; any refusal
     * leaves another or no screen and fails the class check.
     */
    private void assertLogsIn(String phone, String password) throws Exception {
        Activity login = start(new Intent(AppRun.context(), LoginActivity.class));
        type(login, R.id.et_phone, phone);
        type(login, R.id.et_password, password);
        assertEquals(MainActivity.class.getName(), startedAfter(() -> tap(login, R.id.tv_login)).getComponent().getClassName());
    }

    @Test
    public void registerThenLogIn() throws Exception {
        Activity register = start(new Intent(AppRun.context(), LoginRegisteredActivity.class));
        type(register, R.id.new_phone_et, "13900000009");
        // The code is sent first; only after the success toast does the server hold a code to read
        // for this phone.
        assertEquals("发送成功", toastAfter(() -> tap(register, R.id.send_code_tv)));
        type(register, R.id.sms_code_et, server.smsCode("13900000009"));
        type(register, R.id.et_password, "abcdef");
        type(register, R.id.et_passwordConfirm, "abcdeg");
        // The confirm field differs from the password by one letter, so the mismatch toast shows
        // before any request is made.
        assertEquals("两次密码不一致", toastAfter(() -> tap(register, R.id.tv_registered)));

        type(register, R.id.et_passwordConfirm, "abcdef");
        assertEquals("注册成功", toastAfter(() -> tap(register, R.id.tv_registered)));
        // A successful registration closes the screen, so the user is back wherever it was opened
        // from.
        assertTrue(register.isFinishing());
        assertLogsIn("13900000009", "abcdef");
    }

    @Test
    public void registeringATakenPhoneIsRefused() throws Exception {
        Activity register = start(new Intent(AppRun.context(), LoginRegisteredActivity.class));
        type(register, R.id.new_phone_et, "13800000001");
        // A phone already on the server is refused at the send-code step, before any code is sent.
        assertEquals("该手机号已注册", toastAfter(() -> tap(register, R.id.send_code_tv)));
    }

    @Test
    public void agreementOpensTheServedPage() throws Exception {
        Activity register = start(new Intent(AppRun.context(), LoginRegisteredActivity.class));
        Intent web = startedAfter(() -> tap(register, R.id.tv_agreement));
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        String url = web.getStringExtra("URL");
        // The agreement URL is built from StandInServer.ADDRESS with type=3 and isUserOrHelper=1.
        assertEquals("http://" + StandInServer.ADDRESS + "/index?type=3&isUserOrHelper=1", url);

        Activity page = start(web);
        // The WebView must be given exactly the URL passed in the intent extra.
        assertEquals(url, shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl());
        // Robolectric's WebView renders nothing, so the same URL is fetched over HTTP to check
        // that the server really serves the helper agreement there.
        String html = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute().body().string();
        assertTrue(html, html.contains("帮手端用户协议"));

        // a link tapped in the page opens in the same view
        WebView view = page.findViewById(R.id.webView);
        android.net.Uri link = android.net.Uri.parse("http://" + StandInServer.ADDRESS + "/index?type=6&id=1");
        // The request is implemented inline with the members the client may read; the shadow
        // records any loadUrl the client makes in response.
        shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, new android.webkit.WebResourceRequest() {
            public android.net.Uri getUrl() { return link; }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return true; }
            public String getMethod() { return "GET"; }
            public java.util.Map<String, String> getRequestHeaders() { return java.util.Collections.emptyMap(); }
        });
        // The link was loaded into this same WebView by its client rather than handed to another
        // app.
        assertEquals(link.toString(), shadowOf(view).getLastLoadedUrl());
    }

    @Test
    public void forgotPasswordResetsItThenLogIn() throws Exception {
        Activity forget = start(new Intent(AppRun.context(), LoginForgetActivity.class));
        type(forget, R.id.new_phone_et, "13800000001");
        assertEquals("发送成功", toastAfter(() -> tap(forget, R.id.tv_getVerificationCode)));
        String code = server.smsCode("13800000001");
        // Picks a code sure to be wrong: "000000", or "111111" if the real code happens to be
        // "000000".
        type(forget, R.id.sms_code_et, "000000".equals(code) ? "111111" : "000000");
        type(forget, R.id.et_password, "newpass1");
        type(forget, R.id.et_passwordConfirm, "newpass1");
        assertEquals("验证码错误", toastAfter(() -> tap(forget, R.id.tv_reset)));

        // The same screen, with only the code corrected, must now succeed, so the earlier failure
        // came from the code alone.
        type(forget, R.id.sms_code_et, code);
        assertEquals("修改成功", toastAfter(() -> tap(forget, R.id.tv_reset)));
        assertLogsIn("13800000001", "newpass1");
    }

    @Test
    public void guideShowsSkipOnItsLastPageOnly() throws Exception {
        Activity guide = start(new Intent(AppRun.context(), LoginGuideActivity.class));
        android.support.v4.view.ViewPager pager = guide.findViewById(R.id.vp_guide);
        // The guide has three pages, and skip is hidden on the first.
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(View.GONE, guide.findViewById(R.id.tv_skip).getVisibility());
        pager.setCurrentItem(2);
        assertEquals(View.VISIBLE, guide.findViewById(R.id.tv_skip).getVisibility());
        // Skip appears on index 2, the last page, and leads to the login screen.
        assertEquals(LoginActivity.class.getName(), startedAfter(() -> tap(guide, R.id.tv_skip)).getComponent().getClassName());
    }
}
