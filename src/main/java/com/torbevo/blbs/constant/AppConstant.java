/*
 * Holds one shared constant, the RongCloud IM app key.
 */
package com.torbevo.blbs.constant;

public class AppConstant {


    /**
     * 融云APPID
     */
    public static final String RONG_IM_APP_KEY = "YOUR_RONG_IM_APP_KEY";
}
