/*
 * Stand-in for Umeng's share SDK (com.umeng.socialize), which no registry here serves:
 * a web page to share.
 */
package com.umeng.socialize.media;

import android.os.Bundle;

public class UMWeb {
    private final String url;
    private String title;
    private String description;
    private UMImage thumb;

    public UMWeb(String url) {
        this.url = url;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setThumb(UMImage thumb) {
        this.thumb = thumb;
    }

    /** What the platform's app is handed. */
    public Bundle toBundle() {
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        bundle.putString("title", title);
        bundle.putString("description", description);
        if (thumb != null && thumb.bitmap != null) {
            bundle.putParcelable("thumb", thumb.bitmap);
        } else if (thumb != null) {
            bundle.putString("thumb", thumb.url);
        }
        return bundle;
    }
}
