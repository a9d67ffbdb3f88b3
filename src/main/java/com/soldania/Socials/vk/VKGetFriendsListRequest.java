/*
 * Builds the apps.getFriendsList call asking for extended user objects with photo_100, up to 500
 * entries, and parses the items array of the response object into VKUser values.
 */
package com.soldania.Socials.vk;

import com.vk.api.sdk.requests.VKRequest;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * apps.getFriendsList: type "request" gives the friends who have the app, "invite" the others.
 */
public class VKGetFriendsListRequest extends VKRequest<List<VKUser>> {
    public VKGetFriendsListRequest(String type) {
        super("apps.getFriendsList");
        addParam("extended", 1);
        addParam("type", type);
        addParam("fields", "photo_100");
        addParam("count", 500);
    }

    @Override
    public List<VKUser> parse(String response) throws JSONException {
        // A reply without a response object or items array throws JSONException instead of giving
        // an empty list.
        return VKUser.parseList(new JSONObject(response).getJSONObject("response").getJSONArray("items"));
    }
}
