/*
 * Stand-in for JPush (cn.jpush.android.api.JPushInterface), a push service that is not rebuilt
 * here: it keeps the alias the app sets or deletes, and sends nothing.
 */
package cn.jpush.android.api;

import android.content.Context;

public class JPushInterface {
    private static String alias;

    public static void deleteAlias(Context context, int sequence) {
        alias = null;
    }
}
