/*
 * Hosts the shop's web pages in one WebView and bridges them to native features: the activity
 * exposes itself to page scripts as sddApp, so pages can start QR scanning, QQ or WeChat login,
 * sharing, payments, dialing, image viewing, image saving and a notification sound. Navigation is
 * filtered by isAppPage: the shop's own hosts and the map site stay in the WebView, and other
 * addresses are handed to outside apps. Native results come back through onActivityResult (image
 * picking, scans, payment plugin), the share SDK's auth callbacks and a WeChat-payment broadcast
 * receiver, and they end by answering the page's file chooser, injecting javascript: calls or
 * loading a URL. The first page loads either in onCreate, when openPermission returns true, or in
 * onRequestPermissionsResult for request code 1 while nothing is loaded yet.
 */
package com.brimetix.ishop;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v4.app.ActivityCompat;
import android.text.format.DateFormat;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.DownloadListener;
import android.webkit.GeolocationPermissions;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.brimetix.ishop.jsinterface.JavaScriptInterface;
import com.brimetix.ishop.util.AppUtil;
import com.brimetix.ishop.util.GlobalUtil;
import com.brimetix.ishop.util.PermissionUtil;
import com.brimetix.ishop.util.PreferenceManager;
import com.brimetix.ishop.view.SharePanelDialog;
import com.brimetix.ishop.view.WebProgressBar;
import com.brimetix.ishop.wxapi.WXPayEntryActivity;
import com.switfpass.pay.MainApplication;
import com.switfpass.pay.activity.PayPlugin;
import com.switfpass.pay.bean.RequestMsg;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.unionpay.UPPayAssistEx;
import com.yzq.zxinglibrary.android.CaptureActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 主界面
 */
