package com.soldania.Http;

import com.android.billingclient.api.Purchase;
import com.google.gson.Gson;

/**
 * The body of a saved purchase: the user and what the server needs to verify it with Google
 * Play (package, product, token) or by its signature.
 */
public class GooglePurchase {
    public String UserId;
    public String OrderId;
    public String PackageName;
    public String ProductId;
    public String PurchaseToken;
    public long PurchaseTime;
    public String OriginalJson;
    public String Signature;

    public GooglePurchase(Purchase purchase, String userId) {
        this.UserId = userId;
        this.OrderId = purchase.getOrderId();
        this.PackageName = purchase.getPackageName();
        this.ProductId = purchase.getSkus().get(0);
        this.PurchaseToken = purchase.getPurchaseToken();
        this.PurchaseTime = purchase.getPurchaseTime();
        this.OriginalJson = purchase.getOriginalJson();
        this.Signature = purchase.getSignature();
    }

    public String toJson() {
        return new Gson().toJson(this);
    }
}
