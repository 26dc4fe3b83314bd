/*
 * Sends broadcasts to the push receivers the manifest registers and checks what they log or start.
 * It also opens the debug panel that a long press shows on a debuggable build. Broadcasts go
 * through the application context and are delivered only when the main looper is idled, and one
 * receiver is also called directly. Log lines are read from Robolectric's ShadowLog. setUp calls
 * AppRun.server() and discards the server it returns.
 */
package com.torbevo.blbs.jpush;

import static com.torbevo.blbs.AppRun.context;
import static com.torbevo.blbs.AppRun.nextStarted;
import static com.torbevo.blbs.AppRun.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

import com.torbevo.blbs.AppRun;
import com.torbevo.blbs.R;
import com.torbevo.blbs.broadcast.ForegroundBroadcastReceiver;
import com.torbevo.blbs.ui.login.LoginActivity;
import com.torbevo.blbs.ui.login.LoginWelcomeActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** The push receivers the manifest registers, and the debug panel of a debuggable build. */
@RunWith(RobolectricTestRunner.class)
public class ReceiversAndDebugTest {
    @Rule
    public final AppRun.EndScreens screens = new AppRun.EndScreens();

    @Before
    public void setUp() throws Exception {
        AppRun.server();
    }

    private boolean logged(String text) {
        // True when any captured log message contains the text, whatever its tag or level.
        return ShadowLog.getLogs().stream().anyMatch(log -> log.msg.contains(text));
    }

    @Test
    public void pushBroadcastsAreLoggedByAction() {
        context().sendBroadcast(new Intent("cn.jpush.android.intent.REGISTRATION").putExtra("cn.jpush.android.REGISTRATION_ID", "reg-1"));
        context().sendBroadcast(new Intent("cn.jpush.android.intent.NOTIFICATION_OPENED").putExtra("cn.jpush.android.NOTIFICATION_ID", 7));
        // Robolectric queues broadcasts on the main looper, so idling it runs both receivers
        // before the log checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(logged("接收Registration Id : reg-1"));
        assertTrue(logged("用户点击打开了通知"));
    }

    @Test
    public void anUnhandledPushActionIsLoggedAsSuch() {
        MyReceiver receiver = new MyReceiver();
        // The receiver is called directly instead of by broadcast, so the unknown action reaches
        // its fallback branch.
        receiver.onReceive(context(), new Intent("cn.jpush.android.intent.SOMETHING_ELSE").putExtra("k", "v"));
        assertTrue(logged("Unhandled intent - cn.jpush.android.intent.SOMETHING_ELSE"));
    }

    @Test
    public void theForegroundBroadcastOpensTheWelcomeScreen() {
        context().sendBroadcast(new Intent(context(), ForegroundBroadcastReceiver.class));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(LoginWelcomeActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void aLongPressShowsTheDebugPanel() throws Exception {
        FragmentActivity login = (FragmentActivity) AppRun.start(new Intent(context(), LoginActivity.class));
        // the task Android reports as running: this screen
        android.app.ActivityManager.RunningTaskInfo task = new android.app.ActivityManager.RunningTaskInfo();
        task.topActivity = login.getComponentName();
        // setTasks makes the activity manager report this list as the running tasks. The assertion
        // below shows the panel takes the top activity's class name from it.
        shadowOf((android.app.ActivityManager) context().getSystemService(android.content.Context.ACTIVITY_SERVICE))
                .setTasks(java.util.Collections.singletonList(task));
        login.findViewById(android.R.id.content).performLongClick();
        // The panel is a dialog fragment tagged cd whose view exists only after it is shown, hence
        // the wait on both.
        waitUntil("the panel", () -> AppRun.dialog(login, "cd") != null && AppRun.dialog(login, "cd").getView() != null);
        TextView screen = AppRun.dialog(login, "cd").getView().findViewById(R.id.long_click_fragment_tv);
        assertEquals(LoginActivity.class.getName(), screen.getText().toString());
        // The address field shows the base URL of the server the app talks to.
        assertEquals("http://127.0.0.1:18480/", ((TextView) AppRun.dialog(login, "cd").getView().findViewById(R.id.ip_address_tv)).getText().toString());
    }
}
