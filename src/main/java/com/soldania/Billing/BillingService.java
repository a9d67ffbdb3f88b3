/*
 * Sets up in-app billing for one activity. The constructor creates a single
 * SkuDetailsResponseListenerImpl and hands it to BillingManager, so the product details it loads
 * are also used when purchases are handled. init fetches product ids from the server and then asks
 * the billing client for their details. buy starts a purchase only once those details have
 * arrived. syncPurchases and destroy pass straight through to the manager.
 */
package com.soldania.Billing;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.SkuDetails;
import com.soldania.Http.RequestHandledCallback;
import com.soldania.Http.RestApi;
import com.soldania.MainActivity;
import com.soldania.WebApp.WebAppBridge;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class BillingService implements IBillingService {

	private final RestApi restApi;
	private final BillingManager billingManager;
	/**
	 * Shared with BillingManager and, through it, with the purchase-update listener.
	 */
	private final SkuDetailsResponseListenerImpl skuDetailsResponseListener;

	public BillingService(MainActivity activity, WebAppBridge appBridge) {

		restApi = activity.application.getRestApi();
		skuDetailsResponseListener = new SkuDetailsResponseListenerImpl(appBridge);
		billingManager = new BillingManager(activity, skuDetailsResponseListener);
	}

	@Override
	public void init() {

		// The server response must be a JSON array of id strings: ["a","b"] becomes [a, b]. A
		// failed request does nothing, and a malformed body is only printed, so in both cases no
		// details are queried.
		RequestHandledCallback callback = result -> {
			try {
				if (result.Success) {
					List<String> validPurchases = new ArrayList<>();

					JSONArray purchasesJson = new JSONArray(result.Response);
					for (int i = 0; i < purchasesJson.length(); i++) {
						String id = purchasesJson.getString(i);
						validPurchases.add(id);
					}
					billingManager.querySkuDetailsAsync(validPurchases, BillingClient.SkuType.INAPP, skuDetailsResponseListener);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		};
		restApi.getPricePoints(callback);
	}

	@Override
	public void syncPurchases() {

		billingManager.queryPurchases();
	}

	@Override
	public void buy(String id) {

		// A buy before the first successful details response is dropped without notice.
		if (!skuDetailsResponseListener.inited()) {
			return;
		}
		SkuDetails skuDetails = skuDetailsResponseListener.getSkuDetails(id);
		billingManager.initiatePurchaseFlow(skuDetails);
	}

	@Override
	public void destroy() {

		billingManager.destroy();
	}
}
