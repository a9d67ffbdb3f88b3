// Stand-in for the VK Android SDK (sign-in and API calls; VK's services can't be reached here).
package com.vk.api.sdk.auth;

public enum VKScope {
    FRIENDS, WALL, PHOTOS, NOTIFICATIONS
}
