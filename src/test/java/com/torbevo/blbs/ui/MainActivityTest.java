/*
 * Checks how the home screen handles a session kept as userId and token in MMKV's default store.
 * Logging out clears both keys and restarts the home screen with STATUS 0. Once the running screen
 * receives that intent, it opens login and finishes. A home screen created without those keys
 * opens login straight away and finishes.
 */
package com.torbevo.blbs.ui;

import static com.torbevo.blbs.AppRun.nextStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.tencent.mmkv.MMKV;
import com.torbevo.blbs.AppRun;
import com.torbevo.blbs.R;
import com.torbevo.blbs.ui.login.LoginActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Rule
    public final AppRun.EndScreens screens = new AppRun.EndScreens();

    @Before
    public void setUp() throws Exception {
        AppRun.server();
    }

    @Test
    public void logOutClearsTheSessionAndReturnsToLogin() {
        // Seeding both keys gives a session, so the home screen stays open.
        MMKV.defaultMMKV().encode("userId", "1");
        MMKV.defaultMMKV().encode("token", "t");
        ActivityController<MainActivity> main = AppRun.build(MainActivity.class, null).setup();
        assertFalse(main.get().isFinishing());

        main.get().findViewById(R.id.row_logout).performClick();
        Intent again = nextStarted();
        assertEquals(MainActivity.class.getName(), again.getComponent().getClassName());
        // A default of -1 makes a missing STATUS extra fail the check.
        assertEquals(0, again.getIntExtra("STATUS", -1));
        assertNull(MMKV.defaultMMKV().decodeString("userId"));
        assertNull(MMKV.defaultMMKV().decodeString("token"));

        main.newIntent(again); // singleTask: the running home screen receives it
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(main.get().isFinishing());
    }

    @Test
    public void withoutASessionHomeOpensLogin() {
        MainActivity main = AppRun.build(MainActivity.class, null).setup().get();
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(main.isFinishing());
    }
}
