/*
 * Holds one VK user read leniently from a JSON object; parseList turns a JSON array of such
 * objects into a list in the array's order, which the request classes return from their parse
 * methods.
 */
package com.soldania.Socials.vk;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A VK user as users.get and apps.getFriendsList return it (fields id, first_name, last_name,
 * photo_100); a missing field is 0 or null.
 */
public class VKUser {
    private final int id;
    private final String firstName;
    private final String lastName;
    private final String photo;

    public VKUser(JSONObject json) {
        // optInt gives 0 when id is absent or not a number, so 0 marks a user without a readable
        // id.
        this.id = json.optInt("id");
        this.firstName = json.optString("first_name", null);
        this.lastName = json.optString("last_name", null);
        this.photo = json.optString("photo_100", null);
    }

    /**
     * Package-private, used by the request parsers in this package; an empty array gives an empty
     * list, and an element that is not an object throws JSONException.
     */
    static List<VKUser> parseList(JSONArray items) throws JSONException {
        List<VKUser> users = new ArrayList<>();
        for (int i = 0; i < items.length(); i++) {
            users.add(new VKUser(items.getJSONObject(i)));
        }
        return users;
    }

    public int getId() {
        return id;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getPhoto() {
        return photo;
    }
}
