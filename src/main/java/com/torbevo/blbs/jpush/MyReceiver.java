/*
 * Handles broadcasts from the JPush SDK by reading the intent action and its extras bundle and
 * logging them. Registration, notification received, notification opened and connection change
 * events are only logged. A custom message is also passed on to processCustomMessage. printBundle
 * builds the log text of every extra, reading the known keys with the matching typed getter and
 * expanding the JSON extra key into one line per field.
 */
package com.torbevo.blbs.jpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import cn.jpush.android.helper.Logger;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class MyReceiver extends BroadcastReceiver {
    private static final String TAG = "JIGUANG-Example";

    @Override
    public void onReceive(Context context, Intent intent) {
        // Any exception raised while handling the broadcast, including one from printBundle, is
        // caught and discarded, so onReceive never throws back to the system.
        try {
            // a broadcast without extras is handled as one with none
            Bundle bundle = intent.getExtras() == null ? new Bundle() : intent.getExtras();
            // The whole bundle is formatted on every broadcast, before the action is checked.
            Logger.d(TAG, "[MyReceiver] onReceive - " + intent.getAction() + ", extras: " + printBundle(bundle));

            if ("cn.jpush.android.intent.REGISTRATION".equals(intent.getAction())) {
                String regId = bundle.getString("cn.jpush.android.REGISTRATION_ID");
                Logger.d(TAG, "[MyReceiver] 接收Registration Id : " + regId);

            } else if ("cn.jpush.android.intent.MESSAGE_RECEIVED".equals(intent.getAction())) {
                Logger.d(TAG, "[MyReceiver] 接收到推送下来的自定义消息: " + bundle.getString("cn.jpush.android.MESSAGE"));
                processCustomMessage(context, bundle);
            } else if ("cn.jpush.android.intent.NOTIFICATION_RECEIVED".equals(intent.getAction())) {
                Logger.d(TAG, "[MyReceiver] 接收到推送下来的通知");
                // getInt returns 0 when the key is missing, so a notification without an id is
                // logged with id 0.
                int notifactionId = bundle.getInt("cn.jpush.android.NOTIFICATION_ID");
                Logger.d(TAG, "[MyReceiver] 接收到推送下来的通知的ID: " + notifactionId);

            } else if ("cn.jpush.android.intent.NOTIFICATION_OPENED".equals(intent.getAction())) {
                Logger.d(TAG, "[MyReceiver] 用户点击打开了通知");

            } else if ("cn.jpush.android.intent.CONNECTION".equals(intent.getAction())) {
                // A missing flag counts as disconnected.
                boolean connected = intent.getBooleanExtra("cn.jpush.android.CONNECTION_CHANGE", false);
                Logger.w(TAG, "[MyReceiver]" + intent.getAction() + " connected state change to " + connected);
            } else {
                Logger.d(TAG, "[MyReceiver] Unhandled intent - " + intent.getAction());
            }
        } catch (Exception e) {

        }

    }

    private void processCustomMessage(Context context, Bundle bundle) {

    }

    // 打印所有的 intent extra 数据
    private static String printBundle(Bundle bundle) {
        // Two keys are read with typed getters: the notification id as an int and the connection
        // flag as a boolean. Every other key goes through bundle.get and string concatenation, so
        // a null value prints as "null".
        StringBuilder sb = new StringBuilder();
        for (String key : bundle.keySet()) {
            if (key.equals("cn.jpush.android.NOTIFICATION_ID")) {
                sb.append("\nkey:" + key + ", value:" + bundle.getInt(key));
            } else if (key.equals("cn.jpush.android.CONNECTION_CHANGE")) {
                sb.append("\nkey:" + key + ", value:" + bundle.getBoolean(key));
            } else if (key.equals("cn.jpush.android.EXTRA")) {
                // An empty or missing extra string is logged at info level and adds nothing to the
                // output.
                if (TextUtils.isEmpty(bundle.getString("cn.jpush.android.EXTRA"))) {
                    Logger.i(TAG, "This message has no Extra data");
                    continue;
                }

                try {
                    // Each top-level JSON field becomes its own line. For example, {"a":"1","b":2}
                    // gives "key:cn.jpush.android.EXTRA, value: [a - 1]" and "... [b - 2]",
                    // because optString turns the number 2 into the text "2".
                    JSONObject json = new JSONObject(bundle.getString("cn.jpush.android.EXTRA"));
                    Iterator<String> it = json.keys();

                    while (it.hasNext()) {
                        String myKey = it.next();
                        sb.append("\nkey:" + key + ", value: [" +
                                myKey + " - " + json.optString(myKey) + "]");
                    }
                } catch (JSONException e) {
                    // On malformed JSON only an error is logged. Lines already appended stay in
                    // the output, and the loop moves on to the next bundle key.
                    Logger.e(TAG, "Get message extra JSON error!");
                }

            } else {
                sb.append("\nkey:" + key + ", value:" + bundle.get(key));
            }
        }
        return sb.toString();
    }
}
