/*
 * Sends the game's requests to its backend over HttpURLConnection, starting a new thread for each
 * call and building each URL from the base URL in the settings. Each call fills a RequestResult
 * with the body text and a Success flag that is true only for status 200; any exception leaves
 * Success false. Calls that take a callback post it to the main looper, so it runs on the UI
 * thread once the request ends. saveUserAttributes and saveToken report nothing back.
 */
package com.soldania.xrpg.http;

import android.os.Handler;
import android.os.Looper;

import com.android.billingclient.api.Purchase;
import com.soldania.Http.GooglePurchase;
import com.soldania.Http.PurchaseHandledCallback;
import com.soldania.Http.RequestHandledCallback;
import com.soldania.Http.RequestResult;
import com.soldania.Http.RestApi;
import com.soldania.Settings.AppSettings;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.json.JSONObject;

public class RestApiImpl implements RestApi {

    /**
     * Read on every request, so if getBaseAppUrl starts returning a new value, later calls use it.
     */
    private final AppSettings appSettings;

    public RestApiImpl(AppSettings appSettings) {
        this.appSettings = appSettings;
    }

    @Override
    public void getPricePoints(final RequestHandledCallback callback) {
        // Created on the calling thread but bound to the main looper, so the callback runs on the
        // UI thread whichever thread made the call.
        final Handler handler = new Handler(Looper.getMainLooper());

        // Each call starts its own thread, and nothing limits how many run at once.
        Thread thread = new Thread(() -> {
            RequestResult result = new RequestResult();
            HttpURLConnection con = null;
            try {
                con = (HttpURLConnection) getUrl("AndroidPayments/AllPricePoints").openConnection();
                con.setRequestMethod("GET");
                // Only a read timeout is set: 10 seconds here, 60 seconds in the other calls.
                con.setReadTimeout(10000);
                con.addRequestProperty("Accept", "application/json");
                // For an error status, getInputStream inside GetResponse throws, so the catch runs
                // and Response is never assigned.
                result.Response = GetResponse(con).toString();
                // Checked after the body is read, and only exactly 200 counts, so a 201 or 204
                // with a readable body still gives Success false.
                result.Success = con.getResponseCode() == HttpURLConnection.HTTP_OK;
            } catch (Exception e) {
                result.Success = false;
            } finally {
                // con is null only if getUrl or openConnection threw; otherwise the connection is
                // disconnected on both success and failure.
                if (con != null) con.disconnect();
            }
            // Also reached after an exception, so the callback fires exactly once, with Success
            // false in that case.
            handler.post(() -> callback.Complete(result));
        });
        thread.start();
    }

    @Override
    public void savePurchase(final Purchase purchase, final String userId, final PurchaseHandledCallback callback) {
        final Handler handler = new Handler(Looper.getMainLooper());

        Thread thread = new Thread(() -> {
            RequestResult result = new RequestResult();
            HttpURLConnection con = null;
            try {
                con = (HttpURLConnection) getUrl("AndroidPayments").openConnection();
                con.setRequestMethod("POST");
                con.setUseCaches(false);
                con.setDoInput(true);
                con.setDoOutput(true);
                con.setReadTimeout(60000);
                con.addRequestProperty("Accept", "application/json");
                con.addRequestProperty("Content-Type", "application/json");
                DataOutputStream wr = new DataOutputStream(con.getOutputStream());
                // The body is the JSON that GooglePurchase builds from the billing Purchase and
                // the user id, encoded as UTF-8.
                GooglePurchase googlePurchase = new GooglePurchase(purchase, userId);
                wr.write(googlePurchase.toJson().getBytes(StandardCharsets.UTF_8));

                wr.flush();
                // The body stream is closed before the response is read from the same connection.
                wr.close();
                result.Response = GetResponse(con).toString();
                result.Success = con.getResponseCode() == HttpURLConnection.HTTP_OK;
            } catch (Exception e) {
                result.Success = false;
            } finally {
                if (con != null) con.disconnect();
            }
            handler.post(() -> callback.Complete(result));
        });
        thread.start();
    }

