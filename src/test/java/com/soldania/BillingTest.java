/*
 * Drives the billing path end to end: each test seeds StandInStore with SKU details or purchases,
 * starts MainActivity, posts bridge messages such as init:<user> and payment:<type>:<sku>, then
 * checks three outputs: the productsList script pushed to the page, the POST /AndroidPayments
 * lines the server printed, and the AppsFlyer calls recorded. Waits run the main looper so store
 * and server replies are delivered; settle gives replies nobody awaits time to arrive before
 * asserting that something did not happen.
 */
package com.soldania;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.StandInStore;
import com.soldania.Billing.BillingManager;
import com.soldania.Billing.SkuDetailsResponseListenerImpl;
import com.soldania.WebApp.WebAppBridge;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Jobs 4 (billing) and 6: products from the server and the store, purchases saved, consumed, tracked. */
public class BillingTest extends AppHarness {
  /**
   * Prefix of the script that hands the product list to the page; productsSent counts scripts
   * starting with it, and products parses the JSON array after it.
   */
  private static final String PRODUCTS = "window.mobileApi.productsList = ";

  @Test
  public void initSendsTheProductsThatTheServerSellsAndTheStoreKnows() throws Exception {
    // Three SKUs are in the store, but only two are expected on the page, so not_sold shows that a
    // product must also come from the server to be listed.
    StandInStore.addSkuDetails(sku("gold_100", "0,99 €", 990000));
    StandInStore.addSkuDetails(sku("gold_500", "4,99 €", 4990000));
    StandInStore.addSkuDetails(sku("not_sold", "9,99 €", 9990000));
    MainActivity main = startMain().get();
    post(main, "init:101");
    await("productsList", () -> productsSent(main) == 1);

    Map<String, JSONObject> products = products(main);
    // Keys go through a TreeSet so the comparison does not depend on HashMap order.
    assertEquals(List.of("gold_100", "gold_500"), List.copyOf(new java.util.TreeSet<>(products.keySet())));
    assertEquals("EUR", products.get("gold_100").getString("currencyId"));
    assertEquals("0,99 €", products.get("gold_100").getString("priceFormatted"));
  }

  @Test
  public void aCompletedPurchaseIsSavedConsumedThenTrackedOnce() throws Exception {
    StandInStore.addSkuDetails(sku("gold_100", "0,99 €", 990000));
    ActivityController<MainActivity> controller = startMain();
    MainActivity main = controller.get();
    post(main, "init:102");
    await("productsList", () -> productsSent(main) == 1);

    // Arms the store so the next purchase flow completes with this token; the payment message
    // below launches that flow.
    StandInStore.completePurchaseFlow("tok-102");
    post(main, "payment:gold:gold_100");
    // The AppsFlyer event is the last step awaited; the saved POST and the event's values are
    // checked after it.
    await("af_purchase", () -> tracked("logEvent af_purchase") == 1);
    String saved = savedPurchases().get(0);
    assertTrue(saved, saved.startsWith("POST /AndroidPayments {\"UserId\":\"102\""));
    assertTrue(saved, saved.contains("\"ProductId\":\"gold_100\"") && saved.contains("\"PurchaseToken\":\"tok-102\""));
    // af_revenue 0.99 is price_amount_micros 990000 divided by one million; the TreeMap in the
    // recorder puts the keys in this sorted order.
    assertEquals("logEvent af_purchase {af_content_id=gold_100, af_content_type=gold, af_currency=EUR, af_revenue=0.99}",
        AppsFlyerRecorder.calls.stream().filter(c -> c.startsWith("logEvent af_purchase")).findFirst().get());

    // Pausing and resuming triggers a purchase sync; still one POST means the consumed purchase
    // was not returned by the store again.
    controller.pause().resume();
    settle();
    assertEquals("consumed, so not synced again", 1, savedPurchases().size());
  }

  @Test
  public void nothingIsBoughtBeforeProductsLoadOrForAnUnknownId() throws Exception {
    StandInStore.addSkuDetails(sku("gold_100", "0,99 €", 990000));
    StandInStore.completePurchaseFlow("tok-103");
    MainActivity main = startMain().get();
    // Sent before init, while no products are loaded, so no purchase may start although the store
    // would complete one.
    post(main, "payment:gold:gold_100");
    post(main, "init:103");
    await("productsList", () -> productsSent(main) == 1);
    // gold_999 is not among the loaded products, so this must not buy either.
    post(main, "payment:gold:gold_999");
    settle();
    assertTrue(savedPurchases().isEmpty());
  }

  @Test
  public void aRefusedSaveShowsTheHintAndLeavesThePurchaseUnconsumed() throws Exception {
    // The test expects the server to refuse gold_unknown, so the app shows the save-error toast
    // and must leave the purchase unconsumed.
    StandInStore.addPurchase(purchase("tok-104", "gold_unknown"));
    ActivityController<MainActivity> controller = startMain();
    post(controller.get(), "init:104");
    controller.pause().resume();
    await("the hint", () -> "Ошибка сохранения платежа на сервер.".equals(ShadowToast.getTextOfLatestToast()));

    // A second resume syncs again; a second POST of the same purchase shows it stayed in the
    // store.
    controller.pause().resume();
    await("the purchase again", () -> savedPurchases().size() == 2);
  }

