/*
 * Keeps the current user id in memory and passes each new value to Crashlytics, so crash reports
 * carry it.
 */
package com.soldania.xrpg;

import com.soldania.Utils.UserContext;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

public class UserContextImpl implements UserContext {
    private String userId;

    @Override
    public void setUserId(String userId) {
        FirebaseCrashlytics.getInstance().setUserId(userId);
        this.userId = userId;
    }

    @Override
    public String getUserId() {
        return userId;
    }
}
