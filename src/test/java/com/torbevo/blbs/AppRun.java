package com.torbevo.blbs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.torbevo.blbs.application.BLApplication;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.StandInServer;

/** Runs the app as its host does: the stand-in server, the launcher from the manifest, real time. */
public final class AppRun {
    private AppRun() {
    }

    /** The screens the running test started, to be ended with it. */
    private static final List<ActivityController<?>> screens = new ArrayList<>();

    /**
     * A rule that every Robolectric test class holds: after each test the answers still on their
     * way come to the screens that asked for them, then the screens that the test started end,
     * newest first, as a device destroys the screens that are left. Their countdowns end with
     * them, and nothing of theirs ticks or answers into the next test's setup.
     */
    public static final class EndScreens extends ExternalResource {
        @Override
        protected void after() {
            // OkGo's client carries the Retrofit calls too
            okhttp3.Dispatcher calls = com.lzy.okgo.OkGo.getInstance().getOkHttpClient().dispatcher();
            BooleanSupplier answered = () -> calls.runningCallsCount() + calls.queuedCallsCount() == 0;
            try {
                do {
                    waitUntil("the answers on their way", answered);
                    pause(100);
                } while (!answered.getAsBoolean());
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            } finally {
                while (!screens.isEmpty()) screens.remove(screens.size() - 1).close();
            }
        }
    }

    /** The stand-in server, back at its seed data, and the app's process state of a fresh start. */
    public static StandInServer server() throws Exception {
        StandInServer server = StandInServer.start();
        server.reset();
        BLApplication.Companion.setAlreadyLaunch(false);
        BLApplication.Companion.setLoginWelcomeShow(false);
        BLApplication.Companion.setAtc(null);
        BLApplication.Companion.setShowShouldLogin(false);
        BLApplication.Companion.setWork(false);
        BLApplication.Companion.setShowOrder(false);
        BLApplication.Companion.setLat(0.0);
        BLApplication.Companion.setLng(0.0);
        // a fresh process has a fresh event bus: no screens of earlier tests still listening
        java.lang.reflect.Field bus = org.greenrobot.eventbus.EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
        return server;
    }

    public static android.app.Application context() {
        return RuntimeEnvironment.getApplication();
    }

    /** Lets the main looper run, its clock following real time, until the condition holds; fails after 10 s. */
    public static void waitUntil(String what, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what);
            Thread.sleep(20);
            // the app's clock follows real time
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
        }
    }

    /** Lets the main looper run for a while, in real time. */
    public static void pause(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        waitUntil("time to pass", () -> System.currentTimeMillis() >= end);
    }

    /**
     * Once a list shows its last row it asks for the next page. Its refresh and that request share
     * one page number, so a refresh answered first would be emptied by page 2's empty answer; the
     * test lets that answer come before it changes anything.
     */
    public static void settle() throws InterruptedException {
        pause(500);
    }

    /** The activity the manifest names as MAIN/LAUNCHER, created, started and resumed. */
    public static Activity launch() throws ClassNotFoundException {
        Intent intent = context().getPackageManager().getLaunchIntentForPackage(context().getPackageName());
        return start(intent);
    }

    /** The activity an intent names, created, started and resumed. */
    @SuppressWarnings("unchecked")
    public static Activity start(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        return build(type, intent).setup().get();
    }

    /** The controller of an activity, not yet created; the screen ends with the test (EndScreens). */
    public static <T extends Activity> ActivityController<T> build(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent);
        screens.add(controller);
        return controller;
    }

    /** Runs an action, then waits for the toast it shows and returns its text. */
    public static String toastAfter(Runnable action) throws InterruptedException {
        ShadowToast.reset();
        action.run();
        waitUntil("a toast", () -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    /** Runs an action, then waits for the activity it starts and returns its intent. */
    public static Intent startedAfter(Runnable action) throws InterruptedException {
        nextStarted();
        action.run();
        final Intent[] next = new Intent[1];
        waitUntil("an activity to start", () -> (next[0] = nextStarted()) != null);
        return next[0];
    }

    /** The text a view of an activity shows. */
    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The text a view inside another shows. */
    public static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** Taps a view of an activity and returns the activity it starts, created, started and resumed. */
    public static Activity open(Activity from, int id) throws Exception {
        return start(startedAfter(() -> tap(from, id)));
    }

    /** Types into a text field of an activity. */
    public static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    /** Taps a view of an activity. */
    public static void tap(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    /** Logs in on the login screen with the seed password, and returns the home screen it opens. */
    public static Activity logIn(String phone) throws Exception {
        Activity login = start(new Intent(context(), com.torbevo.blbs.ui.login.LoginActivity.class));
        type(login, R.id.et_phone, phone);
        type(login, R.id.et_password, "123456");
        return start(startedAfter(() -> tap(login, R.id.tv_login)));
    }

    /** A dialog fragment shown by the activity or any of its fragments, by tag, or null. */
    public static android.support.v4.app.DialogFragment dialog(android.support.v4.app.FragmentActivity activity, String tag) {
        return dialog(activity.getSupportFragmentManager(), tag);
    }

    private static android.support.v4.app.DialogFragment dialog(android.support.v4.app.FragmentManager manager, String tag) {
        for (android.support.v4.app.Fragment fragment : manager.getFragments()) {
            if (fragment instanceof android.support.v4.app.DialogFragment && tag.equals(fragment.getTag()) && fragment.isAdded()) {
                return (android.support.v4.app.DialogFragment) fragment;
            }
            android.support.v4.app.DialogFragment child = dialog(fragment.getChildFragmentManager(), tag);
            if (child != null) return child;
        }
        return null;
    }

    /** Waits for a dialog fragment, then taps one of its views. */
    public static void tapInDialog(android.support.v4.app.FragmentActivity activity, String tag, int id) throws InterruptedException {
        waitUntil("the dialog " + tag, () -> dialog(activity, tag) != null && dialog(activity, tag).getView() != null);
        dialog(activity, tag).getView().findViewById(id).performClick();
    }

    /** Lays a list out on a large screen and returns the view of a row. */
    public static View row(android.support.v7.widget.RecyclerView list, int position) {
        list.measure(0, 0);
        list.layout(0, 0, 1080, 6000);
        return list.getLayoutManager().findViewByPosition(position);
    }

    /** Location permitted and GPS on, as the user sets the phone. */
    public static void locationOn() {
        shadowOf(context()).grantPermissions(android.Manifest.permission.ACCESS_COARSE_LOCATION, android.Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf((android.location.LocationManager) context().getSystemService(android.content.Context.LOCATION_SERVICE))
                .setProviderEnabled(android.location.LocationManager.GPS_PROVIDER, true);
    }

    /** The phone's GPS finds the helper near the seed orders (by the lake). */
    public static void arriveNearTheOrders() {
        android.location.Location here = new android.location.Location(android.location.LocationManager.GPS_PROVIDER);
        here.setLatitude(30.2741);
        here.setLongitude(120.1551);
        here.setTime(System.currentTimeMillis());
        shadowOf((android.location.LocationManager) context().getSystemService(android.content.Context.LOCATION_SERVICE)).simulateLocation(here);
    }

    /** The next activity the app started, or null. */
    public static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }
}