public class MainPageActivity extends BaseActivity implements JavaScriptInterface, UMAuthListener {
    private ProgressBar progressbar;
    private Intent scanIntent;
    private PermissionUtil permissionUtil;
    private WebProgressBar webProgressBar;
    private ValueCallback<Uri> mUploadMessage;
    private ValueCallback<Uri[]> mUploadMessage5;
    /**
     * Page title reported by onReceivedTitle; ShareTop uses it as the share title.
     */
    private String webTitle;
    /**
     * Set only in shouldOverrideUrlLoading, so it stays null until the first in-app link is
     * followed; both share methods use it as the shared link.
     */
    private String webHttpUrl;
    private FrameLayout fullscreenContainer;
    private WebChromeClient.CustomViewCallback customViewCallback;
    /**
     * Pending answer for the page's file input. onShowFileChooser sets it, and chooseAbove or the
     * permission-denied branch of takePhoto answers it and clears it, so the page hears back once
     * per chooser.
     */
    private ValueCallback<Uri[]> mUploadCallbackAboveL;
    private ValueCallback<Uri> mUploadCallbackBelow;
    public static final int FILECHOOSER_RESULTCODE = 5173;
    public static final int FILECHOOSER_RESULTCODE_FOR_ANDROID_5 = 5174;
    /**
     * Path the camera is told to write to. chooseAbove falls back to it when the result carries no
     * data URI, and updatePhotos sends it to the media scanner.
     */
    private Uri imageUri;
    /**
     * Request codes 291 (scanner) and 1234 (image chooser) differ from the permission request code
     * 1, so onActivityResult can tell the results apart.
     */
    private final int req_scan = 291;  //扫描二维码
    private int REQUEST_CODE = 1234;  //选择照片
    /**
     * Set by FinancePay or Unionpay and opened after a successful payment, either in
     * onActivityResult or by the WeChat-payment receiver.
     */
    private String paySuccessUrl;
    /**
     * One shared instance is used both to size the video view inside its holder and to size the
     * holder inside the window.
     */
    protected static final FrameLayout.LayoutParams COVER_SCREEN_PARAMS = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    private WebView webview;
    /**
     * 1 means QQ and 2 means WeChat. onComplete maps 1 to "qq" and any other value to "wechat".
     */
    private int thirdpartyCode;
    /**
     * Non-null only while a fullscreen video view is attached; showCustomView and hideCustomView
     * use it as their guard.
     */
    private View customView;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mainpage);
        // Resizes the window for the keyboard so page inputs stay visible, and keeps the keyboard
        // hidden on entry.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        // init must run first because it creates permissionUtil, which is used on the next line.
        init();
        if (permissionUtil.openPermission()) {
            initWebView();
        }
    }

    private void init() {
        webview = findViewById(R.id.webview);
        this.progressbar = findViewById(R.id.progressbar);
        webProgressBar = new WebProgressBar(progressbar);
        permissionUtil = new PermissionUtil(this);
        setWeb();
        webview.setWebViewClient(new WebViewClientNo());
        webview.setWebChromeClient(new WebViewChromeClient());
        webview.setDownloadListener(new WebViewDownload());
        // Built once here and reused by every Scan call.
        scanIntent = new Intent(this, CaptureActivity.class);

    }

    private void initWebView() {
        // A "weburl" extra on the launching intent replaces the default start page. The extra is
        // read as Serializable and cast to String.
        if (getIntent().getSerializableExtra("weburl") == null) {
            webview.loadUrl(GlobalUtil.webUrl);
        } else {
            webview.loadUrl((String) getIntent().getSerializableExtra("weburl"));
        }
    }

    /**
     * Downloads are not saved in the app; the URL is handed to whichever app views it.
     */
    class WebViewDownload implements DownloadListener {
        @Override
        public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
        }
    }

    /**
     * 设置WEB基础设置
     */
    private void setWeb() {
        WebSettings settings = webview.getSettings();
        //网页内容的宽度是否可大于WebView控件的宽度
        settings.setUseWideViewPort(true);

        //是否允许执行JavaScript脚本、默认false
        settings.setJavaScriptEnabled(true);

        //设置默认字体编码
        settings.setDefaultTextEncodingName("UTF-8");

        // Every @JavascriptInterface method of this activity becomes callable as sddApp.<name>
        // from pages loaded in this WebView.
        webview.addJavascriptInterface(this, "sddApp");

        //将图片调整到适合WebView的大小
        settings.setLoadWithOverviewMode(true);

        webview.setVerticalScrollBarEnabled(false);

        //支持缩放，默认为true。是下面那个的前提(若为缩放则一切都将不起作用)。
        settings.setSupportZoom(false);

        //设置内置的缩放控件，若为false，则该WebView不可缩放
        settings.setBuiltInZoomControls(false);

        //设置可以触摸获得焦点
        webview.requestFocusFromTouch();

        //设置可以获取焦点
        webview.requestFocus();

        settings.setSupportZoom(false);

        //使用localStorage则必须打开
        settings.setDomStorageEnabled(true);
        settings.supportMultipleWindows();
        settings.setGeolocationEnabled(true);
        settings.setDefaultTextEncodingName("UTF-8");
        // Cache mode is chosen once, at setup. Online it follows normal HTTP caching; offline it
        // serves cached copies even when stale and only then tries the network.
        if (AppUtil.isNetworkConnected(this)) {
            settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        } else {
            settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        }
        settings.setDatabaseEnabled(true);
        // Gives, for example, <filesDir>/webcache, using the constant declared below.
        settings.setAppCachePath(getFilesDir().getAbsolutePath() + APP_CACHE_DIRNAME);
        settings.setAppCacheEnabled(true);
        //允许远程调试WEB界面
        WebView.setWebContentsDebuggingEnabled(true);

    }

    private static final String APP_CACHE_DIRNAME = "/webcache";

    /**
     * 判断是否安装指定包的应用程序
     *
     * @param context
     * @param pkgName 包名
     * @return 已安装返回Ture
     */
    public static boolean isInstallApk(Context context, String pkgName) {
        // Linear scan over all installed packages, using exact string comparison on the package
        // name.
        List<PackageInfo> pInfos = context.getPackageManager().getInstalledPackages(0);
        for (int i = 0; i < pInfos.size(); i++) {
            String pName = pInfos.get(i).packageName;
            if (pName.equals(pkgName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 是否为在WebView里打开的页面：商城自己的(shop.example)和高德地图网页版，只有它们能用sddApp和定位
     */
    private static boolean isAppPage(String url) {
        // String.valueOf turns a null url into "null", which has no scheme or host, so null yields
        // false instead of throwing.
        Uri uri = Uri.parse(String.valueOf(url));
        String host = uri.getHost();
        // Only http and https pass. The leading dot in the suffix test matters: host
        // m.shop.example passes, but xshop.example fails.
        return ("https".equals(uri.getScheme()) || "http".equals(uri.getScheme())) && host != null
                && (host.equals("shop.example") || host.endsWith(".shop.example") || host.equals("wap.amap.com"));
    }

    /**
     * 站外地址交给系统里能打开它的应用(浏览器等)
     */
    private void viewOutside(String url) {
        // Only the no-handler case is caught, so an address no app can open is just logged.
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException e) {
            Log.e("url", "no app opens " + url);
        }
    }

    class WebViewClientNo extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Log.e("url", url);
            // Map-app deep links open the external map app. If starting it throws, returning false
            // lets the WebView try the URL itself.
            try {
                if (url.startsWith("androidamap://")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(intent);
                    return true;
                }
            } catch (Exception e) {
                return false;
            }

            // When the map app is installed, the map site's URL is dropped: true is returned and
            // nothing opens. Otherwise it falls through, and isAppPage keeps it in the WebView.
            if (url.startsWith("https://wap.amap.com")) {
                if (isInstallApk(MainPageActivity.this, "com.autonavi.minimap")) {
                    return true;
                }
            }

            if (!isAppPage(url)) {
                viewOutside(url);
                return true;
            }
            // Accepted pages are loaded by hand and true is returned, so webHttpUrl records each
            // in-app navigation made through here.
            webview.loadUrl(url);
            webHttpUrl = url;
            return true;
        }


        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            webProgressBar.onProgressStart();
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // Posting queues the script calls after this callback returns. They push the cached
            // city, district and coordinates from App.instance and the push registration id into
            // page functions, which must exist on the page. Values are placed between single
            // quotes, so a latitude of 31.2 is passed as '31.2'.
            webview.post(new Runnable() {
                @Override
                public void run() {
                    String city = App.instance.city;
                    String district = App.instance.district;
                    double latitude = App.instance.latitude;
                    double longitude = App.instance.longitude;
                    webview.loadUrl("javascript:getWeatherByLocation('" + city + "','" + district + "')");
                    webview.loadUrl("javascript:getStreetLatLng('" + latitude + "','" + longitude + "')");
                    webview.loadUrl("javascript:JPushRegistrationID('" + PreferenceManager.getInstance().getJpushRegistrationId() + "')");
                }
            });
            super.onPageFinished(view, url);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
        }

        @Override
        @RequiresApi(api = Build.VERSION_CODES.M)
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            // The newer error callback is turned into the legacy signature, so the override above
            // sees errors from both paths.
            onReceivedError(view, error.getErrorCode(), error.getDescription().toString(), request.getUrl().toString());
        }
    }

    class WebViewChromeClient extends WebChromeClient {

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            webProgressBar.onProgressChange(newProgress);
        }

        @Override
        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
            // Returning true means the app now owns the callback and must answer it. The chooser
            // offers camera or gallery images whatever the page's accept types are.
            mUploadCallbackAboveL = filePathCallback;
            takePhoto();
            return true;
        }

        @Override
        public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
            // Location is granted only to origins isAppPage accepts. Passing false for retain
            // means the prompt is asked again next time.
            callback.invoke(origin, isAppPage(origin), false);
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            webTitle = title;
        }

        @Override
        public View getVideoLoadingProgressView() {
            // A blank full-size frame is shown while a video loads.
            FrameLayout frameLayout = new FrameLayout(MainPageActivity.this);
            frameLayout.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            return frameLayout;
        }

        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
            showCustomView(view, callback);
        }

        @Override
        public void onHideCustomView() {
            MainPageActivity.this.hideCustomView();
        }
    }

    private void takePhoto() {
        // Both permissions are needed. The photo goes to the public Pictures directory under a
        // time-stamped name. The hh field is the 12-hour clock and the name has no AM/PM marker.
        if (permissionUtil.checkPermission(android.Manifest.permission.CAMERA)
                && permissionUtil.checkPermission(android.Manifest.permission.READ_EXTERNAL_STORAGE) ) {
            //调用摄像头
            File path = Environment.getExternalStorageDirectory();
            String file_path = path + File.separator + Environment.DIRECTORY_PICTURES + File.separator;
            String photo_name = "IMG_" + DateFormat.format("yyyyMMdd_hhmmss",
                    Calendar.getInstance(Locale.CHINA)) + ".jpg";
            File file = new File(file_path + photo_name);
            imageUri = Uri.fromFile(file);

            Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);

            // The gallery picker is the main choice and the camera is offered as an extra initial
            // intent; the pick comes back under REQUEST_CODE.
            Intent i = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            Intent chooserIntent = Intent.createChooser(i, "图片选择");
            chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{cameraIntent});
            startActivityForResult(chooserIntent, REQUEST_CODE);
        } else {
            // Uses request code 1, like the startup request. onRequestPermissionsResult reloads
            // only while no page is loaded, so this request does not reload the page.
            ActivityCompat.requestPermissions(MainPageActivity.this, new String[]{android.Manifest.permission.CAMERA ,android.Manifest.permission.READ_EXTERNAL_STORAGE}, 1);
            // 先给网页空结果，授权后再点文件输入框才能重新选择
            mUploadCallbackAboveL.onReceiveValue(null);
            mUploadCallbackAboveL = null;
        }

    }


    /**
     * 视频播放全屏
     **/
    private void showCustomView(View view, WebChromeClient.CustomViewCallback callback) {
        // if a view already exists then immediately terminate the new one
        if (customView != null) {
            // Only one fullscreen view is allowed at a time; the new one is told at once that it
            // is hidden.
            callback.onCustomViewHidden();
            return;
        }

        // The holder is added to the window's decor view so it covers the whole screen, status bar
        // area included.
        FrameLayout decor = (FrameLayout) getWindow().getDecorView();
        fullscreenContainer = new FullscreenHolder(this);
        fullscreenContainer.addView(view, COVER_SCREEN_PARAMS);
        decor.addView(fullscreenContainer, COVER_SCREEN_PARAMS);
        customView = view;
        setStatusBarVisibility(false);
        customViewCallback = callback;
    }

    /**
     * 视频播放退出全屏
     **/
    private void hideCustomView() {
        // Returns with no effect when no fullscreen view is showing.
        if (customView == null) {
            return;
        }

        setStatusBarVisibility(true);
        FrameLayout decor = (FrameLayout) getWindow().getDecorView();
        decor.removeView(fullscreenContainer);
        fullscreenContainer = null;
        customView = null;
        // The video is told it is hidden only after its container has been removed from the
        // window.
        customViewCallback.onCustomViewHidden();
        webview.setVisibility(View.VISIBLE);
    }

    /**
     * 全屏容器界面
     */
    static class FullscreenHolder extends FrameLayout {

        public FullscreenHolder(Context ctx) {
            super(ctx);
            setBackgroundColor(ctx.getResources().getColor(android.R.color.black));
        }

        @Override
        public boolean onTouchEvent(MotionEvent evt) {
            // Consumes every touch so none reaches the page underneath.
            return true;
        }
    }

    /**
     * 设置是否显示状态栏
     */
    private void setStatusBarVisibility(boolean visible) {
        // FLAG_FULLSCREEN is passed as the mask, so only that bit changes: 0 clears it and shows
        // the status bar, and the flag sets it.
        int flag = visible ? 0 : WindowManager.LayoutParams.FLAG_FULLSCREEN;
        getWindow().setFlags(flag, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // 只在启动时的权限申请后加载首页，之后扫码、拍照、打电话的申请不重新加载
        if (requestCode == 1 && webview.getUrl() == null) {
            initWebView();
        }
    }

    /**
     * 按返回键的时候，后退
     *
     * @param keyCode
     * @param event
     * @return
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back walks the page history first. At the first page it calls App.instance.exit(),
            // and the key still goes on to super.
            if (webview.canGoBack()) {
                webview.goBack();
                return true;
            } else {
                App.instance.exit();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 分享或第三方授权回调
     *
     * @param requestCode requestCode
     * @param resultCode  resultCode
     * @param data        data
     */
    @Override
    @SuppressLint("NewApi")
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 选择图片回调
        if (requestCode == REQUEST_CODE) {
            // A null callback means no chooser is waiting (for example, it was already answered),
            // so the user only sees a toast.
            if (mUploadCallbackAboveL != null) {
                chooseAbove(resultCode, data);
            } else {
                Toast.makeText(this, "选择图片错误", Toast.LENGTH_SHORT).show();
            }
        }

        //友盟分享回调
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);

        //扫一扫返回
        if (resultCode == RESULT_OK && requestCode == req_scan) {
            // The scanner returns its text in "codedContent". App pages open in the WebView and
            // anything else goes to an outside app.
            if (data == null) {
                return;
            }
            String codedContent = data.getStringExtra("codedContent");
            if (isAppPage(codedContent)) {
                webview.loadUrl(codedContent);
            } else {
                viewOutside(codedContent);
            }
        }

        // 支付插件回调通知处理
        if (data == null)
            return;
        // Results of any request code reach this point when data is present, but only those
        // carrying "pay_result" act. Matching ignores case.
        if (data.hasExtra("pay_result")) {
            String payResult = data.getExtras().getString("pay_result");
            if (payResult != null && payResult.equalsIgnoreCase("success")) {
                if (data.hasExtra("result_data")) {
                    String result = data.getExtras().getString("result_data");
                    try {
                        // The signed result is parsed and its fields are read but not kept. A
                        // missing or malformed result_data still reaches the success toast.
                        JSONObject resultJson = new JSONObject(result);
                        resultJson.getString("sign");
                        resultJson.getString("data");
                    } catch (JSONException e) {
                    }
                }
                Toast.makeText(this, "支付成功", Toast.LENGTH_SHORT).show();
                // Steps back off the payment page, then opens the success page saved by FinancePay
                // or Unionpay.
                webview.goBack();
                webview.loadUrl(paySuccessUrl);
            } else if (payResult != null && payResult.equalsIgnoreCase("fail")) {
                Toast.makeText(this, "支付失败", Toast.LENGTH_SHORT).show();
            } else if (payResult != null && payResult.equalsIgnoreCase("cancel")) {
                Toast.makeText(this, "支付取消", Toast.LENGTH_SHORT).show();
            }
        }
    }


    /**
     * android 5.0以上选取图片处理
     *
     * @param resultCode
     * @param data
     */
    private void chooseAbove(int resultCode, Intent data) {
        // On success, a data URI means a gallery pick, and no data means the camera wrote to
        // imageUri. Any other result code answers null, which the page takes as cancel. Example:
        // the user backs out, giving RESULT_CANCELED, so the page receives null.
        if (RESULT_OK == resultCode) {
            // Runs for gallery picks too, so the scanner is told about imageUri either way.
            updatePhotos();
            Uri result;
            if (data != null) {
                result = data.getData();
                if (result != null) {
                    Uri[] dataUris = new Uri[]{result};
                    for (Uri uri : dataUris) {
                        Log.e("URI", "系统返回URI：" + uri.toString());
                    }
                    mUploadCallbackAboveL.onReceiveValue(dataUris);
                } else {
                    // 相机按EXTRA_OUTPUT存图，返回的intent可能不带data
                    mUploadCallbackAboveL.onReceiveValue(new Uri[]{imageUri});
                }
            } else {
                Uri[] dataUris = new Uri[]{imageUri};
                mUploadCallbackAboveL.onReceiveValue(dataUris);
            }

        } else {
            mUploadCallbackAboveL.onReceiveValue(null);
        }
        // Cleared after every answer, so the next file input starts a fresh chooser.
        mUploadCallbackAboveL = null;

    }


    /**
     * 发送扫描结果广播
     */
    private void updatePhotos() {
        // The media scanner broadcast makes the new photo show up in the gallery.
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        intent.setData(imageUri);
        sendBroadcast(intent);
    }


    @Override
    @JavascriptInterface
    public void Scan() {
        // Without camera permission the request is made and nothing else happens; the page must
        // call Scan again after it is granted.
        if (permissionUtil.checkPermission(android.Manifest.permission.CAMERA)) {
            startActivityForResult(scanIntent, req_scan);
        } else {
            ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.CAMERA}, 1);
        }

    }

    @Override
    @JavascriptInterface
    public void Wxlogin() {
        // Set before the request so onComplete can tell which platform answered. The activity is
        // both the context and the listener.
        thirdpartyCode = 2;
        UMShareAPI.get(this).getPlatformInfo(this, SHARE_MEDIA.WEIXIN, this);
    }

    @Override
    @JavascriptInterface
    public void QQlogin() {
        thirdpartyCode = 1;
        UMShareAPI.get(this).getPlatformInfo(this, SHARE_MEDIA.QQ, this);
    }

    @Override
    @JavascriptInterface
    public void Share(String name, String info, String headImg) {
        Log.d("shareParam", "shareParam=" + "plantname=" + name + " description=" + info + " imgurl=" + headImg);
        SharePanelDialog panelDialog = new SharePanelDialog(this);
        panelDialog.setTitle(name);
        panelDialog.setDescription(info);
        panelDialog.setUrl(webHttpUrl);
        panelDialog.setImgurl(headImg);
        panelDialog.show();
    }

    @Override
    @JavascriptInterface
    public void ShareTop() {
        // The title comes from the current page, and the text and image come from GlobalUtil.
        SharePanelDialog panelDialog = new SharePanelDialog(this);
        panelDialog.setTitle(webTitle);
        panelDialog.setDescription(GlobalUtil.ShareTopDesc);
        panelDialog.setUrl(webHttpUrl);
        panelDialog.setImgurl(GlobalUtil.shareTopImg);
        panelDialog.show();
    }


    @Override
    @JavascriptInterface
    public void FinancePay(String appid, String token_id, String successUrl) {
        // Stored first because the result path, the receiver or onActivityResult, reads it later.
        paySuccessUrl = successUrl;
        toFinancePay(appid, token_id);
    }

    @Override
    @JavascriptInterface
    public void Unionpay(String tn, String successUrl) {
        Log.d("UnionpayParams", "orderInfo=" + tn + " paySuccessUrl=" + successUrl);
        paySuccessUrl = successUrl;
        // The outcome comes back through onActivityResult as "pay_result" extras.
        UPPayAssistEx.startPay(this, null, null, tn, "00");
    }

    @Override
    @JavascriptInterface
    public void CallPhone(String phone) {
        if (permissionUtil.checkPermission(android.Manifest.permission.CALL_PHONE)) {
            Log.d("CallPhoneParams", "phone=" + phone);
            // Rejects a missing number, an empty one, or the literal text "null".
            if (phone == null || "".equals(phone) || "null".equals(phone)) {
                Toast.makeText(this, "电话号码格式错误(不能为空)", Toast.LENGTH_SHORT).show();
            } else {
                // ACTION_DIAL only opens the dialer with the number filled in; the user still
                // places the call.
                Intent intent = new Intent(Intent.ACTION_DIAL);
                Uri data = Uri.parse("tel:" + phone);
                intent.setData(data);
                startActivity(intent);
            }
        } else {
            ActivityCompat.requestPermissions(MainPageActivity.this, new String[]{android.Manifest.permission.CALL_PHONE}, 1);
        }
    }

    @Override
    @JavascriptInterface
    public void LookImage(String uri) {
        Intent intent = new Intent();
        // The viewer receives the page's image address under the "uri" extra.
        intent.putExtra("uri", uri);
        intent.setClass(this, LookImageActivity.class);
        startActivity(intent);
    }

    /************************************
     * 第三方登录
     *****************************************/
    /**
     * 授权开始的回调
     */
    @Override
    public void onStart(SHARE_MEDIA share_media) {

    }

    /**
     * 把值转成带转义的JS字符串字面量
     */
    private static String jsString(String value) {
        // JSONObject.quote wraps the value in double quotes and escapes quotes, backslashes and
        // control characters, so say "x" becomes "say \"x\"". A null becomes "null" in quotes.
        return JSONObject.quote(String.valueOf(value));
    }

    /**
     * 授权成功的回调
     */
    @Override
    public void onComplete(SHARE_MEDIA platform, int action, final Map<String, String> data) {
        // Keys come from the share SDK's profile map. A missing key gives null, which jsString
        // turns into the string "null". The local thirdpartyCode shadows the field and holds the
        // platform's text name.
        final String openid = data.get("openid");
        final String accessToken = data.get("accessToken");
        final String sex = data.get("gender");
        final String userhead = data.get("iconurl");
        final String nickname = data.get("name");
        final String thirdpartyCode = this.thirdpartyCode == 1 ? "qq" : "wechat";

        Log.d("params", "params=" + openid + ", " + sex + " , " + userhead + " ," + thirdpartyCode);
        // Posting runs the script call on the WebView's thread, wherever this callback arrives.
        webview.post(new Runnable() {
            @Override
            public void run() {
                webview.loadUrl("javascript:toLogin(" + jsString(openid) + "," + jsString(accessToken) + "," + jsString(userhead) + "," + jsString(sex) + "," + jsString(nickname) + "," + jsString(thirdpartyCode) + ")");
            }
        });

    }

    /**
     * 授权失败的回调
     */
    @Override
    public void onError(SHARE_MEDIA platform, int action, Throwable t) {
        Toast.makeText(this, "授权错误" + t.getMessage(), Toast.LENGTH_LONG).show();
        Log.e("授权", "message=" + t.getMessage());
    }

    /**
     * 授权取消的回调
     */
    @Override
    public void onCancel(SHARE_MEDIA platform, int action) {
        Toast.makeText(this, "取消授权", Toast.LENGTH_LONG).show();
    }

    /*************************************
     * 微信支付
     ********************************************/

    /**
     * **************************
     * 威富通
     *
     * @param appid
     * @param token_id
     */
    private void toFinancePay(String appid, String token_id) {
        Log.d("payParams:", "result:" + "\nappid=" + appid);
        App.instance.setAppid(appid);
        RequestMsg msg = new RequestMsg();
        msg.setTokenId(token_id);
        // 微信支付
        msg.setTradeType(MainApplication.WX_APP_TYPE);
        msg.setAppId(appid);
        PayPlugin.unifiedAppPay(MainPageActivity.this, msg);
        // 注册微信支付成功的广播
        registerReceiver(receiver, new IntentFilter(WXPayEntryActivity.PAY_BROAD_ACTION));
    }

    /**
     * 微信支付成功后跳转到支付成功页面
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Same ending as a successful plugin payment: leave the payment page and open the
            // success page.
            webview.goBack();
            webview.loadUrl(paySuccessUrl);
        }
    };


    @Override
    @JavascriptInterface
    public void DownLoadFile(String data) {
        Log.e("DownLoadFile", data);
        savePicture(data);
    }

    @Override
    @JavascriptInterface
    public void loadVoice() {
        Log.e("loadVoice", "");
        // Plays the device's default notification sound.
        Uri uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        Ringtone rt = RingtoneManager.getRingtone(this, uri);
        rt.play();
    }

    /**
     * 保存图片到图库中
     *
     * @param imgData base64格式数据
     * @return 保存成功:true
     */
    private boolean savePicture(String imgData) {
        // Strips a data-URL header up to the first comma, so "data:image/png;base64,AAAA" keeps
        // only AAAA. Without a comma, indexOf gives -1, so the whole string is decoded.
        String substring = imgData.substring(imgData.indexOf(",") + 1, imgData.length());
        //保存到图库下
        String savePath = Environment.getExternalStorageDirectory() + File.separator + Environment.DIRECTORY_DCIM + File.separator + "Camera" + File.separator;
        // Saved under DCIM/Camera with a millisecond timestamp name and a .png extension, whatever
        // the image format; mkdirs creates the folder when needed.
        File file = new File(savePath, System.currentTimeMillis() + ".png");
        file.getParentFile().mkdirs();
        String fileName = file.toString();
        OutputStream outputStream;
        // Decoding happens outside the try below, so malformed base64 throws
        // IllegalArgumentException to the caller.
        byte[] buffer = Base64.decode(substring, Base64.DEFAULT);
        for (int i = 0; i < buffer.length; ++i) {
            if (buffer[i] < 0) {
                buffer[i] += 256;
            }
        }
        // Any write failure is logged and gives false, with no toast shown to the user.
        try {
            outputStream = new FileOutputStream(fileName);
            outputStream.write(buffer);
            outputStream.flush();
            outputStream.close();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        //发送保存图片后的广播
        Intent intentBc = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        Uri uri = Uri.fromFile(file);
        intentBc.setData(uri);
        sendBroadcast(intentBc);
        Toast.makeText(this, "图片已保存在相册中", Toast.LENGTH_LONG).show();
        return true;
    }


    //*******************    生命周期 *********************//
    @Override
    protected void onDestroy() {
        // Child views are removed before destroy so the WebView is torn down empty.
        webview.removeAllViews();
        webview.destroy();
        try {
            unregisterReceiver(receiver);
        } catch (IllegalArgumentException e) {
            // 没有发起过微信支付，广播未注册
        }

        super.onDestroy();
        // The share SDK's resources are released after the activity's own teardown.
        UMShareAPI.get(this).release();
    }

    @Override
    public void finish() {
        super.finish();
        // The null check and reset make a second finish call harmless.
        if (webProgressBar != null) {
            webProgressBar.destroy();
            webProgressBar = null;
        }
    }
}
