// Stand-in for the U8 channel SDK (not served by any registry): what the app gives U8Pay to pay.
package com.u8.sdk;

/**
 * Holds the order fields that the app sets and hands to U8Pay.pay; each setter stores its value
 * unchecked.
 */
public class PayParams {
    private String productId;
    private String orderID;
    private int price;
    private String productName;
    private String extension;

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getOrderID() {
        return orderID;
    }

    public void setOrderID(String orderID) {
        this.orderID = orderID;
    }

    public int getPrice() {
        return price;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getExtension() {
        return extension;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }
}
