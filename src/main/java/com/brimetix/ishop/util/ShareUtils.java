/*
 * Shares a web link with a title, description and thumbnail to the QQ, QZONE, WEIXIN or
 * WEIXIN_CIRCLE targets through the Umeng ShareAction API, and reports the outcome as toasts. Each
 * share method builds a UMWeb, attaches a UMImage thumbnail and starts a ShareAction with this
 * singleton as its callback. The context passed in must be an Activity, because it is cast for
 * ShareAction. The callback toasts use the application context instead.
 */
package com.brimetix.ishop.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.Toast;

import com.brimetix.ishop.App;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class ShareUtils implements UMShareListener {
    public static ShareUtils shareUtils;
    /**
     * Taken when the class loads, so App.instance must exist when ShareUtils is first used.
     */
    private static Context context = App.instance.getApplicationContext();

    /**
     * Creates the shared instance lazily; synchronized, so concurrent first calls can't create
     * two.
     */
    public static synchronized ShareUtils getInstance() {
        if (shareUtils == null) {
            shareUtils = new ShareUtils();
        }
        return shareUtils;
    }


    /**
     * Unlike the other share methods, this one fetches the thumbnail as a Bitmap by a blocking
     * network call on the caller's thread. If the download fails, the bitmap is null and the page
     * is shared without it.
     */
    public void shareQQ(Context context, String title, String describe, String share_url, String share_image_url) {
        UMWeb umWeb = new UMWeb(share_url);
        UMImage image = new UMImage(context, returnBitmap(share_image_url));
        umWeb.setTitle(title);
        umWeb.setThumb(image);
        umWeb.setDescription(describe);
        new ShareAction((Activity) context).setPlatform(SHARE_MEDIA.QQ)
                .withMedia(umWeb)
                .setCallback(this)
                .share();
    }

    public void shareQZONE(Context context, String title, String describe, String share_url, String share_image_url) {
        UMWeb umWeb = new UMWeb(share_url);
        // The thumbnail is passed as its URL string rather than downloaded here, unlike in
        // shareQQ.
        UMImage image = new UMImage(context, share_image_url);
        umWeb.setTitle(title);
        umWeb.setThumb(image);
        umWeb.setDescription(describe);
        new ShareAction((Activity) context).setPlatform(SHARE_MEDIA.QZONE)
                .withMedia(umWeb).setCallback(this).share();
    }

    public void shareWEIXIN(Context context, String title, String describe, String share_url, String share_image_url) {

        UMWeb umWeb = new UMWeb(share_url);
        UMImage image = new UMImage(context, share_image_url);
        umWeb.setTitle(title);
        umWeb.setThumb(image);
        umWeb.setDescription(describe);
        new ShareAction((Activity) context).setPlatform(SHARE_MEDIA.WEIXIN).withMedia(umWeb)
                .setCallback(this)
                .share();
    }

    public void shareWEIXIN_CIRCLE(Context context, String title, String describe, String share_url, String share_image_url) {

        UMWeb umWeb = new UMWeb(share_url);
        UMImage image = new UMImage(context, share_image_url);
        umWeb.setTitle(title);
        umWeb.setThumb(image);
        umWeb.setDescription(describe);
        new ShareAction((Activity) context).setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE).withMedia(umWeb)
                .setCallback(this)
                .share();
    }

    /**
     * No feedback is given when sharing starts.
     */
    @Override
    public void onStart(SHARE_MEDIA platform) {
    }

    @Override
    public void onResult(SHARE_MEDIA platform) {
        // The same toast shows for every platform.
        Toast.makeText(context, "分享成功", Toast.LENGTH_LONG).show();
    }

    @Override
    public void onError(SHARE_MEDIA platform, Throwable t) {
        // The throwable's message is appended to the failure text.
        Toast.makeText(context, "失败" + t.getMessage(), Toast.LENGTH_LONG).show();
    }

    @Override
    public void onCancel(SHARE_MEDIA platform) {
        Toast.makeText(context, "分享取消", Toast.LENGTH_LONG).show();
    }


    /**
     * Returns null for a malformed URL, on IOException, when Android refuses the network call on
     * the main thread (NetworkOnMainThreadException), or for undecodable data.
     */
    private Bitmap returnBitmap(String url) {
        URL fileUrl = null;

        try {
            fileUrl = new URL(url);
        } catch (MalformedURLException e) {
            e.printStackTrace();
            return null;
        }
        Bitmap bitmap = null;

        try {
            HttpURLConnection conn = (HttpURLConnection) fileUrl.openConnection();
            conn.setDoInput(true);
            conn.connect();
            InputStream is = conn.getInputStream();
            bitmap = BitmapFactory.decodeStream(is);
            is.close();
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
        }

        return bitmap;

    }

}
