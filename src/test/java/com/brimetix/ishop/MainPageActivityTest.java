/*
 * Robolectric tests that drive MainPageActivity through its WebView clients and the methods its
 * page calls, then read the results from shadows: loaded URLs, started intents, permission
 * requests, toasts and files. Most tests begin with Start.launch(null). After that call a new
 * MainPageActivity loads HOME during setup, without the permission round trip the first test goes
 * through. Robolectric resets its environment between tests, but the static list in
 * RecordingWebView is not reset.
 */
package com.brimetix.ishop;

import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static android.Manifest.permission.CALL_PHONE;
import static android.Manifest.permission.CAMERA;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Address;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.GeolocationPermissions;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.brimetix.ishop.util.PreferenceManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class MainPageActivityTest {
    /**
     * The home page URL the main screen is expected to open; the other test classes compare
     * against it too.
     */
    static final String HOME = "https://www.shop.example/app?version=5.6";
    private final Application app = RuntimeEnvironment.getApplication();

    static WebView webview(Activity activity) {
        return activity.findViewById(R.id.webview);
    }

    /** Keeps every URL a WebView loads, javascript: ones too. */
    @Implements(WebView.class)
    public static class RecordingWebView extends ShadowWebView {
        /**
         * Static, so it collects loads from every WebView and across tests; clear it right before
         * the calls being checked.
         */
        static final List<String> loaded = new ArrayList<>();

        @Implementation
        protected void loadUrl(String url) {
            // Recorded before the normal shadow load, because getLastLoadedUrl keeps only the
            // latest URL and the page-finished test needs the whole sequence.
            loaded.add(url);
            super.loadUrl(url);
        }
    }

    @Test
    public void startAsksForPermissionsThenLoadsHomePage() {
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // setup() runs create, start and resume, so the permission request made during startup has
        // already been recorded.
        MainPageActivity activity = Robolectric.buildActivity(MainPageActivity.class, launcher).setup().get();
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        assertEquals(1, asked.requestCode);
        assertTrue(Arrays.asList(asked.requestedPermissions).containsAll(Arrays.asList(CAMERA, CALL_PHONE, ACCESS_FINE_LOCATION)));
        WebView webview = webview(activity);
        // Nothing is loaded until the permission answer arrives.
        assertNull(shadowOf(webview).getLastLoadedUrl());

        shadowOf(app).grantPermissions(asked.requestedPermissions);
        // A new int array is all zeros, and 0 is PERMISSION_GRANTED, so this reports every
        // permission as granted.
        activity.onRequestPermissionsResult(1, asked.requestedPermissions, new int[asked.requestedPermissions.length]);
        assertEquals(HOME, shadowOf(webview).getLastLoadedUrl());
        // The page reaches the activity itself through the JavaScript object named sddApp.
        assertSame(activity, shadowOf(webview).getJavascriptInterface("sddApp"));
        // With Robolectric's default connected network, the normal cache mode is kept.
        assertEquals(WebSettings.LOAD_DEFAULT, webview.getSettings().getCacheMode());
    }

    @Test
    public void grantedPermissionsLoadAtOnceAndOfflineReadsCache() {
        Start.launch(null);
        // Removing the active network makes the offline path read the cache before the network.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        MainPageActivity activity = Robolectric.buildActivity(MainPageActivity.class).setup().get();
        assertEquals(HOME, shadowOf(webview(activity)).getLastLoadedUrl());
        assertEquals(WebSettings.LOAD_CACHE_ELSE_NETWORK, webview(activity).getSettings().getCacheMode());
    }

    @Test
    public void linksMapsProgressDownloadsAndVideo() {
        MainPageActivity activity = Start.launch(null);
        WebView webview = webview(activity);
        WebViewClient client = shadowOf(webview).getWebViewClient();
        WebChromeClient chrome = shadowOf(webview).getWebChromeClient();

        // A map-app scheme is handled outside the WebView: true is returned and a VIEW intent with
        // the same URI is started.
        assertTrue(client.shouldOverrideUrlLoading(webview, "androidamap://route?sid=1"));
        Intent map = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, map.getAction());
        assertEquals(Uri.parse("androidamap://route?sid=1"), map.getData());

        // With no map app installed, the web map page is loaded in the WebView.
        client.shouldOverrideUrlLoading(webview, "https://wap.amap.com/route");
        assertEquals("https://wap.amap.com/route", shadowOf(webview).getLastLoadedUrl());
        PackageInfo amap = new PackageInfo();
        amap.packageName = "com.autonavi.minimap";
        // Once the map package is installed, the next web map link returns true and leaves the
        // WebView on the goods page.
        shadowOf(app.getPackageManager()).installPackage(amap);
        client.shouldOverrideUrlLoading(webview, "https://www.shop.example/goods/7");
        assertTrue(client.shouldOverrideUrlLoading(webview, "https://wap.amap.com/other"));
        assertEquals("https://www.shop.example/goods/7", shadowOf(webview).getLastLoadedUrl());
        // A host other than the shop is opened through an external VIEW intent, not in the
        // WebView.
        assertTrue(client.shouldOverrideUrlLoading(webview, "https://other.example/pay"));
        assertEquals("https://www.shop.example/goods/7", shadowOf(webview).getLastLoadedUrl());
        assertEquals(Uri.parse("https://other.example/pay"), shadowOf(activity).getNextStartedActivity().getData());

        ProgressBar bar = activity.findViewById(R.id.progressbar);
        // onPageStarted shows the bar; progress below 100 leaves it visible with that value, and
        // 100 hides it.
        client.onPageStarted(webview, "https://www.shop.example/goods/7", null);
        chrome.onProgressChanged(webview, 40);
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertEquals(40, bar.getProgress());
        chrome.onProgressChanged(webview, 100);
        assertEquals(View.GONE, bar.getVisibility());

        // A download is handed to a VIEW intent for the download URL.
        shadowOf(webview).getDownloadListener().onDownloadStart("https://www.shop.example/a.apk", "", "", "", 1);
        assertEquals(Uri.parse("https://www.shop.example/a.apk"), shadowOf(activity).getNextStartedActivity().getData());

        final List<Boolean> allowed = new ArrayList<>();
        GeolocationPermissions.Callback geolocation = new GeolocationPermissions.Callback() {
            @Override
            public void invoke(String origin, boolean allow, boolean retain) {
                allowed.add(allow);
            }
        };
        // Geolocation is granted to the shop origin and refused to any other origin, giving [true,
        // false].
        chrome.onGeolocationPermissionsShowPrompt("https://www.shop.example/", geolocation);
        chrome.onGeolocationPermissionsShowPrompt("https://other.example/", geolocation);
        assertEquals(Arrays.asList(true, false), allowed);

        View video = new View(activity);
        final boolean[] hidden = new boolean[1];
        // A full-screen custom view is attached on show; hiding detaches it and calls the
        // callback.
        chrome.onShowCustomView(video, new WebChromeClient.CustomViewCallback() {
            @Override
            public void onCustomViewHidden() {
                hidden[0] = true;
            }
        });
        assertTrue(video.isAttachedToWindow());
        chrome.onHideCustomView();
        assertFalse(video.isAttachedToWindow());
        assertTrue(hidden[0]);
    }

    @Test
    public void backGoesBackInHistoryElseClosesTheApp() {
        MainPageActivity activity = Start.launch(null);
        WebView webview = webview(activity);
        shadowOf(webview).setCanGoBack(true);
        // With history, back goes back once, the key is consumed and the activity stays open.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(1, shadowOf(webview).getGoBackInvocations());
        assertFalse(activity.isFinishing());

        // A second screen is opened so the no-history case can show it closing too, as App.exit
        // finishes every activity registered through BaseActivity.
        LookImageActivity image = Robolectric.buildActivity(LookImageActivity.class, new Intent().putExtra("uri", "https://www.shop.example/a.jpg")).setup().get();
        shadowOf(webview).setCanGoBack(false);
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(activity.isFinishing());
        assertTrue(image.isFinishing());
    }

    @Test
    @Config(shadows = RecordingWebView.class)
    public void finishedPageGetsLocationAndPushId() {
        MainPageActivity activity = Start.launch(null);
        Address address = new Address(Locale.CHINA);
        address.setLocality("昆明市");
        address.setSubLocality("五华区");
        // The stubbed geocoder answers every lookup with this city and district.
        shadowOf(App.instance.geocoder).setFromLocation(Arrays.asList(address));
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(25.04);
        fix.setLongitude(102.71);
        // The fix is delivered on the main looper, where App registered its listener, so the idle
        // below is needed before App holds it.
        shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(fix);
        shadowOf(Looper.getMainLooper()).idle();

        WebView webview = webview(activity);
        // Cleared so that only the loads caused by onPageFinished are compared.
        RecordingWebView.loaded.clear();
        shadowOf(webview).getWebViewClient().onPageFinished(webview, HOME);
        shadowOf(Looper.getMainLooper()).idle();
        // Expected order: weather by city and district, then latitude and longitude as quoted
        // strings (25.04, 102.71), then the stored push registration id.
        assertEquals(Arrays.asList(
                "javascript:getWeatherByLocation('昆明市','五华区')",
                "javascript:getStreetLatLng('25.04','102.71')",
                "javascript:JPushRegistrationID('" + PreferenceManager.getInstance().getJpushRegistrationId() + "')"),
                RecordingWebView.loaded);
    }

    @Test
    public void fileChooserReturnsPickedCameraOrNothing() {
        MainPageActivity activity = Start.launch(null);
        WebChromeClient chrome = shadowOf(webview(activity)).getWebChromeClient();
        final List<Uri[]> results = new ArrayList<>();
        ValueCallback<Uri[]> page = new ValueCallback<Uri[]>() {
            @Override
            public void onReceiveValue(Uri[] value) {
                results.add(value);
            }
        };
        Uri picked = Uri.parse("content://media/external/images/media/9");
        // Four rounds: 0 is OK with a picked image and returns that image; 1 is OK with no intent
        // and 2 is OK with an intent lacking data, and both return the camera output URI; 3 is
        // cancelled and returns null.
        Intent[] answers = {new Intent().setData(picked), null, new Intent(), null};
        for (int i = 0; i < answers.length; i++) {
            chrome.onShowFileChooser(webview(activity), page, null);
            Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
            assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
            // The camera intent is the chooser's first initial intent; its EXTRA_OUTPUT is where a
            // photo would be written.
            Intent camera = ((Intent[]) chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS))[0];
            shadowOf(activity).receiveResult(chooser, i < 3 ? Activity.RESULT_OK : Activity.RESULT_CANCELED, answers[i]);
            if (i == 1 || i == 2) {
                assertArrayEquals(new Uri[]{(Uri) camera.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT)}, results.get(i));
            }
        }
        assertArrayEquals(new Uri[]{picked}, results.get(0));
        assertNull(results.get(3));

        // With the camera denied, the chooser is not opened: a CAMERA request is made and the page
        // is answered with null, the fifth result.
        shadowOf(app).denyPermissions(CAMERA);
        chrome.onShowFileChooser(webview(activity), page, null);
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
        assertEquals(CAMERA, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        assertEquals(5, results.size());
        assertNull(results.get(4));
    }

    @Test
    public void callPhoneDialsOrComplains() {
        MainPageActivity activity = Start.launch(null);
        // A plain number starts a dial intent with a tel: URI.
        activity.CallPhone("13800000000");
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals(Uri.parse("tel:13800000000"), dial.getData());

        // The string "null" is rejected with a toast, and no intent is started.
        activity.CallPhone("null");
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals("电话号码格式错误(不能为空)", ShadowToast.getTextOfLatestToast());

        // With CALL_PHONE denied, a permission request is started instead of dialing.
        shadowOf(app).denyPermissions(CALL_PHONE);
        activity.CallPhone("13800000000");
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(activity).getNextStartedActivity().getAction());
        assertEquals(CALL_PHONE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
    }

    @Test
    public void downLoadFileSavesPngToCamera() throws Exception {
        MainPageActivity activity = Start.launch(null);
        // A base64 PNG data URI is expected to become one .png file of 8 bytes under DCIM/Camera,
        // followed by a media scan broadcast and a toast.
        activity.DownLoadFile("data:image/png;base64,iVBORw0KGgo=");
        File[] saved = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera").listFiles();
        assertEquals(1, saved.length);
        assertTrue(saved[0].getName().endsWith(".png"));
        assertEquals(8, saved[0].length());
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1).getAction());
        assertEquals("图片已保存在相册中", ShadowToast.getTextOfLatestToast());

        saved[0].delete();
        saved[0].getParentFile().delete();
        // A plain file put where the folder belongs makes the next save fail; no toast is expected
        // then.
        saved[0].getParentFile().createNewFile();
        ShadowToast.reset();
        activity.DownLoadFile("data:image/png;base64,iVBORw0KGgo=");
        assertEquals(0, ShadowToast.shownToastCount());
    }

    @Test
    public void loadVoicePlaysNotificationSound() {
        MainPageActivity activity = Start.launch(null);
        Uri sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        // Registers the default notification sound with a 500 ms duration and no preparation
        // delay, so the shadow player can prepare and play it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(activity, sound), new ShadowMediaPlayer.MediaInfo(500, 0));
        final List<MediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener(new ShadowMediaPlayer.CreateListener() {
            @Override
            public void onCreate(MediaPlayer player, ShadowMediaPlayer shadow) {
                players.add(player);
            }
        });
        // Ring volume is set above zero before playing; the first player created must be playing.
        app.getSystemService(AudioManager.class).setStreamVolume(AudioManager.STREAM_RING, 5, 0);
        activity.loadVoice();
        assertTrue(players.get(0).isPlaying());
    }
}
