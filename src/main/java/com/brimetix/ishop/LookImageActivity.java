/*
 * Shows the image named by the "uri" extra in a WebView zoomed out to fit the screen width. Each
 * press of the save button starts a new DownloadFileAsyncTask for that same uri, which reports its
 * progress in the text view.
 */
package com.brimetix.ishop;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.brimetix.ishop.asynctask.DownloadFileAsyncTask;

/**
 * 查看图片，可保存到/sdd/
 */
public class LookImageActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_look_image);
        final String uri = getIntent().getStringExtra("uri");
        WebView image = findViewById(R.id.image);
        image.getSettings().setUseWideViewPort(true);
        image.getSettings().setLoadWithOverviewMode(true);
        image.loadUrl(uri);
        final TextView txtProgress = findViewById(R.id.txt_progress);
        findViewById(R.id.btn_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DownloadFileAsyncTask(txtProgress).execute(uri);
            }
        });
    }
}
