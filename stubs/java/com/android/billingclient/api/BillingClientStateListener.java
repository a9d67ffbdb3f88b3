// Stand-in for Google Play Billing 4 (the Play billing service can't run here; see StandInStore).
package com.android.billingclient.api;

public interface BillingClientStateListener {
    void onBillingSetupFinished(BillingResult billingResult);

    void onBillingServiceDisconnected();
}
