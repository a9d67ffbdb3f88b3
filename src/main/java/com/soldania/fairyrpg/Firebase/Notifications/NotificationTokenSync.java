/*
 * Sends a push-notification token to the game server for the current user, through one eagerly
 * created shared instance.
 */
package com.soldania.fairyrpg.Firebase.Notifications;

import com.soldania.Http.RestApi;
import com.soldania.UserContext;

public class NotificationTokenSync {
    private static NotificationTokenSync instance = new NotificationTokenSync();
    private final RestApi restApi = new RestApi();

    public static NotificationTokenSync getInstance(){
        return instance;
    }

    public void syncToken(String token){
        String userId = UserContext.getInstance().getUserId();

        // Nothing is sent while either the user ID or the token is missing, so a token received
        // before login is not stored.
        if(userId != null && token != null)
            restApi.saveToken(userId, token);
    }
}
