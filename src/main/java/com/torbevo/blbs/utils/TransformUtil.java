/*
 * Formats distances in metres for display.
 */
package com.torbevo.blbs.utils;

import java.util.Locale;

/**
 * 距离换算
 */
public class TransformUtil {

    /**
     * 米换算成显示的距离：不足 1 公里显示米，否则显示保留一位小数的公里，如 850m、1.3km
     */
    public static String transformKm(int meters) {
        if (meters < 1000) return meters + "m";
        // Locale.CHINA fixes the decimal point as '.'; for example, 1260 m gives 1.26, shown as
        // "1.3km".
        return String.format(Locale.CHINA, "%.1fkm", meters / 1000.0);
    }
}
