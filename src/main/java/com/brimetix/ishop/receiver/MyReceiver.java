/*
 * Handles JPush broadcasts. Each broadcast is logged with all its extras and the registration id
 * is refreshed through App, then the action string picks a branch. Only the notification-opened
 * action does more than log: it starts MainPageActivity with the broadcast's extras. printBundle
 * runs before the branch and, as a side effect, stores any turnUrl from the JSON extra in a field.
 * The opened branch reads that field in the same call and adds it as weburl.
 */
package com.brimetix.ishop.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.brimetix.ishop.App;
import com.brimetix.ishop.MainPageActivity;
import com.brimetix.ishop.util.PreferenceManager;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 自定义接收器
 */
public class MyReceiver extends BroadcastReceiver {
    private static final String TAG = "JIGUANG-Example";
    public static final String JPUSH_BROAD_ACTION = "broadsend.action.MyReceiver";
    private String turnUrl = null;

    @Override
    public void onReceive(Context context, Intent intent) {
        // Any exception is logged and swallowed, so a bad broadcast never crashes the receiver. A
        // null extras bundle throws in printBundle and nothing else runs.
        try {
            Bundle bundle = intent.getExtras();
            Log.d(TAG, "[MyReceiver] onReceive - " + intent.getAction() + ", extras: " + printBundle(bundle));
            // Runs for every action before the branch; the next line logs the id read back from
            // PreferenceManager.
            App.instance.setjPushRegistrationId(context);
            Log.d(TAG, "[MyReceiver] RegistrationId=" + PreferenceManager.getInstance().getJpushRegistrationId());
            if ("cn.jpush.android.intent.REGISTRATION".equals(intent.getAction())) {
                String regId = bundle.getString("cn.jpush.android.REGISTRATION_ID");
                Log.e(TAG, "[MyReceiver] 接收Registration Id : " + regId);

            } else if ("cn.jpush.android.intent.MESSAGE_RECEIVED".equals(intent.getAction())) {
                Log.d(TAG, "[MyReceiver] 接收到推送下来的自定义消息: " + bundle.getString("cn.jpush.android.MESSAGE"));

            } else if ("cn.jpush.android.intent.NOTIFICATION_RECEIVED".equals(intent.getAction())) {
                Log.d(TAG, "[MyReceiver] 接收到推送下来的通知");

                int notificationId = bundle.getInt("cn.jpush.android.NOTIFICATION_ID");
                Log.d(TAG, "[MyReceiver] 接收到推送下来的通知的ID: " + notificationId);

            } else if ("cn.jpush.android.intent.NOTIFICATION_OPENED".equals(intent.getAction())) {
                Log.d(TAG, "[MyReceiver] 用户点击打开了通知");
                //打开自定义的Activity
                Intent bIntent = new Intent(context, MainPageActivity.class);
                // Only a non-empty turnUrl, stored by printBundle, is added; otherwise the
                // activity gets the extras unchanged.
                if (turnUrl != null && !turnUrl.isEmpty()) {
                    bundle.putString("weburl", turnUrl);
                }
                bIntent.putExtras(bundle);
                // NEW_TASK is needed to start an activity from a receiver's non-activity context.
                // CLEAR_TOP brings an existing MainPageActivity forward instead of stacking
                // another.
                bIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(bIntent);

            } else if ("cn.jpush.android.intent.ACTION_RICHPUSH_CALLBACK".equals(intent.getAction())) {
                Log.d(TAG, "[MyReceiver] 用户收到到RICH PUSH CALLBACK: " + bundle.getString("cn.jpush.android.EXTRA"));

            } else if ("cn.jpush.android.intent.CONNECTION".equals(intent.getAction())) {
                // This action carries its state as an intent boolean extra, read with a default of
                // false.
                boolean connected = intent.getBooleanExtra("cn.jpush.android.CONNECTION_CHANGE", false);
                Log.w(TAG, "[MyReceiver]" + intent.getAction() + " connected state change to " + connected);
            } else {
                Log.d(TAG, "[MyReceiver] Unhandled intent - " + intent.getAction());
            }
        } catch (Exception e) {
            Log.e(TAG, "[MyReceiver] onReceive failed: " + intent.getAction(), e);
        }

    }

    // 打印所有的 intent extra 数据
    private String printBundle(Bundle bundle) {
        // Builds one log line per key. The notification id and the connection flag are read with
        // their typed getters, and the EXTRA JSON is expanded entry by entry.
        StringBuilder sb = new StringBuilder();
        for (String key : bundle.keySet()) {
            if (key.equals("cn.jpush.android.NOTIFICATION_ID")) {
                sb.append("\nkey:" + key + ", value:" + bundle.getInt(key));
            } else if (key.equals("cn.jpush.android.CONNECTION_CHANGE")) {
                sb.append("\nkey:" + key + ", value:" + bundle.getBoolean(key));
            } else if (key.equals("cn.jpush.android.EXTRA")) {
                // A missing or empty EXTRA adds nothing to the string.
                if (TextUtils.isEmpty(bundle.getString("cn.jpush.android.EXTRA"))) {
                    Log.i(TAG, "This message has no Extra data");
                    continue;
                }

                try {
                    JSONObject json = new JSONObject(bundle.getString("cn.jpush.android.EXTRA"));
                    Iterator<String> it = json.keys();

                    // Stores the value for the notification-opened branch in onReceive; an empty
                    // value is filtered out there.
                    if (json.has("turnUrl")) {
                        Log.d(TAG, "turnUrl=" + json.optString("turnUrl"));
                        turnUrl = json.optString("turnUrl");
                    }

                    while (it.hasNext()) {
                        String myKey = it.next();
                        // Each JSON entry is logged under the EXTRA key, e.g. {"a":1} gives
                        // "key:cn.jpush.android.EXTRA, value: [a - 1]".
                        sb.append("\nkey:" + key + ", value: [" +
                                myKey + " - " + json.optString(myKey) + "]");
                    }
                } catch (JSONException e) {
                    // Malformed JSON is logged and skipped, leaving turnUrl unchanged.
                    Log.e(TAG, "Get message extra JSON error!");
                }

            } else {
                sb.append("\nkey:" + key + ", value:" + bundle.get(key));
            }
        }
        return sb.toString();
    }
}
