/*
 * Static helpers that check network connectivity and create a file, with its folders, under
 * external storage.
 */
package com.brimetix.ishop.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.IOException;

public class AppUtil {

    /**
     * 当前网络是否已连接
     */
    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // With no active network the manager gives null, which counts as not connected.
        return info != null && info.isConnected();
    }

    /**
     * 在外部存储下创建文件及其目录
     *
     * @param path 相对外部存储的路径，如 /sdd/a.jpg
     */
    public static File createFile(String path) {
        File file = new File(Environment.getExternalStorageDirectory(), path);
        file.getParentFile().mkdirs();
        try {
            // An existing file is kept as it is; a failure is only logged, so the returned file
            // may not exist.
            file.createNewFile();
        } catch (IOException e) {
            Log.e("AppUtil", "createFile " + file, e);
        }
        return file;
    }
}
