/*
 * Looks up a social integration by type name, or the one currently stored.
 */
package com.soldania.Socials;

public interface ISocialNetworkManager {
    ISocialIntegration get(String type);

    ISocialIntegration getCurrent();
}
