/*
 * Tracks the current activity through the application's lifecycle callbacks, so that code with no
 * activity of its own can find one. ApiClientBase calls init with its activity. After that, each
 * resume replaces the current activity and destroying it clears it, so readers must handle null.
 */
package lifecycle;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Knows the activity last resumed, until it is destroyed.
 */
public class ActivityHolder implements Application.ActivityLifecycleCallbacks {

    private static final ActivityHolder INSTANCE = new ActivityHolder();

    private Application application;

    private volatile Activity currentActivity;

    public static ActivityHolder getInstance() {
        return INSTANCE;
    }

    public Activity getCurrentActivity() {
        return currentActivity;
    }

    /**
     * Registers on the application of the first activity that a client is given, and takes that
     * activity as current.
     */
    public synchronized void init(Activity activity) {
        // Same application as before, so it is already registered; registering again would deliver
        // every callback twice, and the current activity is left to onActivityResumed.
        if (application == activity.getApplication()) {
            return;
        }
        application = activity.getApplication();
        application.registerActivityLifecycleCallbacks(this);
        currentActivity = activity;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        currentActivity = activity;
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Only the current activity is cleared; destroying an older one leaves the newer current
        // activity in place.
        if (currentActivity == activity) {
            currentActivity = null;
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }
}
