/*
 * Base for the app's activities that ties each activity's lifetime to the ActivityManager list and
 * routes all back navigation into one method that subclasses can override.
 */
package com.quatenex.nuttywke.android;

import android.app.Activity;
import android.os.Bundle;

/**
 * 所有界面的基类: 在 ActivityManager 中登记，onBackPress() 离开当前界面，返回键也走 onBackPress()
 */
public class BaseActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityManager.addActivity(this);
    }

    @Override
    protected void onDestroy() {
        ActivityManager.removeActivity(this);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Sends the system back key through onBackPress, so a subclass overrides one method for
        // both the key and its own back buttons.
        onBackPress();
    }

    /**
     * 离开当前界面
     */
    public void onBackPress() {
        finish();
    }
}
