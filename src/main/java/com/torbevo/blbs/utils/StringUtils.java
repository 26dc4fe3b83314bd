/*
 * Converts loosely typed values into display strings and numbers, falling back to a fixed default
 * ("0.0", " -- ", "" or 0) instead of throwing.
 */
package com.torbevo.blbs.utils;

import java.math.BigDecimal;

/**
 * String 类型 工具类
 */
public class StringUtils {

    /**
     * Only a String passes through, unchanged; null and any other type, e.g. a Double 12.5, give
     * "0.0".
     */
    public static String formatMoneyString(Object money) {
        if (money == null) {
            return "0.0";
        } else {
            if (money instanceof String) {
                return money.toString();
            } else {
                return "0.0";
            }
        }
    }

    /**
     * 格式化String
     */
    public static String formatString(String value) {
        // Only null and "" are replaced; a blank string such as "  " is returned as is.
        if (value == null || value.equals("")) {
            value = " -- ";
        }
        return value;
    }

    /**
     * 格式化Int  转换异常返回0
     */
    public static int formatInt(Object value) {

        // "12" gives 12, 3.9f gives 3 since intValue truncates, a Long gives 0, and "1.5" fails
        // parseInt and reaches the catch, which also leads to 0.
        if (value != null) {
            try {
                if (value instanceof String) {
                    return Integer.parseInt((String) value);
                } else if (value instanceof Integer || value instanceof Float || value instanceof Double) {
                    return ((Number) value).intValue();
                } else if (value instanceof BigDecimal) {
                    return ((BigDecimal) value).intValue();
                } else {
                    return 0;
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        return 0;
    }

    /**
     * ************************************************* <br>
     * <p>
     * 判断字符串是否为空<br>
     * <p>
     * **************************************************
     */
    public static boolean isEmpty(String str) {
        // Trimming first makes a whitespace-only string count as empty.
        return str == null || "".equalsIgnoreCase(str.trim());
    }

    public static double stringToDouble(String strNum) {
        double num = 0;
        if (strNum != null) {
            try {
                // Double.parseDouble trims spaces, so " 1.5 " gives 1.5; "abc" or "" throw and
                // give 0, and null skips parsing and gives 0.
                num = Double.parseDouble(strNum);
            } catch (NumberFormatException e) {
                num = 0;
                e.printStackTrace();
            }
        }
        return num;
    }

    public static String formatStringZero(String string) {
        // null becomes "", anything else is returned unchanged.
        return string == null ? "" : string;
    }
}
