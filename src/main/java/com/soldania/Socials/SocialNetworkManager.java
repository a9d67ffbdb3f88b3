/*
 * Registry that maps lower-cased network type names to integrations, filled once in the
 * constructor with a no-op entry and a VK entry. get falls back to the no-op entry for
 * unregistered types, and getCurrent resolves the type stored in SocialNetworkSettings. Neither
 * method returns null for a non-null type, because the None entry is inserted here and never
 * removed.
 */
package com.soldania.Socials;

import com.soldania.MainActivity;
import com.soldania.Socials.vk.VkIntegration;
import com.soldania.Utils.SocialNetworkSettings;
import com.soldania.Utils.SocialNetworkType;
import com.soldania.WebApp.WebAppBridge;

import java.util.HashMap;
import java.util.Map;

public class SocialNetworkManager implements ISocialNetworkManager {
    private Map<String, ISocialIntegration> integrations;
    private final SocialNetworkSettings networkSettings;

    public SocialNetworkManager(MainActivity context, WebAppBridge appBridge){
        networkSettings = new SocialNetworkSettings(context.storageHelper);
        integrations = new HashMap<>();
        integrations.put(getKey(SocialNetworkType.none), new DummyIntegration());
        // Constructing VkIntegration checks VK login state and writes the stored network type, so
        // that stored value is current before getCurrent is first called.
        integrations.put(getKey(SocialNetworkType.vk), new VkIntegration(context, appBridge));
    }

    @Override
    public ISocialIntegration get(String type) {
        ISocialIntegration integration = integrations.get(getKey(type));
        // Unregistered names fall back to the no-op integration; for example "twitter" gets the
        // DummyIntegration.
        if (integration == null) {
            integration = integrations.get(getKey(SocialNetworkType.none));
        }
        return integration;
    }

    @Override
    public ISocialIntegration getCurrent() {
        return get(networkSettings.getSocialNetwork());
    }

    private String getKey(String type) {
        // Keys are lower-cased on insert and lookup, so "Vk" and "vk" find the same entry; type
        // must be non-null.
        return type.toLowerCase();
    }
}