    @Override
    public void saveUserAttributes(final String userId, final Map<String, String> toAdd) {
        Thread thread = new Thread(() -> {
            RequestResult result = new RequestResult();
            HttpURLConnection con = null;
            try {
                con = (HttpURLConnection) getUrl("User/SaveUserAttributes").openConnection();
                con.setRequestMethod("POST");
                con.setUseCaches(false);
                con.setDoInput(true);
                con.setDoOutput(true);
                con.setReadTimeout(60000);
                con.addRequestProperty("Accept", "application/json");
                con.addRequestProperty("Content-Type", "application/json");
                DataOutputStream wr = new DataOutputStream(con.getOutputStream());
                // Writes UserId into the caller's own map, replacing any UserId already there. An
                // unmodifiable map makes put throw; the exception is caught and no body is
                // written.
                toAdd.put("UserId", userId);

                // Each entry becomes a string property, for example {"Level":"5","UserId":"42"}.
                JSONObject objectToSend = new JSONObject(toAdd);
                wr.write(objectToSend.toString().getBytes(StandardCharsets.UTF_8));

                wr.flush();
                wr.close();
                // The result is filled in but never read after the thread ends, so callers learn
                // nothing about the outcome.
                result.Response = GetResponse(con).toString();
                result.Success = con.getResponseCode() == HttpURLConnection.HTTP_OK;
            } catch (Exception e) {
                result.Success = false;
            } finally {
                if (con != null) con.disconnect();
            }
        });
        thread.start();
    }

    @Override
    public void changeLanguage(String userId, String newLanguage, final Runnable callback) {
        final Handler handler = new Handler(Looper.getMainLooper());

        Thread thread = new Thread(() -> {
            RequestResult result = new RequestResult();
            HttpURLConnection con = null;
            try {
                // Both values are inserted exactly as given, for example userId 42 and language de
                // give User/ChangeLanguage?userId=42&lang=de.
                con = (HttpURLConnection) getUrl(String.format("User/ChangeLanguage?userId=%s&lang=%s", userId, newLanguage)).openConnection();
                con.setRequestMethod("GET");
                con.setUseCaches(false);
                con.setDoInput(true);
                con.setDoOutput(true);
                con.setReadTimeout(60000);
                result.Response = GetResponse(con).toString();
                result.Success = con.getResponseCode() == HttpURLConnection.HTTP_OK;
            } catch (Exception e) {
                result.Success = false;
            } finally {
                if (con != null) con.disconnect();
            }
            // Posted whatever the outcome, so the caller always gets its completion signal.
            handler.post(callback);
        });
        thread.start();
    }

    @Override
    public void saveToken(String userId, String channel) {
        Thread thread = new Thread(() -> {
            RequestResult result = new RequestResult();
            HttpURLConnection con = null;
            try {
                // Sends the channel with the platform fixed to Android; the reply is read but
                // never handed on.
                con = (HttpURLConnection) getUrl(String.format("Notifications/?userId=%s&channel=%s&platform=Android", userId, channel)).openConnection();
                con.setRequestMethod("GET");
                con.setUseCaches(false);
                con.setDoInput(true);
                con.setDoOutput(true);
                con.setReadTimeout(60000);
                result.Response = GetResponse(con).toString();
                result.Success = con.getResponseCode() == HttpURLConnection.HTTP_OK;
            } catch (Exception e) {
                result.Success = false;
            } finally {
                if (con != null) con.disconnect();
            }
        });
        thread.start();
    }

    /**
     * Reads the whole body line by line in the platform default charset and appends a newline
     * after every line, so a body "a\r\nb" comes back as "a\nb\n".
     */
    private StringBuilder GetResponse(HttpURLConnection con) throws IOException {
        InputStream inputStream = con.getInputStream();
        BufferedReader in = new BufferedReader(
                new InputStreamReader(inputStream));
        String inputLine;
        StringBuilder response = new StringBuilder();

        while ((inputLine = in.readLine()) != null) {
            response.append(inputLine + "\n");
        }
        in.close();
        return response;
    }

    private URL getUrl(String apiUrl) throws MalformedURLException {
        // Joins the base URL and the path with a single slash, for example base B and path
        // User/SaveUserAttributes give B/User/SaveUserAttributes.
        return new URL(String.format("%s/%s", appSettings.getBaseAppUrl(), apiUrl));
    }
}
