/*
 * Maps lowercase network keys to integrations built once in the constructor: a placeholder under
 * "none" and the VK integration under "vk". get falls back to the "none" entry for unknown keys.
 * getCurrent resolves the network name stored in settings, so the active integration follows
 * whatever VkIntegration last saved.
 */
package com.soldania.fairyrpg.Socials;

import android.support.annotation.NonNull;

import com.soldania.Socials.DummyIntegration;
import com.soldania.Socials.ISocialIntegration;
import com.soldania.Utils.SocialNetworkSettings;
import com.soldania.fairyrpg.MainActivity;
import com.soldania.fairyrpg.Socials.Vk.VkIntegration;
import com.soldania.fairyrpg.WebApp.WebAppBridge;

import java.util.HashMap;
import java.util.Map;

public class SocialNetworkManager implements ISocialNetworkManager {
    private final SocialNetworkSettings networkSettings;
    private Map<String, ISocialIntegration> integrations;

    public SocialNetworkManager(MainActivity context, WebAppBridge appBridge){
        networkSettings = new SocialNetworkSettings(context.storageHelper);
        integrations = new HashMap<>();
        integrations.put(getKey("None"), new DummyIntegration());
        // Constructing VkIntegration starts token tracking and pushes the login state to the
        // bridge straight away.
        integrations.put(getKey("Vk"), new VkIntegration(context, appBridge));
    }
    @Override
    public ISocialIntegration get(String socialNetworkKey) {
        // Keys are lowercased first, so "Vk" and "vk" match the same entry; a null key throws from
        // getKey instead of falling back.
        ISocialIntegration socialIntegration = integrations.get(getKey(socialNetworkKey));
        if (socialIntegration == null){
            socialIntegration = integrations.get(getKey("None"));
        }
        return socialIntegration;
    }

    @Override
    public ISocialIntegration getCurrent() {
        String socialNetwork = networkSettings.getSocialNetwork();
        return get(socialNetwork);
    }


    @NonNull
    public String getKey(String socialNetworkKey) {
        return socialNetworkKey.toLowerCase();
    }
}
