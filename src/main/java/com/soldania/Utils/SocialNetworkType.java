/*
 * Type names that SocialNetworkManager matches case-insensitively and that are stored as written.
 */
package com.soldania.Utils;

public class SocialNetworkType {
    public static final String none = "None";
    public static final String vk = "Vk";
}
