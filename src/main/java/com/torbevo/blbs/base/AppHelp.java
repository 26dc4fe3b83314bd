/*
 * Stateless static helpers that report on the device and app: whether the WeChat client is
 * installed, whether the build is debuggable, the top activity's class name, the OS release and
 * the device model. The base activity and fragment pass the last four into their debug-info
 * dialog.
 */
package com.torbevo.blbs.base;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;

import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class AppHelp {
    /**
     * 判断 用户是否安装微信客户端
     */
    public static boolean isWxAppInstalled(Context context) {
        // Creates a new API instance on every call and uses it only for the installation check.
        IWXAPI iwxapi = WXAPIFactory.createWXAPI(context, null);
        iwxapi.registerApp("WECHAT_APP_ID");
        return iwxapi.isWXAppInstalled();
    }

    /**
     * 判断app 是否是调试版本
     */
    public static boolean getAppIsDebugVersion(Context context) {
        try {
            ApplicationInfo info = context.getApplicationInfo();
            // Masks the single debuggable bit out of flags, so any nonzero result means the build
            // is debuggable.
            return (info.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    //获取当前运行activity名称
    public static String getRunningActivityName(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Reads only the first of at most one running task, so the call needs at least one task in
        // the returned list.
        return activityManager.getRunningTasks(1).get(0).topActivity.getClassName();

    }

    // 获取系统版本
    public static String getSystemVersion() {
        return android.os.Build.VERSION.RELEASE;
    }

    // 获取手机型号
    public static String getPhoneType() {
        return android.os.Build.MODEL;
    }

}
