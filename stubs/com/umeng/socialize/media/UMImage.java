/*
 * Stand-in for Umeng's share SDK (com.umeng.socialize), which no registry here serves:
 * a picture, as a bitmap or as its URL.
 */
package com.umeng.socialize.media;

import android.content.Context;
import android.graphics.Bitmap;

public class UMImage {
    final Bitmap bitmap;
    final String url;

    public UMImage(Context context, Bitmap bitmap) {
        this.bitmap = bitmap;
        this.url = null;
    }

    public UMImage(Context context, String url) {
        this.bitmap = null;
        this.url = url;
    }
}
