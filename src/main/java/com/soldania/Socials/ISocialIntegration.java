/*
 * Contract every social network integration implements: login and logout, friend lists, invites,
 * profile refresh, payment tracking, and activity-result routing.
 */
package com.soldania.Socials;

import android.content.Intent;

public interface ISocialIntegration {

    void login();

    void logout();

    void getInAppFriendList();

    void getNotInAppFriendList();

    void invite(String id);

    /**
     * Returns whether the integration consumed this activity result.
     */
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    void updateUserInfo();

    void trackPayment(Object purchase, Object priceInfo);
}
