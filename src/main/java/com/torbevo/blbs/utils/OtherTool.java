/*
 * Static helpers for screens: dimming a window behind a popup, giving a RecyclerView its layout
 * manager, and hiding the soft keyboard.
 */
package com.torbevo.blbs.utils;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

/**
 * 界面小工具
 */
public class OtherTool {

    /**
     * 设置页面的透明度，弹窗显示时变暗（1.0f 不透明）
     */
    public static void setBackgroundAlpha(float alpha, Activity activity) {
        if (activity == null) return;
        // alpha applies to the whole window; calling again with 1.0f undims it, and a null
        // activity is ignored.
        WindowManager.LayoutParams params = activity.getWindow().getAttributes();
        params.alpha = alpha;
        activity.getWindow().setAttributes(params);
    }

    public static void configRecyclerView(RecyclerView recyclerView, RecyclerView.LayoutManager layoutManager) {
        recyclerView.setLayoutManager(layoutManager);
        // Tells RecyclerView that adapter changes do not change its own size, so it can skip
        // re-measuring itself.
        recyclerView.setHasFixedSize(true);
    }

    public static void hideSoftInput(Activity activity) {
        View focus = activity.getCurrentFocus();
        // Without a focused view there is no window token to close the keyboard from, so nothing
        // happens.
        if (focus == null) return;
        InputMethodManager manager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        manager.hideSoftInputFromWindow(focus.getWindowToken(), 0);
    }
}
