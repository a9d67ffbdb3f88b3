/*
 * Sends a push notification token to the server together with the current user id, skipping the
 * call whenever either one is null, so tokens arriving before login are dropped.
 */
package com.soldania.notifications;

import com.soldania.Http.RestApi;
import com.soldania.Utils.UserContext;

public class NotificationTokenSync {
    private final RestApi restApi;
    private final UserContext userContext;

    public NotificationTokenSync(RestApi restApi, UserContext userContext) {
        this.restApi = restApi;
        this.userContext = userContext;
    }

    public void syncToken(String token){
        var userId = userContext.getUserId();
        if (userId == null)
            return;
        if (token == null)
            return;
        this.restApi.saveToken(userId,token);
    }
}
