/*
 * Stand-in for PictureSelector's ScreenUtils (com.luck.picture.lib.tools): the screen's size.
 */
package com.luck.picture.lib.tools;

import android.content.Context;

public class ScreenUtils {

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
