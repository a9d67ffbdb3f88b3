/*
 * Caches the billing client's product details by SKU. It then pushes a simplified list (id,
 * currency code, formatted price) to the web app through the bridge. The cache is filled only
 * once, by the first successful response that has a non-empty list. Later responses are ignored,
 * and inited() reports whether that first fill has happened.
 */
package com.soldania.Billing;

import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.soldania.WebApp.WebAppBridge;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SkuDetailsResponseListenerImpl implements SkuDetailsResponseListener {

	private final static String TAG = "SkuDetailsListener";

	private final WebAppBridge appBridge;
	/**
	 * Stays null until the first load. It is assigned only after being fully built, so callers
	 * never see a partly filled map.
	 */
	private Map<String, SkuDetails> skuDetails;

	public SkuDetailsResponseListenerImpl(WebAppBridge appBridge) {

		this.appBridge = appBridge;
	}

	@Override
	public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {

		int responseCode = billingResult.getResponseCode();
		if (responseCode != BillingClient.BillingResponseCode.OK) {
			Log.w(TAG, "Unsuccessful query for type: " + billingResult.getDebugMessage() + ". Error code: " + responseCode);
			return;
		}

		// A null or empty list leaves the cache unset, so a later query can still fill it. If a
		// SKU appears twice, the later entry replaces the earlier one.
		if (!inited() && skuDetailsList != null && skuDetailsList.size() > 0) {
			Map<String, SkuDetails> skuDetails = new HashMap<>();

			for (SkuDetails details : skuDetailsList) {
				String sku = details.getSku();
				skuDetails.put(sku, details);
			}
			this.skuDetails = skuDetails;
			updateSkuDetailsOnClient();
		}
	}

	private void updateSkuDetailsOnClient() {

		// The order follows the HashMap's iteration, not the order of the query.
		ArrayList<StoreProduct> storeProducts = new ArrayList<>();
		for (Map.Entry<String, SkuDetails> entry : skuDetails.entrySet()) {
			StoreProduct product = new StoreProduct();
			SkuDetails skuDetails = entry.getValue();

			product.id = skuDetails.getSku();
			product.currencyId = skuDetails.getPriceCurrencyCode();
			product.priceFormatted = skuDetails.getPrice();
			storeProducts.add(product);
		}
		appBridge.updateSkuDetails(storeProducts);
	}


	public SkuDetails getSkuDetails(String id) {

		// Details are not loaded until the first successful query
		return skuDetails != null ? skuDetails.get(id) : null;
	}

	/**
	 * True means purchases can be started.
	 */
	public boolean inited() {

		return skuDetails != null;
	}
}
