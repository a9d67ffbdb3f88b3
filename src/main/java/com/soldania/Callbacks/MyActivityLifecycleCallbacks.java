/*
 * Keeps a running count of started activities from the application's lifecycle callbacks, raising
 * it on each start and lowering it on each stop, so that getNumStarted reports how many activities
 * are between start and stop; every other callback is left empty.
 */
package com.soldania.Callbacks;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Counts the activities that are started and not yet stopped.
 */
public class MyActivityLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {
    private int numStarted = 0;

    /**
     * The count changes only through the start and stop callbacks below, which Android delivers on
     * the main thread.
     */
    public int getNumStarted() {
        return numStarted;
    }

    @Override
    public void onActivityStarted(Activity activity) {
        numStarted++;
    }

    @Override
    public void onActivityStopped(Activity activity) {
        numStarted--;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
