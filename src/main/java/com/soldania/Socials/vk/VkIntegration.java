/*
 * Connects the game to VK through the VK SDK and reports results to the web game through
 * WebAppBridge and server URLs loaded in the WebView. Login is asynchronous: login only opens the
 * SDK flow, the activity must pass its results to onActivityResult, and a successful login
 * continues in loginInternal. Every login-state change goes through updateLoggedIn, which stores
 * Vk or None in SocialNetworkSettings, tells the bridge and refreshes the player's profile. A
 * token-expiry handler registered in the constructor routes expired sessions through logout.
 */
package com.soldania.Socials.vk;

import android.content.Intent;

import androidx.annotation.NonNull;

import com.soldania.MainActivity;
import com.soldania.Settings.AppSettings;
import com.soldania.Socials.ISocialIntegration;
import com.soldania.Socials.SocialFriendInfo;
import com.soldania.Utils.SocialNetworkSettings;
import com.soldania.Utils.SocialNetworkType;
import com.soldania.WebApp.WebAppBridge;
import com.vk.api.sdk.VK;
import com.vk.api.sdk.VKApiCallback;
import com.vk.api.sdk.VKTokenExpiredHandler;
import com.vk.api.sdk.auth.VKAccessToken;
import com.vk.api.sdk.auth.VKAuthCallback;
import com.vk.api.sdk.auth.VKScope;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class VkIntegration implements ISocialIntegration {
    private final SocialNetworkSettings socialNetworkSettings;
    private WebAppBridge appBridge;
    private final AppSettings appSettings;
    /**
     * Permissions requested from VK each time login starts.
     */
    private final VKScope[] scopes = {VKScope.FRIENDS, VKScope.WALL, VKScope.PHOTOS, VKScope.NOTIFICATIONS};
    private MainActivity context;

    public VkIntegration(MainActivity context, WebAppBridge appBridge) {
        this.socialNetworkSettings = new SocialNetworkSettings(context.storageHelper);
        this.context = context;
        this.appSettings = context.application.getAppSettings();
        this.appBridge = appBridge;
        // Registered once per instance; an expired token is handled exactly like a user logout.
        VK.addTokenExpiredHandler(new VKTokenExpiredHandler() {
            @Override
            public void onTokenExpired() {
                logout();
            }
        });
        // Syncs the stored type and the bridge with whatever session the SDK already reports at
        // construction.
        updateLoggedIn();
    }

    @Override
    public void login() {
        // Opens the SDK's login UI only; the token arrives later through onActivityResult.
        VK.login(context, Arrays.asList(scopes));
    }

    @Override
    public void logout() {
        VK.logout();
        // The URL load is posted to the WebView's thread because WebView methods must run on the
        // UI thread; it tells the server at /Auth/LogoutVkUser that the VK user logged out.
        context.webView.post(new Runnable() {
            @Override
            public void run() {
                String language = context.application.getLanguageManager().getLanguage();
                String callbackUrl = String.format("%s/Auth/LogoutVkUser?%s", appSettings.getBaseAppUrl(), appSettings.getAppParameters(language));
                context.webView.loadUrl(callbackUrl);
            }
        });
        // Runs right after VK.logout and before the posted load, so VK.isLoggedIn is false here
        // and the stored type becomes None.
        updateLoggedIn();
    }

    @Override
    public void getInAppFriendList() {
        // Both friend-list methods share getFriendsInternal and differ only in the filter string
        // and the bridge method that receives the list.
        getFriendsInternal("request", new IFriendsGetCallback() {
            @Override
            public void run(ArrayList<SocialFriendInfo> friendsList) {
                appBridge.getFriendsList(friendsList);
            }
        });
    }

    @Override
    public void getNotInAppFriendList() {
        getFriendsInternal("invite", new IFriendsGetCallback() {
            @Override
            public void run(ArrayList<SocialFriendInfo> friendsList) {
                appBridge.getInviteFriendsList(friendsList);
            }
        });
    }

    /**
     * Executes the request asynchronously and, on success, converts each VKUser into a
     * SocialFriendInfo in response order before calling callback; an empty response gives an empty
     * list.
     */
    private void getFriendsInternal(String filter, final IFriendsGetCallback callback) {
        VKGetFriendsListRequest request = new VKGetFriendsListRequest(filter);
        VK.execute(request, new VKApiCallback<List<? extends VKUser>>() {
            @Override
            public void success(List<? extends VKUser> responseData) {
                // Exceptions from conversion or from the bridge callback are caught and printed
                // here instead of escaping into the SDK's callback.
                try {
                    int friendsSize = responseData.size();
                    ArrayList<SocialFriendInfo> friendInfos = new ArrayList<SocialFriendInfo>();
                    for (int i = 0; i < friendsSize; i++)
                        friendInfos.add(getSocialFriendInfo(responseData.get(i)));
                    callback.run(friendInfos);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void fail(@NonNull Exception e) {

            }
        });
    }

    @Override
    public void invite(String id) {
        try {
            // Sends a VK app request with a fixed invitation text to the given user; the bridge's
            // inviteSent gets the same id only after VK reports success.
            VK.execute(new VKSendRequestRequest(id, "Присоединяйся в захватывающую игру Мстители!"), new VKApiCallback<VKSendRequestResult>() {
                @Override
                public void success(VKSendRequestResult result) {
                    try {
                        appBridge.inviteSent(id);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void fail(@NonNull Exception e) {

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        // Returns VK's verdict so the activity knows whether this result belonged to the VK login
        // flow; only a successful login continues to loginInternal.
        return VK.onActivityResult(requestCode, resultCode, data, new VKAuthCallback() {
            @Override
            public void onLogin(@NonNull VKAccessToken vkAccessToken) {
                loginInternal(vkAccessToken);
            }

            @Override
            public void onLoginFailed(int errorCode) {

            }
        });
    }

    private void loginInternal(@NonNull final VKAccessToken vkAccessToken) {
        context.webView.post(new Runnable() {
            @Override
            public void run() {
                String language = context.application.getLanguageManager().getLanguage();
                // Builds the login URL from the base URL, the VK user id, the access token and the
                // language parameters; for example base B, id 42 and token T give
                // B/Auth/LoginVkUser?externalUserId=42&token=T& followed by those parameters.
                String callbackUrl = String.format("%s/Auth/LoginVkUser?externalUserId=%s&token=%s&%s", appSettings.getBaseAppUrl(), vkAccessToken.getUserId(), vkAccessToken.getAccessToken(), appSettings.getAppParameters(language));
                context.webView.loadUrl(callbackUrl);
            }
        });
        // Runs on the caller's thread, before the posted URL load.
        updateLoggedIn();
    }

    /**
     * Single place where login state is recorded: stores Vk or None from the SDK's current state,
     * pushes it to the bridge, then refreshes the profile.
     */
    private void updateLoggedIn() {
        String loggedIn = SocialNetworkType.none;
        if (VK.isLoggedIn()) {
            loggedIn = SocialNetworkType.vk;
        }

        socialNetworkSettings.setSocialNetwork(loggedIn);
        appBridge.setIsLoggedInSocNetwork(loggedIn);
        this.updateUserInfo();
    }

    @Override
    public void updateUserInfo() {
        // When logged in, fetches the player's profile and sends its first entry to the bridge; an
        // empty response throws at data.get(0), is caught and sends nothing. When logged out, the
        // bridge receives null.
        if (VK.isLoggedIn())
            VK.execute(new VKUsersRequest(), new VKApiCallback<List<? extends VKUser>>() {
                @Override
                public void success(List<? extends VKUser> data) {
                    try {
                        SocialFriendInfo friendInfo = getSocialFriendInfo(data.get(0));
                        appBridge.userInfoReceived(friendInfo);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void fail(@NonNull Exception e) {

                }
            });
        else
            appBridge.userInfoReceived(null);
    }

    /**
     * Copies id, first name, last name and photo URL from a VK user into the game's friend
     * structure.
     */
    private SocialFriendInfo getSocialFriendInfo(VKUser friend) {
        SocialFriendInfo friendInfo = new SocialFriendInfo();
        friendInfo.id = friend.getId();
        friendInfo.name = friend.getFirstName();
        friendInfo.surname = friend.getLastName();
        friendInfo.photoUrl = friend.getPhoto();
        return friendInfo;
    }

    @Override
    public void trackPayment(Object purchase, Object priceInfo) {
    }

    /**
     * Receives the converted friend list so getFriendsInternal can serve both bridge targets.
     */
    private interface IFriendsGetCallback {
        void run(ArrayList<SocialFriendInfo> friendsList);
    }
}