  @Test
  public void purchasesAreSyncedOnResume() throws Exception {
    StandInStore.addPurchase(purchase("tok-105", "gold_500"));
    ActivityController<MainActivity> controller = startMain();
    // Without init there is no user id, so the resume during startup must save nothing.
    settle();
    assertTrue("no user id yet: nothing saved", savedPurchases().isEmpty());

    post(controller.get(), "init:105");
    controller.pause().resume();
    await("the saved purchase", () -> savedPurchases().size() == 1);
    assertTrue(savedPurchases().get(0).contains("\"PurchaseToken\":\"tok-105\""));
  }

  @Test
  public void onlyTheFirstNonEmptyStoreAnswerIsKept() throws Exception {
    MainActivity main = startMain().get();
    post(main, "init:106");
    // Waits for the price point request, then settles so the store's empty answer arrives before
    // counting.
    await("the price points", () -> serverGot("GET /AndroidPayments/AllPricePoints"));
    settle();
    assertEquals("an empty answer is not kept", 0, productsSent(main));

    StandInStore.addSkuDetails(sku("gold_100", "0,99 €", 990000));
    // Calling init again queries the store again; the first non-empty answer sends productsList,
    // and a later one is ignored, so gold_500 never appears.
    main.billingService.init();
    await("productsList", () -> productsSent(main) == 1);
    StandInStore.addSkuDetails(sku("gold_500", "4,99 €", 4990000));
    main.billingService.init();
    settle();
    assertEquals(1, productsSent(main));
    assertFalse(products(main).containsKey("gold_500"));
  }

  @Test
  public void aTokenIsConsumedOnceWhenHandedOnTwice() throws Exception {
    StandInStore.addSkuDetails(sku("gold_100", "0,99 €", 990000));
    Purchase purchase = purchase("tok-107", "gold_100");
    StandInStore.addPurchase(purchase);
    MainActivity main = startMain().get();
    // Builds its own manager and listener beside the activity so that consumeAsync can be called
    // directly with the same purchase twice.
    SkuDetailsResponseListenerImpl details = new SkuDetailsResponseListenerImpl(new WebAppBridge(main));
    BillingManager manager = new BillingManager(main, details);
    manager.querySkuDetailsAsync(List.of("gold_100"), BillingClient.SkuType.INAPP, details);
    await("the store's details", details::inited);

    manager.consumeAsync(purchase);
    manager.consumeAsync(purchase);
    settle();
    // A single af_purchase event shows the repeated token was consumed and tracked once.
    assertEquals(1, tracked("logEvent af_purchase"));
  }

  @Test
  public void aFailedStoreSetupQueriesNothing() throws Exception {
    // A non-zero setup response code makes store setup fail; the price points still load from the
    // server, but no store query may send products.
    StandInStore.setSetupResponseCode(3);
    StandInStore.addSkuDetails(sku("gold_100", "0,99 €", 990000));
    MainActivity main = startMain().get();
    post(main, "init:108");
    await("the price points", () -> serverGot("GET /AndroidPayments/AllPricePoints"));
    settle();
    assertEquals(0, productsSent(main));
  }

  /**
   * Builds SkuDetails from store JSON fields, all priced in EUR; micros is the price in
   * millionths, so 990000 stands for 0,99.
   */
  private static SkuDetails sku(String id, String price, long micros) throws Exception {
    return new SkuDetails(new JSONObject().put("productId", id).put("price", price).put("price_currency_code", "EUR")
        .put("price_amount_micros", micros).toString());
  }

  /**
   * Purchase JSON whose orderId and purchaseToken come from the token, with a fixed package name,
   * purchase time 1 and a fixed signature string.
   */
  private static Purchase purchase(String token, String sku) throws Exception {
    return new Purchase(new JSONObject().put("orderId", "GPA." + token).put("packageName", "com.soldania.fairyrpg")
        .put("productId", sku).put("purchaseTime", 1).put("purchaseToken", token).toString(), "signature");
  }

  private static long productsSent(MainActivity main) {
    return page(main).scripts.stream().filter(s -> s.startsWith(PRODUCTS)).count();
  }

  private static Map<String, JSONObject> products(MainActivity main) throws Exception {
    String script = page(main).scripts.stream().filter(s -> s.startsWith(PRODUCTS)).findFirst().get();
    JSONArray list = new JSONArray(script.substring(PRODUCTS.length()));
    Map<String, JSONObject> products = new HashMap<>();
    for (int i = 0; i < list.length(); i++) products.put(list.getJSONObject(i).getString("id"), list.getJSONObject(i));
    return products;
  }

  /**
   * Locks the synchronized list while streaming it, since the server's reader thread appends lines
   * at the same time.
   */
  private static List<String> savedPurchases() {
    synchronized (serverRequests) {
      return serverRequests.stream().filter(r -> r.startsWith("POST /AndroidPayments ")).toList();
    }
  }

  private static long tracked(String call) {
    return AppsFlyerRecorder.calls.stream().filter(c -> c.startsWith(call)).count();
  }
}
