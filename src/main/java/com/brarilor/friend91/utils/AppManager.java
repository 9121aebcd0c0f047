/*
 * An eagerly created singleton that holds one Activity reference without synchronization, so its
 * reads and writes are ordered only when they happen on one thread, such as the main thread that
 * delivers lifecycle callbacks.
 */
package com.brarilor.friend91.utils;

import android.app.Activity;

/**
 * Remembers the screen that is in the foreground (set in onResume, cleared in onPause), or null.
 */
public class AppManager {
    private static final AppManager instance = new AppManager();
    private Activity currentActivity;

    public static AppManager getInstance() {
        return instance;
    }

    public Activity getCurrentActivity() {
        return currentActivity;
    }

    public void setCurrentActivity(Activity activity) {
        currentActivity = activity;
    }
}
