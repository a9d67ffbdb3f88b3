/*
 * Tests VK sign-in, sign-out, friend lists and invites through the main activity's page commands,
 * plus the parsing of VK replies. loggedIn answers the VK auth intent with a token and user id and
 * waits until the page gets the user script in ME; the other tests start from there. They compare
 * loaded URLs, the stored social network and the scripts sent to the page, and VK API calls are
 * checked among the requests the harness records.
 */
package com.soldania;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.soldania.Socials.DummyIntegration;
import com.soldania.Socials.vk.VKGetFriendsListRequest;
import com.soldania.Socials.vk.VKSendRequestRequest;
import com.soldania.Socials.vk.VKUser;
import com.soldania.Socials.vk.VKUsersRequest;
import com.soldania.Utils.SocialNetworkSettings;
import com.soldania.Utils.StorageHelper;
import com.vk.api.sdk.VK;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

/** Jobs 4 (user info), 8, 9, 10 and 11: VK login, logout, friends and invites. */
public class SocialTest extends AppHarness {
  /**
   * The exact script the page gets for user 1001; the tests match it as a whole.
   */
  private static final String ME =
      "window.mobileApi.userInfoReceived({\"id\":1001,\"name\":\"Ivan\",\"surname\":\"Petrov\",\"photoUrl\":\"http://localhost:8080/photos/1001.png\"})";

  @Test
  public void vkLoginLoadsTheServerLoginStoresVkAndSendsTheUser() throws Exception {
    MainActivity main = loggedIn();
    // The login URL carries the VK user id and token from the auth result, plus the current
    // language en.
    assertEquals("http://localhost:8080/Auth/LoginVkUser?externalUserId=1001&token=vk-token&lang=en",
        page(main).getLastLoadedUrl());
    assertEquals("Vk", new SocialNetworkSettings(new StorageHelper(main)).getSocialNetwork());
    assertTrue(pageGot(main, "window.mobileApi.setLoggedInSocNetwork(\"Vk\")"));

    // Clearing the scripts first shows that init itself sends the user again, not the earlier
    // login.
    page(main).scripts.clear();
    post(main, "init:201");
    await("the user again at init", () -> pageGot(main, ME));
  }

  @Test
  public void anUnknownNetworkFallsBackToTheDummy() throws Exception {
    MainActivity main = startMain().get();
    // Ok has no integration, so no activity is started for a result and the manager hands back the
    // dummy.
    post(main, "tryLoginSocNetwork:Ok");
    assertNull(shadowOf(main).getNextStartedActivityForResult());
    assertTrue(main.socialNetworkManager.get("Ok") instanceof DummyIntegration);
  }

  @Test
  public void logoutLoadsTheServerLogoutStoresNoneAndSendsNoUser() throws Exception {
    MainActivity main = loggedIn();
    page(main).scripts.clear();
    post(main, "logoutFromSocNetwork");
    settle();
    assertFalse(VK.isLoggedIn());
    assertEquals("http://localhost:8080/Auth/LogoutVkUser?lang=en", page(main).getLastLoadedUrl());
    assertEquals("None", new SocialNetworkSettings(new StorageHelper(main)).getSocialNetwork());
    // After logout, exactly these two scripts in this order: the network set to None, then a null
    // user.
    assertEquals(List.of("window.mobileApi.setLoggedInSocNetwork(\"None\")", "window.mobileApi.userInfoReceived(null)"),
        page(main).scripts);
  }

  @Test
  public void friendsWithAndWithoutTheAppReachThePage() throws Exception {
    MainActivity main = loggedIn();
    post(main, "prepareFiendsList");
    post(main, "prepareInviteFiendsList");
    // Both answers arrive asynchronously, so the test waits until two scripts containing
    // FrindsList( have arrived.
    await("both lists", () -> page(main).scripts.stream().filter(s -> s.contains("FrindsList(")).count() == 2);
    // Friends who have the app, 1002 and 1003, go to getFrindsList; the one without it, 1004, goes
    // to getInviteFrindsList.
    assertTrue(pageGot(main, "window.mobileApi.getFrindsList([{\"id\":1002,\"name\":\"Anna\",\"surname\":\"Smirnova\","
        + "\"photoUrl\":\"http://localhost:8080/photos/1002.png\"},{\"id\":1003,\"name\":\"Oleg\",\"surname\":\"Sokolov\","
        + "\"photoUrl\":\"http://localhost:8080/photos/1003.png\"}])"));
    assertTrue(pageGot(main, "window.mobileApi.getInviteFrindsList([{\"id\":1004,\"name\":\"Maria\",\"surname\":\"Volkova\","
        + "\"photoUrl\":\"http://localhost:8080/photos/1004.png\"}])"));
  }

  @Test
  public void anInviteIsSentThenToldToThePageAndAFailedOneIsNot() throws Exception {
    MainActivity main = loggedIn();
    post(main, "sendInvite:1004");
    await("inviteSent", () -> pageGot(main, "window.mobileApi.inviteSent(\"1004\")"));
    // The invite reached the server as apps.sendRequest of type invite for user 1004.
    assertTrue(serverGot("GET /method/apps.sendRequest?user_id=1004&type=invite&text="));

    post(main, "sendInvite:9999");
    // The server refuses 9999; after waiting for that request and settling, no inviteSent for it
    // may reach the page.
    await("the refused request", () -> serverGot("GET /method/apps.sendRequest?user_id=9999"));
    settle();
    assertFalse(page(main).scripts.stream().anyMatch(s -> s.contains("inviteSent(\"9999\")")));
  }

  @Test
  public void repliesParseWithMissingFieldsAndEmptyLists() throws Exception {
    // Missing fields parse as null rather than failing, an empty items list gives an empty list,
    // and a bare number reply becomes the request id.
    List<VKUser> users = new VKUsersRequest().parse("{\"response\":[{\"id\":5}]}");
    assertEquals(5, users.get(0).getId());
    assertNull(users.get(0).getFirstName());
    assertNull(users.get(0).getPhoto());
    assertTrue(new VKGetFriendsListRequest("invite").parse("{\"response\":{\"count\":0,\"items\":[]}}").isEmpty());
    assertEquals(17, new VKSendRequestRequest("1", "hi").parse("{\"response\":17}").requestId);
    assertEquals("users.get", new VKUsersRequest().method);
    // The friends request must carry exactly extended=1, the given type, fields=photo_100 and
    // count=500.
    assertEquals("{extended=1, type=request, fields=photo_100, count=500}", new VKGetFriendsListRequest("request").params.toString());
  }

  /** Signs in with VK as its auth screen would answer. */
  private MainActivity loggedIn() throws Exception {
    MainActivity main = startMain().get();
    post(main, "tryLoginSocNetwork:Vk");
    // Login must start VK's auth activity for a result; it is answered with RESULT_OK and the
    // token and user id extras.
    ShadowActivity.IntentForResult auth = shadowOf(main).getNextStartedActivityForResult();
    assertEquals(VK.ACTION_AUTH, auth.intent.getAction());
    shadowOf(main).receiveResult(auth.intent, Activity.RESULT_OK,
        new Intent().putExtra("access_token", "vk-token").putExtra("user_id", "1001"));
    await("the user", () -> pageGot(main, ME));
    return main;
  }
}
