// Stand-in for the VK Android SDK (sign-in and API calls; VK's services can't be reached here).
package com.vk.api.sdk.auth;

public class VKAccessToken {
    private final String userId;
    private final String accessToken;

    public VKAccessToken(String userId, String accessToken) {
        this.userId = userId;
        this.accessToken = accessToken;
    }

    public String getUserId() {
        return userId;
    }

    public String getAccessToken() {
        return accessToken;
    }
}
