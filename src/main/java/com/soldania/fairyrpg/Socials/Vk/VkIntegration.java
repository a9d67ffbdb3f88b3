/*
 * Connects the app to VK through the VK SDK and reports the results to the web page via
 * WebAppBridge. Login starts with VKSdk.login and finishes in onActivityResult, which points the
 * WebView at the server's login URL with the token. Logout does the reverse with the logout URL.
 * Every change to the login state goes through updateLoggedIn, which saves the active network
 * name, tells the bridge and requests the user's profile. Friend lists and invites are VK API
 * requests whose responses are parsed into SocialFriendInfo and passed to the bridge.
 */
package com.soldania.fairyrpg.Socials.Vk;

import android.content.Intent;
import android.support.annotation.NonNull;

import com.soldania.Settings.AppSettings;
import com.soldania.Socials.ISocialIntegration;
import com.soldania.Socials.SocialFriendInfo;
import com.soldania.Utils.SocialNetworkSettings;
import com.soldania.fairyrpg.MainActivity;
import com.soldania.fairyrpg.WebApp.WebAppBridge;
import com.vk.sdk.VKAccessToken;
import com.vk.sdk.VKAccessTokenTracker;
import com.vk.sdk.VKCallback;
import com.vk.sdk.VKSdk;
import com.vk.sdk.api.VKApi;
import com.vk.sdk.api.VKError;
import com.vk.sdk.api.VKParameters;
import com.vk.sdk.api.VKRequest;
import com.vk.sdk.api.VKResponse;
import com.vk.sdk.api.model.VKApiUser;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VkIntegration implements ISocialIntegration {

    private final String[] scopes = new String[]{"friends", "wall", "photos", "notifications"};

    /**
     * When the SDK reports that the token is now null, logout runs so that the stored settings and
     * the page show the logged-out state.
     */
    VKAccessTokenTracker vkAccessTokenTracker = new VKAccessTokenTracker() {
        @Override
        public void onVKAccessTokenChanged(VKAccessToken oldToken, VKAccessToken newToken) {
            if (newToken == null) {
                logout();
            }
        }
    };

    private final SocialNetworkSettings socialNetworkSettings;
    private MainActivity context;
    private final AppSettings appSettings;
    private WebAppBridge appBridge;

    public VkIntegration(MainActivity context, WebAppBridge appBridge) {
        this.socialNetworkSettings = new SocialNetworkSettings((context.storageHelper));
        this.context = context;
        this.appSettings = this.context.application.getAppSettings();
        this.appBridge = appBridge;
        // appBridge is assigned before this point because updateLoggedIn calls it on the next
        // line.
        this.vkAccessTokenTracker.startTracking();
        this.updateLoggedIn();
    }

    @Override
    public void login() {
        VKSdk.login(context, scopes);
    }

    @Override
    public void logout() {
        VKSdk.logout();
        // Loading the URL is posted to the WebView's thread, so the SDK logout and the state
        // update below can happen before the page navigates.
        context.webView.post(new Runnable() {
            @Override
            public void run() {
                String url = String.format("%s/Auth/LogoutVkUser?%s", AppSettings.GetBaseAppUrl(), appSettings.getAppParameters());
                context.webView.loadUrl(url);
            }
        });

        // Once logged out, updateLoggedIn stores "None" and sends null user info to the page.
        updateLoggedIn();
    }

    @Override
    public void getInAppFriendList() {
        // The type string is passed to VK's apps.getFriendsList as its type parameter. The
        // resulting list goes to getFriendsList on the bridge.
        getFriendsInternal("request", new IFriendsGetCakllback() {
            @Override
            public void run(ArrayList<SocialFriendInfo> friends) {
                appBridge.getFriendsList(friends);
            }
        });
    }

    @Override
    public void getNotInAppFriendList() {
        getFriendsInternal("invite", new IFriendsGetCakllback() {
            @Override
            public void run(ArrayList<SocialFriendInfo> friends) {
                appBridge.getInviteFriendsList(friends);
            }
        });
    }

    private void getFriendsInternal(String type, final IFriendsGetCakllback callback) {
        // count 500 limits a single request to at most 500 friends, and no further pages are
        // requested. photo_100 is requested because getSocialFriendInfo reads it.
        VKParameters parameters = VKParameters.from("extended", 1, "type", type, "fields", "photo_100", "count", 500);
        VKRequest vkRequest = new VKRequest("apps.getFriendsList", parameters);
        vkRequest.executeWithListener(new VKRequest.VKRequestListener() {
            @Override
            public void onComplete(VKResponse response) {
                try {
                    // The response must hold response.items. Any parse error is only printed, and
                    // the callback then never runs, so the page receives no list.
                    JSONObject jsonResponse = response.json.getJSONObject("response");
                    JSONArray jsonarray = jsonResponse.getJSONArray("items");
                    int length = jsonarray.length();
                    ArrayList<SocialFriendInfo> friends = new ArrayList<>();
                    for (int i = 0; i < length; i++) {
                        JSONObject jsonFriend = jsonarray.getJSONObject(i);
                        SocialFriendInfo friend = getSocialFriendInfo(jsonFriend);
                        friends.add(friend);
                    }

                    callback.run(friends);

                } catch (Exception ex) {
                    ex.printStackTrace();
                }

            }
        });
    }

    @Override
    public void invite(final String id) {
        // id is passed to VK as a string and is also sent back to the bridge, which converts it to
        // a number.
        VKParameters parameters = VKParameters.from("user_id", id, "type", "invite", "text", "Присоединяйся в захватывающую игру Мстители!");
        VKRequest vkRequest = new VKRequest("apps.sendRequest", parameters);
        vkRequest.executeWithListener(new VKRequest.VKRequestListener() {
            @Override
            public void onComplete(VKResponse response) {
                try {
                    // The bridge is told only on success; no onError is overridden here, so a
                    // failed request sends nothing to the page.
                    appBridge.inviteSent(id);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

            }
        });
    }

    @Override
    public void trackPayment(Object purchaseResults, Object productListing) {

    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        // The SDK's boolean result is returned to the caller. A successful login continues in
        // loginInternal.
        return VKSdk.onActivityResult(requestCode, resultCode, data, new VKCallback<VKAccessToken>() {
            @Override
            public void onResult(final VKAccessToken vkAccessToken) {
                loginInternal(vkAccessToken);
            }

            @Override
            public void onError(VKError error) {
            }
        });
    }

    private void loginInternal(final VKAccessToken token) {
        context.webView.post(new Runnable() {
            @Override
            public void run() {
                // The token and the VK user id go into the query string, followed by the app
                // parameters from AppSettings.
                String url = String.format("%s/Auth/LoginVkUser?externalUserId=%s&token=%s&%s", AppSettings.GetBaseAppUrl(), token.userId, token.accessToken, appSettings.getAppParameters());
                context.webView.loadUrl(url);
            }
        });

        // The login state is updated right away, without waiting for the posted page load.
        updateLoggedIn();
    }

    private void updateLoggedIn() {
        String s;
        // The SDK's own session state decides the name. "Vk" and "None" match
        // SocialNetworkManager's keys once lowercased, so getCurrent returns either this
        // integration or the placeholder.
        if (VKSdk.isLoggedIn()) {
            s = "Vk";
        } else {
            s = "None";
        }

        socialNetworkSettings.setSocialNetwork(s);
        appBridge.setIsLoggedInSocNetwork(s);
        updateUserInfo();
    }

    @Override
    public void updateUserInfo() {
        if (VKSdk.isLoggedIn()) {
            // Asks for the logged-in user's own profile. The response is an array, and only its
            // first element is used.
            VKRequest vkRequest = VKApi.users().get(VKParameters.from("fields", "id,first_name,last_name,photo_100"));
            vkRequest.executeWithListener(new VKRequest.VKRequestListener() {
                @Override
                public void onComplete(VKResponse response) {
                    try {
                        JSONArray jsonarray = response.json.getJSONArray("response");
                        JSONObject jsonFriend = jsonarray.getJSONObject(0);
                        SocialFriendInfo user = getSocialFriendInfo(jsonFriend);
                        appBridge.userInfoReceived(user);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });
        } else {
            // A null user tells the bridge to pass JavaScript null to the page.
            appBridge.userInfoReceived(null);
        }
    }

    @NonNull
    private SocialFriendInfo getSocialFriendInfo(JSONObject jsonFriend) throws JSONException {
        // VKApiUser parses the JSON, and only id, names and the photo_100 URL are copied into the
        // app's own type.
        VKApiUser userInfo = new VKApiUser(jsonFriend);
        SocialFriendInfo user = new SocialFriendInfo();
        user.id = userInfo.id;
        user.name = userInfo.first_name;
        user.surname = userInfo.last_name;
        user.photoUrl = userInfo.photo_100;
        return user;
    }

    /**
     * The callback lets both friend-list variants share one request and parse path, differing only
     * in which bridge method gets the result.
     */
    private interface IFriendsGetCakllback {
        void run(ArrayList<SocialFriendInfo> friends);
    }
}
