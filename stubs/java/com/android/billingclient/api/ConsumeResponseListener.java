// Stand-in for Google Play Billing 4 (the Play billing service can't run here; see StandInStore).
package com.android.billingclient.api;

public interface ConsumeResponseListener {
    void onConsumeResponse(BillingResult billingResult, String purchaseToken);
}
