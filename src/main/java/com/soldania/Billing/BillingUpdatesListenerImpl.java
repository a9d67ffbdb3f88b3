/*
 * Handles billing events. Each purchase the billing client reports is first saved to the server
 * under the current user id. Only a successful save leads to consuming it through BillingManager.
 * When a consume finishes, each of the purchase's SKUs that has loaded details is reported to
 * analytics. A failed save shows an error hint in the activity instead.
 */
package com.soldania.Billing;

import android.util.Log;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.soldania.Analytics.IAnalyticService;
import com.soldania.Http.PurchaseHandledCallback;
import com.soldania.Http.RestApi;
import com.soldania.MainActivity;
import com.soldania.Utils.UserContext;

import java.util.List;

public class BillingUpdatesListenerImpl implements BillingUpdatesListener {

	private static final String TAG = "BillingUpdatesListener";

	private final MainActivity context;
	private final BillingManager billingManager;
	private final RestApi restApi;
	private final UserContext userContext;
	private final IAnalyticService analyticService;
	private final SkuDetailsResponseListenerImpl skuDetailsResponseListener;

	/**
	 * Services come from the activity's application. BillingManager constructs this object and
	 * passes itself in, so consumption goes back through that same manager.
	 */
	public BillingUpdatesListenerImpl(MainActivity context, BillingManager billingManager, SkuDetailsResponseListenerImpl skuDetailsResponseListener) {

		this.userContext = context.application.getUserContext();
		this.analyticService = context.application.getAnalyticService();
		this.restApi = context.application.getRestApi();
		this.context = context;
		this.billingManager = billingManager;
		this.skuDetailsResponseListener = skuDetailsResponseListener;
	}

	@Override
	public void onPurchasesUpdated(List<Purchase> purchases) {

		// With no user id, the whole batch is skipped: nothing is saved or consumed.
		String userId = userContext.getUserId();
		if (userId == null) {
			return;
		}
		for (Purchase purchase : purchases) {
			handlePurchase(purchase, userId);
		}
	}

	@Override
	public void onBillingClientSetupFinished() {

	}

	@Override
	public void onConsumeFinished(Purchase purchase, BillingResult result) {

		//TODO: check result status

		for (String sku : purchase.getSkus()) {
			// Details come from the shared listener. A SKU whose details were never loaded is
			// skipped, so no payment is tracked for it.
			SkuDetails skuDetails = skuDetailsResponseListener.getSkuDetails(sku);
			if (skuDetails == null) {
				continue;
			}
			analyticService.trackPayment(skuDetails, purchase);
		}
	}

	private void handlePurchase(Purchase purchase, String userId) {

		// Consuming only after the server confirms the save means a purchase whose save fails is
		// left unconsumed. Any exception in this callback is only logged.
		PurchaseHandledCallback callback = result -> {
			try {
				if (result.Success) {
					billingManager.consumeAsync(purchase);
				} else {
					//TODO: check code
					String errorMessage = "Ошибка сохранения платежа на сервер.";
					context.showHint(errorMessage);
				}
			} catch (Exception ex) {
				Log.e(TAG, ex.toString());
			}
		};
		restApi.savePurchase(purchase, userId, callback);
	}
}
