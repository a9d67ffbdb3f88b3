/*
 * Persists the logged-in social network type under the key SocialNetworkType, reading None when
 * nothing is stored; VkIntegration writes it and SocialNetworkManager reads it.
 */
package com.soldania.Utils;

public class SocialNetworkSettings {
    private final StorageHelper helper;

    public SocialNetworkSettings(StorageHelper helper) {
        this.helper = helper;
    }

    public void setSocialNetwork(String socialNetworkType) {
        helper.storeSetting("SocialNetworkType", socialNetworkType);
    }

    public String getSocialNetwork() {
        return helper.getSetting("SocialNetworkType", SocialNetworkType.none);
    }
}
