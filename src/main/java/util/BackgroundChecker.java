/*
 * Answers whether the app's process is in the foreground, using the current activity from
 * ActivityHolder, and gives the library version sent with each request.
 */
package util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;

import lifecycle.ActivityHolder;

import java.util.List;

/**
 * Tells whether the app is in the foreground, and the library's version.
 */
public class BackgroundChecker {

    private static final String SDK_VERSION = "1.0.0";

    /**
     * Returns false with no current activity, with no process list, or when no process is named
     * after the package; only IMPORTANCE_FOREGROUND counts, so a visible but not foreground
     * process gives false.
     */
    public static boolean isForeground() {
        Activity activity = ActivityHolder.getInstance().getCurrentActivity();
        if (activity == null) {
            return false;
        }
        ActivityManager manager = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = manager.getRunningAppProcesses();
        if (processes == null) {
            return false;
        }
        for (ActivityManager.RunningAppProcessInfo process : processes) {
            if (activity.getPackageName().equals(process.processName)) {
                return process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
            }
        }
        return false;
    }

    public static String getSdkVersion(Context context) {
        return SDK_VERSION;
    }
}
