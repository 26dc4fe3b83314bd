/*
 * Returns the application-wide Context that BLApplication's companion holds.
 */
package com.torbevo.blbs.utils;

import android.content.Context;

import com.torbevo.blbs.application.BLApplication;

/**
 * 应用级的 Context
 */
public class Utils {
    public static Context getContext() {
        return BLApplication.Companion.getAppContext();
    }
}
