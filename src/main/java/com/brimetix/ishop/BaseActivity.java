/*
 * Registers every screen with App on create and unregisters it on destroy, so App.exit can finish
 * them; each resume also asks App to start location, which does nothing once it is running.
 */
package com.brimetix.ishop;

import android.app.Activity;
import android.os.Bundle;

/**
 * 所有界面的基类：登记到App，以便App.exit()关闭
 */
public class BaseActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        App.instance.addActivity(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 用户刚授予定位权限时从这里开始定位
        App.instance.startLocation();
    }

    @Override
    protected void onDestroy() {
        App.instance.removeActivity(this);
        super.onDestroy();
    }
}
