/*
 * Builds the users.get call for the signed-in user with id, name and photo fields, and parses the
 * reply into VKUser values.
 */
package com.soldania.Socials.vk;

import com.vk.api.sdk.requests.VKRequest;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * users.get for the signed-in user.
 */
public class VKUsersRequest extends VKRequest<List<VKUser>> {
    public VKUsersRequest() {
        super("users.get");
        addParam("fields", "id,first_name,last_name,photo_100");
    }

    @Override
    public List<VKUser> parse(String response) throws JSONException {
        // Here response is itself the array, unlike apps.getFriendsList, where the users sit under
        // response.items.
        return VKUser.parseList(new JSONObject(response).getJSONArray("response"));
    }
}
