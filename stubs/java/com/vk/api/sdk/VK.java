// Stand-in for the VK Android SDK (sign-in and API calls; VK's services can't be reached here).
// login() starts a VK auth screen for a result; its result (access_token, user_id) signs the user
// in. execute() calls the VK API at the address of the system property vk.api.url (by default the
// stand-in server on this machine, stubs/server).
package com.vk.api.sdk;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.vk.api.sdk.auth.VKAccessToken;
import com.vk.api.sdk.auth.VKAuthCallback;
import com.vk.api.sdk.auth.VKScope;
import com.vk.api.sdk.requests.VKRequest;

import org.json.JSONObject;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

public class VK {
    public static final String ACTION_AUTH = "com.vk.api.sdk.AUTH";
    public static final int AUTH_REQUEST_CODE = 282;
    private static final int ERROR_AUTHORIZATION_FAILED = 5;

    /**
     * The sign-in lives only in this static field, so it is lost when the process ends; the VK SDK
     * stores its token and finds it again on the next launch.
     */
    private static VKAccessToken token;
    private static final List<VKTokenExpiredHandler> tokenExpiredHandlers = new ArrayList<>();

    public static void addTokenExpiredHandler(VKTokenExpiredHandler handler) {
        tokenExpiredHandlers.add(handler);
    }

    public static void login(Activity activity, Collection<VKScope> scopes) {
        StringBuilder scope = new StringBuilder();
        for (VKScope item : scopes) {
            scope.append(scope.length() == 0 ? "" : ",").append(item.name().toLowerCase());
        }
        activity.startActivityForResult(new Intent(ACTION_AUTH).putExtra("scope", scope.toString()), AUTH_REQUEST_CODE);
    }

    public static boolean onActivityResult(int requestCode, int resultCode, Intent data, VKAuthCallback callback) {
        if (requestCode != AUTH_REQUEST_CODE) {
            return false;
        }
        String accessToken = data == null ? null : data.getStringExtra("access_token");
        String userId = data == null ? null : data.getStringExtra("user_id");
        if (resultCode == Activity.RESULT_OK && accessToken != null && userId != null) {
            token = new VKAccessToken(userId, accessToken);
            callback.onLogin(token);
        } else {
            callback.onLoginFailed(resultCode);
        }
        return true;
    }

    public static boolean isLoggedIn() {
        return token != null;
    }

    public static void logout() {
        token = null;
    }

    /**
     * Calls the API off the main thread and answers on it.
     */
    public static <T> void execute(VKRequest<T> request, VKApiCallback<? super T> callback) {
        Handler handler = new Handler(Looper.getMainLooper());
        VKAccessToken requestToken = token;
        new Thread(() -> {
            try {
                // Only the request's own parameters and the token go into the call; the VK SDK
                // also adds the API version parameter v and calls VK's servers over HTTPS.
                Uri.Builder uri = Uri.parse(System.getProperty("vk.api.url", "http://localhost:8080"))
                        .buildUpon().appendEncodedPath("method/" + request.method);
                for (Map.Entry<String, String> param : request.params.entrySet()) {
                    uri.appendQueryParameter(param.getKey(), param.getValue());
                }
                if (requestToken != null) {
                    uri.appendQueryParameter("access_token", requestToken.getAccessToken());
                }
                String response = read(uri.build().toString());
                JSONObject error = new JSONObject(response).optJSONObject("error");
                if (error != null) {
                    if (error.optInt("error_code") == ERROR_AUTHORIZATION_FAILED) {
                        handler.post(() -> tokenExpiredHandlers.forEach(VKTokenExpiredHandler::onTokenExpired));
                    }
                    throw new Exception(error.optString("error_msg"));
                }
                T result = request.parse(response);
                handler.post(() -> callback.success(result));
            } catch (Exception e) {
                handler.post(() -> callback.fail(e));
            }
        }).start();
    }

    private static String read(String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try (InputStream in = connection.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } finally {
            connection.disconnect();
        }
    }
}
