package com.zenrarel.ielts.speaking.test.model;

/**
 * A store product and its formatted price (e.g. "$4.99") as Google Play reports it.
 */
public class InappModel {
    String productId;
    String price;
    long price_amount_micros;

    public InappModel(String productId, String price) {
        this.productId = productId;
        this.price = price;
    }

    public String getProductId() {
        return productId;
    }

    public String getPrice() {
        return price;
    }

    public long getPrice_amount_micros() {
        return price_amount_micros;
    }
}
