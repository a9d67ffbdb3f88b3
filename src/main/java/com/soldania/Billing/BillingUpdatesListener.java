/*
 * Callbacks through which billing results reach a listener: setup finished, one consume's outcome
 * with its purchase, each updated purchase list.
 */
package com.soldania.Billing;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;

import java.util.List;

/**
 * What BillingManager reports of the billing client.
 */
public interface BillingUpdatesListener {
    void onBillingClientSetupFinished();

    void onConsumeFinished(Purchase purchase, BillingResult result);

    void onPurchasesUpdated(List<Purchase> purchases);
}
