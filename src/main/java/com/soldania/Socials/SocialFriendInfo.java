/*
 * Plain data holder for a social user's id, names and photo URL.
 */
package com.soldania.Socials;

public class SocialFriendInfo {
    public int id;
    public String name;
    public String surname;
    public String photoUrl;
}
