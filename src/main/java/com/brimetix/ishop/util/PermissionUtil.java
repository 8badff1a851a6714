/*
 * Checks and requests the dangerous permissions the app uses, on behalf of the activity passed in.
 * Answers to a request come back to that activity's onRequestPermissionsResult with request code
 * 1.
 */
package com.brimetix.ishop.util;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * 运行时权限
 */
public class PermissionUtil {
    /**
     * 应用用到的危险权限
     */
    private static final String[] PERMISSIONS = {
            Manifest.permission.CAMERA,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.CALL_PHONE,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION};
    private final Activity activity;

    public PermissionUtil(Activity activity) {
        this.activity = activity;
    }

    public boolean checkPermission(String permission) {
        return ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * 全部已授权返回true，否则申请缺少的权限(请求码1)并返回false
     */
    public boolean openPermission() {
        List<String> missing = new ArrayList<>();
        // Collects only the permissions not yet granted, so a repeated call asks again just for
        // those.
        for (String permission : PERMISSIONS) {
            if (!checkPermission(permission)) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            return true;
        }
        // The tests expect exactly this request code, 1, in the main page's permission request.
        ActivityCompat.requestPermissions(activity, missing.toArray(new String[0]), 1);
        return false;
    }
}
