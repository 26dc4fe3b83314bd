package com.torbevo.blbs.utils;

import android.text.TextUtils;

import java.util.regex.Pattern;

/**
 * 正则表达式
 *
 */
public class RegexUtil {

    /**
     * 手机号正则
     */
    public static final String MOBILE = "^[1]\\d{10}$";

    private RegexUtil() {
    }

    /**
     * 正则表达式匹配
     *
     * @param regex 正则表达式字符串
     * @param input  要匹配的字符串
     * @return <code>true</code>: 匹配<br>
     * <code>false</code>: 不匹配
     */
    public static boolean isMatch(final String regex, final CharSequence input) {
        // An empty regex gives false without matching; the whole input must match, and a null
        // input with a non-empty regex throws.
        return !TextUtils.isEmpty(regex) && Pattern.matches(regex, input);
    }

    /**
     * 验证手机号（简单）
     *
     * @param input 待验证文本
     * @return <code>true</code> 合法手机号<br>
     * <code>false</code> 非法手机号
     */
    public static boolean isMobile(String input) {
        // Exactly 11 digits starting with 1: "12345678901" passes, a 10-digit number fails.
        return isMatch(MOBILE, input);
    }
}
