/*
 * Wraps one private SharedPreferences file as a process-wide singleton. init must run before
 * getInstance, which otherwise throws. The class stores and reads the push registration id.
 */
package com.brimetix.ishop.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences工具
 */
public class PreferenceManager {
    private static final String preference_name = "saveInfo";
    private static SharedPreferences sharedPreferences;
    /**
     * One Editor is created once and reused; apply writes to disk asynchronously, so callers don't
     * block.
     */
    private static SharedPreferences.Editor editor;
    private static PreferenceManager preferenceManager;
    private String JPUSH_REGISTRATION_ID = "JpushRegistrationId";

    private PreferenceManager(Context context) {
        sharedPreferences = context.getSharedPreferences(preference_name,
                Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();
    }

    // 初始化方法
    public synchronized static void init(Context context) {
        // Later calls are ignored, so the context from the first call is the one that is kept.
        if (preferenceManager == null) {
            preferenceManager = new PreferenceManager(context);
        }
    }

    public synchronized static PreferenceManager getInstance() {
        if (preferenceManager == null) {
            throw new RuntimeException("please init first!");
        }
        return preferenceManager;
    }

    public void setJpushRegistrationId(String jpushRegistrationId) {
        editor.putString(JPUSH_REGISTRATION_ID, jpushRegistrationId);
        editor.apply();
    }

    public String getJpushRegistrationId() {
        // Returns null until an id has been saved.
        return sharedPreferences.getString(JPUSH_REGISTRATION_ID, null);
    }

}
