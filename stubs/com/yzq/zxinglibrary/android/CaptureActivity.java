/*
 * Stand-in for the zxing scanner library's CaptureActivity (com.yzq.zxinglibrary), which no
 * registry here serves and which needs a camera: with no camera it ends without a code.
 */
package com.yzq.zxinglibrary.android;

import android.app.Activity;
import android.os.Bundle;

public class CaptureActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);
        finish();
    }
}
