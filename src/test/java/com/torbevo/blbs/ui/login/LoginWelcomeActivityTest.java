/*
 * Tests for the launch screen, which runs a countdown and then opens the next screen.
 * launchAndWait grants the permissions, launches the app and polls until the countdown starts
 * something. Which screen it starts follows MMKV values set before launch. The guide opens on a
 * first launch, login when no userId is stored, and main when one is. Two more tests check that
 * atc is filled from the server and that denied permissions only cost a toast.
 */
package com.torbevo.blbs.ui.login;

import static com.torbevo.blbs.AppRun.context;
import static com.torbevo.blbs.AppRun.nextStarted;
import static com.torbevo.blbs.AppRun.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.tencent.mmkv.MMKV;
import com.torbevo.blbs.AppRun;
import com.torbevo.blbs.application.BLApplication;
import com.torbevo.blbs.ui.MainActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginWelcomeActivityTest {
    @Rule
    public final AppRun.EndScreens screens = new AppRun.EndScreens();
    /**
     * Granted before launch in launchAndWait; the denied test grants none and answers the request
     * the screen makes itself.
     */
    private static final String[] PERMISSIONS = {Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.READ_PHONE_STATE};

    @Before
    public void setUp() throws Exception {
        // Called only to set up the server, which the launch screen's atc request and later
        // screens reach.
        AppRun.server();
    }

    /** Launches with the permissions granted and waits for the countdown to open the next screen. */
    private Intent launchAndWait() throws Exception {
        shadowOf(context()).grantPermissions(PERMISSIONS);
        Activity welcome = AppRun.launch();
        assertEquals(LoginWelcomeActivity.class, welcome.getClass());
        // A one-element array lets the lambda keep the intent it found, since each nextStarted
        // call takes the next recorded start.
        final Intent[] next = new Intent[1];
        waitUntil("the countdown to end", () -> (next[0] = nextStarted()) != null);
        return next[0];
    }

    @Test
    public void firstLaunchShowsTheGuideOnce() throws Exception {
        Intent next = launchAndWait();
        assertEquals(LoginGuideActivity.class.getName(), next.getComponent().getClassName());

        // Clearing the flag lets a second launch in the same run go through the welcome flow
        // again; it ending on login shows the first launch recorded that the guide was seen.
        BLApplication.Companion.setAlreadyLaunch(false);
        assertEquals(LoginActivity.class.getName(), launchAndWait().getComponent().getClassName());
    }

    @Test
    public void noStoredUserEndsOnLogin() throws Exception {
        // Marks the guide as seen, so with no userId the countdown can only lead to login.
        MMKV.defaultMMKV().encode("isFirstLaunch", false);
        assertEquals(LoginActivity.class.getName(), launchAndWait().getComponent().getClassName());
    }

    @Test
    public void storedUserEndsOnMain() throws Exception {
        MMKV.defaultMMKV().encode("isFirstLaunch", false);
        MMKV.defaultMMKV().encode("userId", "1");
        assertEquals(MainActivity.class.getName(), launchAndWait().getComponent().getClassName());
    }

    @Test
    public void atcComesFromTheServer() throws Exception {
        launchAndWait();
        // atc is set from a server reply that may come after the countdown, hence its own wait.
        waitUntil("the atc reply", () -> BLApplication.Companion.getAtc() != null);
        assertEquals("http://127.0.0.1:18480/", BLApplication.Companion.getAtc());
    }

    /** Denied permissions are toasted, and the app goes on to its next screen all the same. */
    @Test
    public void deniedPermissionShowsAToastAndGoesOn() throws Exception {
        Activity welcome = AppRun.launch();
        ShadowActivity.PermissionsRequest request = shadowOf(welcome).getLastRequestedPermission();
        // The permission request shows up as a started activity; it is taken off first so the wait
        // below sees the countdown's screen.
        nextStarted(); // the system's permission dialog
        int[] denied = new int[request.requestedPermissions.length];
        java.util.Arrays.fill(denied, PackageManager.PERMISSION_DENIED);
        // Answers the screen's own request as if the user denied each permission in it.
        welcome.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, denied);
        // Runs what the result handler posted, so the toast exists before it is read.
        shadowOf(android.os.Looper.getMainLooper()).idle();

        assertEquals("未同意运行所需权限，部分功能可能无法正常使用", ShadowToast.getTextOfLatestToast());
        final Intent[] next = new Intent[1];
        waitUntil("the countdown to end", () -> (next[0] = nextStarted()) != null);
        // Denial does not stop the flow: on a first launch the countdown still opens the guide.
        assertEquals(LoginGuideActivity.class.getName(), next[0].getComponent().getClassName());
    }
}
