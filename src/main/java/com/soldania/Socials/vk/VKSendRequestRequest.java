/*
 * Builds the apps.sendRequest invite call for one user with the given text and turns the numeric
 * response field into a VKSendRequestResult.
 */
package com.soldania.Socials.vk;

import com.vk.api.sdk.requests.VKRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * apps.sendRequest: invites a friend to the app with the given text.
 */
public class VKSendRequestRequest extends VKRequest<VKSendRequestResult> {
    public VKSendRequestRequest(String userId, String text) {
        super("apps.sendRequest");
        addParam("user_id", userId);
        addParam("type", "invite");
        addParam("text", text);
    }

    @Override
    public VKSendRequestResult parse(String response) throws JSONException {
        // getLong throws JSONException when the reply has no numeric response field, for example
        // an error object.
        return new VKSendRequestResult(new JSONObject(response).getLong("response"));
    }
}
