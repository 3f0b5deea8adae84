/*
 * Keeps a static, process-wide list of open activities. BaseActivity adds to it in onCreate and
 * removes from it in onDestroy.
 */
package com.quatenex.nuttywke.android;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * 应用内打开的界面
 */
public class ActivityManager {
    private static final List<Activity> activities = new ArrayList<Activity>();

    private ActivityManager() {
    }

    static void addActivity(Activity activity) {
        activities.add(activity);
    }

    static void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    /**
     * 从登记中移除并结束界面
     */
    public static void finishActivity(Activity activity) {
        removeActivity(activity);
        // Removal happens first, so the list is updated even when the activity is already closing
        // and finish is skipped.
        if (!activity.isFinishing()) {
            activity.finish();
        }
    }
}
