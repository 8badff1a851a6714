package com.brimetix.ishop;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The start: the host's part of running the app, as Android does. Robolectric creates App from the
 * manifest and MainPageActivity from its launcher intent (with -Dweburl=URL as the weburl extra);
 * the permissions it asks for are granted as a user grants them; then it prints what the WebView
 * loaded.
 * mvn -q test -Dtest=Start [-Dweburl=URL]
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    /** Launches MainPageActivity from its launcher intent and grants what it asks for. */
    static MainPageActivity launch(String weburl) {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        if (weburl != null) {
            intent.putExtra("weburl", weburl);
        }
        ActivityController<MainPageActivity> controller = Robolectric.buildActivity(MainPageActivity.class, intent).setup();
        MainPageActivity activity = controller.get();
        Intent ask = shadowOf(activity).getNextStartedActivityForResult().intent;
        String[] asked = ask.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
        controller.pause();
        shadowOf(app).grantPermissions(asked);
        shadowOf(activity).receiveResult(ask, Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, asked)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[asked.length]));
        controller.resume();
        shadowOf(activity).clearNextStartedActivities();
        return activity;
    }

    @Test
    public void start() {
        MainPageActivity activity = launch(System.getProperty("weburl"));
        WebView webview = activity.findViewById(R.id.webview);
        System.out.println("WebView loaded: " + shadowOf(webview).getLastLoadedUrl());
    }
}
