package com.soldania.Http;

/**
 * Receives the server's answer to a saved purchase.
 */
public interface PurchaseHandledCallback {
    void Complete(RequestResult result);
}
