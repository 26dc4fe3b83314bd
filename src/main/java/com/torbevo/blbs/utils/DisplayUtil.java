/*
 * Converts density-independent pixels to pixels with the screen's density.
 */
package com.torbevo.blbs.utils;

import android.content.Context;

/**
 * 尺寸换算
 */
public class DisplayUtil {

    public static int dip2px(Context context, float dip) {
        // Adding 0.5 before truncating rounds to nearest; for example, 10 dip at density 2.75
        // gives 27.5 + 0.5 = 28.
        return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
