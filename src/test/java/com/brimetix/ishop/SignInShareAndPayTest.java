/*
 * Robolectric tests for signing in through QQ or WeChat, sharing to them, and paying through
 * WeChat or a UnionPay screen, each started from MainPageActivity methods the page calls. The
 * platform apps are made present with install, and their answers are fed back with receiveResult.
 * WeChat's pay answer is built with the SDK's own message sender, so it reaches WXPayEntryActivity
 * as an intent of the same form.
 */
package com.brimetix.ishop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Looper;
import android.webkit.WebView;

import com.brimetix.ishop.view.SharePanelDialog;
import com.brimetix.ishop.wxapi.WXPayEntryActivity;
import com.switfpass.pay.MainApplication;
import com.switfpass.pay.activity.PayPlugin;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.unionpay.uppay.PayActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SignInShareAndPayTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** Installs a platform app (QQ or WeChat) that can be launched. */
    private void install(String pkg) throws Exception {
        // Registers a launchable main activity for the package; before this, the tests expect
        // sign-in and sharing for that platform to fail with a toast.
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        ComponentName main = new ComponentName(pkg, pkg + ".Main");
        pm.addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(main, filter);
    }

    private static Intent handedTo(Activity activity, String pkg) {
        // Checks that the next activity started for a result belongs to the package, and returns
        // its intent so an answer can be fed back.
        Intent intent = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(pkg, intent.getComponent().getPackageName());
        return intent;
    }

    private static String lastLoaded(Activity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf((WebView) activity.findViewById(R.id.webview)).getLastLoadedUrl();
    }

    @Test
    public void signInWithQqOrWechatReachesThePage() throws Exception {
        MainPageActivity activity = Start.launch(null);
        activity.Wxlogin();
        // With WeChat absent, sign-in fails with a toast.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("授权错误"));

        install("com.tencent.mobileqq");
        activity.QQlogin();
        Intent qq = handedTo(activity, "com.tencent.mobileqq");
        shadowOf(activity).receiveResult(qq, Activity.RESULT_OK, new Intent().putExtra("openid", "o1")
                .putExtra("accessToken", "t'1").putExtra("iconurl", "q.png").putExtra("gender", "男").putExtra("name", "小明"));
        // The openid, accessToken, iconurl, gender and name extras are passed in double quotes in
        // that order, followed by the platform "qq"; the single quote in the token is kept as it
        // is.
        assertEquals("javascript:toLogin(\"o1\",\"t'1\",\"q.png\",\"男\",\"小明\",\"qq\")", lastLoaded(activity));

        install("com.tencent.mm");
        activity.Wxlogin();
        // A cancelled WeChat answer only shows a toast.
        shadowOf(activity).receiveResult(handedTo(activity, "com.tencent.mm"), Activity.RESULT_CANCELED, null);
        assertEquals("取消授权", ShadowToast.getTextOfLatestToast());
        activity.Wxlogin();
        shadowOf(activity).receiveResult(handedTo(activity, "com.tencent.mm"), Activity.RESULT_OK, new Intent().putExtra("openid", "w2"));
        // The platform argument for WeChat is "wechat".
        assertTrue(lastLoaded(activity).endsWith(",\"wechat\")"));
    }

    @Test
    public void sharePanelSendsThePageToWechat() throws Exception {
        MainPageActivity activity = Start.launch(null);
        WebView webview = activity.findViewById(R.id.webview);
        // Loading goods/7 through the client makes it the page URL that gets shared.
        shadowOf(webview).getWebViewClient().shouldOverrideUrlLoading(webview, "https://www.shop.example/goods/7");
        activity.Share("苗木", "好苗", "https://www.shop.example/m.png");
        SharePanelDialog panel = (SharePanelDialog) ShadowDialog.getLatestDialog();
        panel.findViewById(R.id.weixin).performClick();
        // With WeChat absent, the weixin button toasts a failure and closes the panel.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("失败"));
        assertFalse(panel.isShowing());

        install("com.tencent.mm");
        activity.Share("苗木", "好苗", "https://www.shop.example/m.png");
        ShadowDialog.getLatestDialog().findViewById(R.id.weixin).performClick();
        Intent wx = handedTo(activity, "com.tencent.mm");
        // Extras handed to WeChat: platform WEIXIN, the title, description and thumbnail given to
        // Share, and the current page URL.
        assertEquals("WEIXIN", wx.getStringExtra("platform"));
        assertEquals("苗木", wx.getStringExtra("title"));
        assertEquals("好苗", wx.getStringExtra("description"));
        assertEquals("https://www.shop.example/goods/7", wx.getStringExtra("url"));
        assertEquals("https://www.shop.example/m.png", wx.getStringExtra("thumb"));
        // An OK answer toasts success.
        shadowOf(activity).receiveResult(wx, Activity.RESULT_OK, null);
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());

        install("com.tencent.mobileqq");
        activity.Share("苗木", "好苗", "");
        ShadowDialog.getLatestDialog().findViewById(R.id.qq).performClick();
        // The QQ button, even with an empty thumbnail, still goes to QQ with platform QQ.
        assertEquals("QQ", handedTo(activity, "com.tencent.mobileqq").getStringExtra("platform"));
    }

    /** What WeChat sends back to the app after a payment. */
    private Intent wechatPayAnswer(int errCode) {
        // Builds a pay response with the given errCode, bundles it for WXPayEntryActivity together
        // with the SDK token, sends it through the SDK and returns the started intent.
        PayResp resp = new PayResp();
        resp.errCode = errCode;
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app.getPackageName();
        args.targetClassName = WXPayEntryActivity.class.getName();
        args.bundle = new Bundle();
        resp.toBundle(args.bundle);
        args.bundle.putString(ConstantsAPI.Token.WX_TOKEN_KEY, "com.tencent.mm.openapi.token");
        MMessageActV2.send(app, args);
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void wechatPaySuccessLoadsSuccessUrl() {
        MainPageActivity activity = Start.launch(null);
        // FinancePay stores the app id in App and hands the pay plugin an order with the token,
        // the app id and the WeChat trade type.
        activity.FinancePay("wx123", "token9", "https://www.shop.example/paid");
        assertEquals("wx123", App.instance.getAppid());
        assertEquals("token9", PayPlugin.lastOrder.getTokenId());
        assertEquals("wx123", PayPlugin.lastOrder.getAppId());
        assertEquals(MainApplication.WX_APP_TYPE, PayPlugin.lastOrder.getTradeType());

        // A cancel (-2) finishes the entry screen and leaves HOME loaded; errCode 0 then makes the
        // page load the success URL.
        assertTrue(Robolectric.buildActivity(WXPayEntryActivity.class, wechatPayAnswer(-2)).setup().get().isFinishing());
        assertEquals(MainPageActivityTest.HOME, lastLoaded(activity));
        Robolectric.buildActivity(WXPayEntryActivity.class, wechatPayAnswer(0)).setup();
        assertEquals("https://www.shop.example/paid", lastLoaded(activity));
    }

    @Test
    public void unionPayAnswersShowToasts() {
        MainPageActivity activity = Start.launch(null);
        activity.Unionpay("tn42", "https://www.shop.example/union-paid");
        Intent pay = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The pay screen gets the order number in the tn extra.
        assertEquals("tn42", pay.getStringExtra("tn"));
        PayActivity screen = Robolectric.buildActivity(PayActivity.class, pay).setup().get();
        // The screen's own result, with no payment made, toasts a cancel.
        shadowOf(activity).receiveResult(pay, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        assertEquals("支付取消", ShadowToast.getTextOfLatestToast());

        activity.Unionpay("tn42", "https://www.shop.example/union-paid");
        pay = shadowOf(activity).getNextStartedActivityForResult().intent;
        // A pay_result of fail toasts failure; a pay_result of success toasts and loads the
        // success URL.
        shadowOf(activity).receiveResult(pay, Activity.RESULT_OK, new Intent().putExtra("pay_result", "fail"));
        assertEquals("支付失败", ShadowToast.getTextOfLatestToast());

        activity.Unionpay("tn42", "https://www.shop.example/union-paid");
        pay = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(pay, Activity.RESULT_OK, new Intent().putExtra("pay_result", "success"));
        assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
        assertEquals("https://www.shop.example/union-paid", lastLoaded(activity));
    }
}
