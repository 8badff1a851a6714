/*
 * Robolectric tests for scanning a code, viewing and saving an image, and opening pages from push
 * notifications, each started from a MainPageActivity made by Start.launch(null). Results are read
 * after idling the main looper, since loads, toasts and broadcasts are delivered there. The image
 * test serves files from a local HTTP server and runs AsyncTask work inline.
 */
package com.brimetix.ishop;

import static android.Manifest.permission.CAMERA;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.brimetix.ishop.util.PreferenceManager;
import com.sun.net.httpserver.HttpServer;
import com.yzq.zxinglibrary.android.CaptureActivity;

import java.io.File;
import java.net.InetSocketAddress;
import java.util.Arrays;

import cn.jpush.android.api.JPushInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ScanImagePushTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private static String lastLoaded(Activity activity, int id) {
        // Idles first so that loads posted to the main thread have run.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf((WebView) activity.findViewById(id)).getLastLoadedUrl();
    }

    @Test
    public void scanLoadsTheScannedUrl() {
        MainPageActivity activity = Start.launch(null);
        activity.Scan();
        // Scan starts the scanner activity for a result.
        Intent scan = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(CaptureActivity.class.getName(), scan.getComponent().getClassName());
        CaptureActivity scanner = Robolectric.buildActivity(CaptureActivity.class, scan).setup().get();
        // Feeding back the scanner's own result, with nothing scanned, leaves HOME loaded.
        shadowOf(activity).receiveResult(scan, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
        assertEquals(MainPageActivityTest.HOME, lastLoaded(activity, R.id.webview));

        activity.Scan();
        scan = shadowOf(activity).getNextStartedActivityForResult().intent;
        // Scanned text arrives in the codedContent extra; a shop URL is loaded.
        shadowOf(activity).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("codedContent", "https://www.shop.example/goods/3"));
        assertEquals("https://www.shop.example/goods/3", lastLoaded(activity, R.id.webview));
        // A javascript: URL and a foreign host are both ignored, so goods/3 stays loaded.
        for (String code : new String[]{"javascript:sddApp.Scan()", "https://other.example/"}) {
            activity.Scan();
            scan = shadowOf(activity).getNextStartedActivityForResult().intent;
            shadowOf(activity).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("codedContent", code));
            assertEquals("https://www.shop.example/goods/3", lastLoaded(activity, R.id.webview));
        }

        // With the camera denied, Scan asks for CAMERA instead; answering that request loads no
        // page.
        shadowOf(app).denyPermissions(CAMERA);
        activity.Scan();
        assertEquals(Arrays.asList(CAMERA), Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions));
        activity.onRequestPermissionsResult(1, new String[]{CAMERA}, new int[1]);
        assertEquals("https://www.shop.example/goods/3", lastLoaded(activity, R.id.webview));
    }

    @Test
    public void lookImageShowsAndSavesThePicture() throws Exception {
        // Port 0 picks a free port. /pics/ answers with 3000 zero bytes, or with 404 and no body
        // (length -1) for names ending in gone.png.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/pics/", exchange -> {
            boolean found = !exchange.getRequestURI().getPath().endsWith("gone.png");
            byte[] body = new byte[3000];
            exchange.sendResponseHeaders(found ? 200 : 404, found ? body.length : -1);
            if (found) {
                exchange.getResponseBody().write(body);
            }
            exchange.close();
        });
        server.start();
        // Runs AsyncTask background work on the calling thread, so idling the main looper
        // completes the download.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        try {
            String base = "http://127.0.0.1:" + server.getAddress().getPort() + "/pics/";
            MainPageActivity activity = Start.launch(null);
            activity.LookImage(base + "a.jpg");
            Intent look = shadowOf(activity).getNextStartedActivity();
            LookImageActivity viewer = Robolectric.buildActivity(LookImageActivity.class, look).setup().get();
            assertEquals(base + "a.jpg", lastLoaded(viewer, R.id.image));

            viewer.findViewById(R.id.btn_save).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            TextView progress = viewer.findViewById(R.id.txt_progress);
            // A finished save shows 100%, hides the progress text and toasts the target folder.
            assertEquals("100%", progress.getText().toString());
            assertEquals(View.GONE, progress.getVisibility());
            assertEquals("文件已保存至/sdd/文件夹", ShadowToast.getTextOfLatestToast());
            File[] saved = new File(Environment.getExternalStorageDirectory(), "sdd").listFiles();
            assertEquals(1, saved.length);
            // The name is 8 digits, an underscore and 6 digits, keeping the .jpg from the URL.
            assertTrue(saved[0].getName().matches("\\d{8}_\\d{6}\\.jpg"));
            assertEquals(3000, saved[0].length());

            // Deleted so that the next listing holds only the new file.
            saved[0].delete();
            activity.LookImage(base + "photo");
            viewer = Robolectric.buildActivity(LookImageActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
            viewer.findViewById(R.id.btn_save).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            saved = new File(Environment.getExternalStorageDirectory(), "sdd").listFiles();
            // A URL with no extension gives a file name with none.
            assertTrue(saved[0].getName().matches("\\d{8}_\\d{6}"));
            assertEquals(3000, saved[0].length());

            activity.LookImage(base + "gone.png");
            viewer = Robolectric.buildActivity(LookImageActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
            viewer.findViewById(R.id.btn_save).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            // A 404 ends with a failure toast.
            assertEquals("下载失败", ShadowToast.getTextOfLatestToast());
        } finally {
            server.stop(0);
        }
    }

    private Intent opened(String extra) {
        // Sends the notification-opened broadcast to this package with the given extra, idles so
        // the receiver runs, and returns the activity it started.
        app.sendBroadcast(new Intent("cn.jpush.android.intent.NOTIFICATION_OPENED").setPackage(app.getPackageName())
                .putExtra("cn.jpush.android.EXTRA", extra));
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void pushStoresIdAndOpensPages() {
        // Idles so push registration finishes before the id is read.
        shadowOf(Looper.getMainLooper()).idle();
        String id = JPushInterface.getRegistrationID(app);
        assertTrue(id.length() > 0);
        // The id is also kept in PreferenceManager.
        assertEquals(id, PreferenceManager.getInstance().getJpushRegistrationId());

        Start.launch(null);
        // An extra that is not JSON still opens the main page at HOME.
        MainPageActivity page = Robolectric.buildActivity(MainPageActivity.class, opened("not json")).setup().get();
        assertEquals(MainPageActivityTest.HOME, lastLoaded(page, R.id.webview));

        // A turnUrl field makes the opened page load that URL.
        Intent open = opened("{\"turnUrl\":\"https://www.shop.example/news/1\"}");
        page = Robolectric.buildActivity(MainPageActivity.class, open).setup().get();
        assertEquals("https://www.shop.example/news/1", lastLoaded(page, R.id.webview));

        // Without the extra, nothing is started.
        app.sendBroadcast(new Intent("cn.jpush.android.intent.NOTIFICATION_OPENED").setPackage(app.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
