package com.soldania.Billing;

/**
 * Store purchases as the web app asks for them.
 */
public interface IBillingService {
    void init();

    void syncPurchases();

    void buy(String id);

    void destroy();
}
