/*
 * Looks up social integrations either by network key or as the currently selected one.
 */
package com.soldania.fairyrpg.Socials;

import com.soldania.Socials.ISocialIntegration;

public interface ISocialNetworkManager {
    ISocialIntegration get(String socialNetworkKey);
    ISocialIntegration getCurrent();
}
