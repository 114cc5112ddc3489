package com.amazon.device.iap.model;

/** Stand-in for the Amazon Appstore SDK's com.amazon.device.iap.model.Product: one SKU with its shown price. */
public final class Product {
    /**
     * Unlike the Amazon SDK's Product, this stub holds no description or small-icon URL.
     */
    private final String sku;
    private final ProductType productType;
    private final String price;
    private final String title;

    public Product(String sku, ProductType productType, String price, String title) {
        this.sku = sku;
        this.productType = productType;
        this.price = price;
        this.title = title;
    }

    public String getSku() {
        return sku;
    }

    public ProductType getProductType() {
        return productType;
    }

    public String getPrice() {
        return price;
    }

    public String getTitle() {
        return title;
    }
}
