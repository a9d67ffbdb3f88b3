/*
 * No-op social integration registered for the None network type, and returned by
 * SocialNetworkManager for unknown types, so callers never need a null check.
 */
package com.soldania.Socials;

import android.content.Intent;

public class DummyIntegration implements ISocialIntegration {
    @Override
    public void login() {

    }

    @Override
    public void logout() {

    }

    @Override
    public void getInAppFriendList() {

    }

    @Override
    public void getNotInAppFriendList() {

    }

    @Override
    public void invite(String id) {

    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        // Returning false reports that this integration did not consume the activity result.
        return false;
    }

    @Override
    public void updateUserInfo() {

    }

    @Override
    public void trackPayment(Object purchase, Object priceInfo) {

    }
}
