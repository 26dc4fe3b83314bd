package com.torbevo.blbs;

import static com.torbevo.blbs.AppRun.nextStarted;
import static com.torbevo.blbs.AppRun.waitUntil;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torbevo.blbs.ui.login.LoginGuideActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

/**
 * The app's start, as its host runs it (the README's start command): the stand-in server, then the
 * launcher activity from the manifest; the user allows the permissions it asks for, the countdown
 * runs (on a first launch the user pages through the guide), and each screen that shows is printed with its visible texts and saved as a screenshot in
 * target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    @Rule
    public final AppRun.EndScreens screens = new AppRun.EndScreens();

    @Test
    public void start() throws Exception {
        AppRun.server();
        Activity welcome = AppRun.launch();
        show(welcome);
        ShadowActivity.PermissionsRequest request = shadowOf(welcome).getLastRequestedPermission();
        if (request != null) {
            nextStarted(); // the system's permission dialog: the user allows all
            int[] granted = new int[request.requestedPermissions.length];
            Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
            shadowOf(AppRun.context()).grantPermissions(request.requestedPermissions);
            welcome.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
        }
        final Intent[] next = new Intent[1];
        waitUntil("the welcome countdown", () -> (next[0] = nextStarted()) != null);
        Activity screen = AppRun.start(next[0]);
        show(screen);
        if (screen instanceof LoginGuideActivity) {
            // the user pages to the end of the guide and taps its button
            ((ViewPager) screen.findViewById(R.id.vp_guide)).setCurrentItem(2);
            screen.findViewById(R.id.tv_skip).performClick();
            show(AppRun.start(nextStarted()));
        }
    }

    private static void show(Activity activity) throws Exception {
        View root = activity.getWindow().getDecorView();
        StringBuilder texts = new StringBuilder();
        collectTexts(root, texts);
        System.out.println("SCREEN " + activity.getClass().getName() + ":" + texts);
        File dir = new File("target/screens");
        dir.mkdirs();
        File png = new File(dir, activity.getClass().getSimpleName() + ".png");
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("  screenshot: " + png.getPath());
    }

    private static void collectTexts(View view, StringBuilder texts) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append(" [").append(((TextView) view).getText()).append(']');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
