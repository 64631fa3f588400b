/*
 * Holds a store product's sku, display price and title, with the price kept as text; there are no
 * setters, and the is_free constructor argument is not stored.
 */
package com.welverix.iKitabForAndroid.inapp;

public class ProductInfo {
    private String sku, price, title;

    public ProductInfo(String sku, String price, String title, boolean is_free)
    {
        this.sku = sku;
        this.price = price;
        this.title = title;
    }

    public String getPrice() {
        return price;
    }

    public String getSku() {
        return sku;
    }

    public String getTitle() {
        return title;
    }
}
