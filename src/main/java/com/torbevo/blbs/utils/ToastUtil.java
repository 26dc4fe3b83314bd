/*
 * Shows short toasts through the application context from BLApplication.Companion.getAppContext(),
 * either at the default position or centered with zero offsets.
 */
package com.torbevo.blbs.utils;

import android.view.Gravity;
import android.widget.Toast;

import com.torbevo.blbs.application.BLApplication;

/**
 * Toast 工具类
 *
 */
public class ToastUtil {
    private ToastUtil() {

    }

    public static void show(String msg) {
        Toast.makeText(BLApplication.Companion.getAppContext(), msg, Toast.LENGTH_SHORT).show();
    }

    public static void showCenter(String msg) {
        Toast toast = Toast.makeText(BLApplication.Companion.getAppContext(), msg, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }
}
