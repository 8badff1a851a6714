/*
 * Wraps a ProgressBar for page loading: a start shows it at 0, and progress updates move it and
 * hide it at 100 or more.
 */
package com.brimetix.ishop.view;

import android.view.View;
import android.widget.ProgressBar;

/**
 * 网页加载进度条
 */
public class WebProgressBar {
    private ProgressBar progressBar;

    public WebProgressBar(ProgressBar progressBar) {
        this.progressBar = progressBar;
    }

    public void onProgressStart() {
        progressBar.setVisibility(View.VISIBLE);
        progressBar.setProgress(0);
    }

    /**
     * 加载完成(100)时隐藏
     */
    public void onProgressChange(int newProgress) {
        progressBar.setProgress(newProgress);
        if (newProgress >= 100) {
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Drops the bar reference; any later call would hit null, so call this last.
     */
    public void destroy() {
        progressBar = null;
    }
}
