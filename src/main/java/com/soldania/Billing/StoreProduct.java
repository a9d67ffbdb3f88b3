package com.soldania.Billing;

/**
 * One store product as the web app reads it from productsList.
 */
public class StoreProduct {
    public String id;
    public String currencyId;
    public String priceFormatted;
}
