/*
 * Stand-in for Umeng's share SDK (com.umeng.socialize), which no registry here serves.
 * A sign-in or a share is handed to the platform's own app (QQ: com.tencent.mobileqq,
 * WeChat: com.tencent.mm), started for result; its answer comes back through onActivityResult.
 */
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;
import java.util.Map;

public class UMShareAPI {
    static final int REQUEST_CODE = 10103;
    private static final int ACTION_GET_PROFILE = 2;
    private static UMShareAPI instance;
    private SHARE_MEDIA platform;
    private UMAuthListener authListener;
    private UMShareListener shareListener;

    public static synchronized UMShareAPI get(Context context) {
        if (instance == null) {
            instance = new UMShareAPI();
        }
        return instance;
    }

    public void getPlatformInfo(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
        listener.onStart(platform);
        if (start(activity, platform, new Bundle())) {
            authListener = listener;
        } else {
            listener.onError(platform, ACTION_GET_PROFILE, notInstalled(platform));
        }
    }

    void share(Activity activity, SHARE_MEDIA platform, Bundle content, UMShareListener listener) {
        listener.onStart(platform);
        if (start(activity, platform, content)) {
            shareListener = listener;
        } else {
            listener.onError(platform, notInstalled(platform));
        }
    }

    /**
     * In this stub a sign-in or share only opens the platform app's launcher intent with the
     * content as extras, and the app's RESULT_OK counts as success; Umeng's SDK instead goes
     * through the QQ and WeChat SDKs.
     */
    private boolean start(Activity activity, SHARE_MEDIA platform, Bundle extras) {
        Intent intent = activity.getPackageManager().getLaunchIntentForPackage(appPackage(platform));
        if (intent == null) {
            return false;
        }
        release();
        this.platform = platform;
        intent.putExtras(extras);
        intent.putExtra("platform", platform.name());
        activity.startActivityForResult(intent, REQUEST_CODE);
        return true;
    }

    private static String appPackage(SHARE_MEDIA platform) {
        return platform == SHARE_MEDIA.QQ || platform == SHARE_MEDIA.QZONE ? "com.tencent.mobileqq" : "com.tencent.mm";
    }

    private static Throwable notInstalled(SHARE_MEDIA platform) {
        return new Throwable(appPackage(platform) + " is not installed");
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CODE || platform == null) {
            return;
        }
        boolean ok = resultCode == Activity.RESULT_OK;
        if (authListener != null && ok) {
            Map<String, String> answer = new HashMap<>();
            Bundle extras = data == null ? null : data.getExtras();
            if (extras != null) {
                for (String key : extras.keySet()) {
                    answer.put(key, extras.getString(key));
                }
            }
            authListener.onComplete(platform, ACTION_GET_PROFILE, answer);
        } else if (authListener != null) {
            authListener.onCancel(platform, ACTION_GET_PROFILE);
        } else if (shareListener != null && ok) {
            shareListener.onResult(platform);
        } else if (shareListener != null) {
            shareListener.onCancel(platform);
        }
        release();
    }

    public void release() {
        platform = null;
        authListener = null;
        shareListener = null;
    }
}
