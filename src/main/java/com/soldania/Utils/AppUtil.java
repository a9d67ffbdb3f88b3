package com.soldania.Utils;

import android.app.Activity;
import android.content.Intent;

public class AppUtil {
    /**
     * Starts the activity as a fresh task and finishes the current one; the process lives on.
     */
    public static void restartApp(Activity activity, Class<?> activityClass) {
        Intent intent = new Intent(activity, activityClass);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
        activity.finish();
    }
}
