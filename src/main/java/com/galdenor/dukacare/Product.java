/*
 * Holds one stock line as twenty strings taken from the server, with no parsing or checks. Only
 * unit_cost, unit_bp and quantity can change after construction, through their setters. copy gives
 * a cart line its own object, so changing the line's quantity leaves the listed stock row
 * untouched.
 */
package com.galdenor.dukacare;

/**
 * A stock line as the stock, order and cart screens read it. Every field is kept as the
 * server's string.
 */
public class Product {
    /**
     * Every field keeps the server's text as given; a caller that needs a number parses it, and a
     * null passed to the constructor stays null.
     */
    private String stock_id;
    private String product_id;
    private String supplier_id;
    private String sku_id;
    private String unit_cost;
    private String unit_bp;
    private String quantity;
    private String product_name;
    private String product_description;
    private String sku_name;
    private String weight;
    private String supplier_code;
    private String sub_category_id;
    private String sub_category_name;
    private String imageURL;
    private String reviews;
    private String average;
    private String latitude;
    private String longitude;
    private String vat;

    /**
     * Arguments are taken by position and all are String, so the compiler cannot catch two swapped
     * values; copy passes them in this same order.
     */
    public Product(String stock_id, String product_id, String supplier_id, String sku_id,
                   String unit_cost, String unit_bp, String quantity, String product_name,
                   String product_description, String sku_name, String weight,
                   String supplier_code, String sub_category_id, String sub_category_name,
                   String imageURL, String reviews, String average, String latitude,
                   String longitude, String vat) {
        this.stock_id = stock_id;
        this.product_id = product_id;
        this.supplier_id = supplier_id;
        this.sku_id = sku_id;
        this.unit_cost = unit_cost;
        this.unit_bp = unit_bp;
        this.quantity = quantity;
        this.product_name = product_name;
        this.product_description = product_description;
        this.sku_name = sku_name;
        this.weight = weight;
        this.supplier_code = supplier_code;
        this.sub_category_id = sub_category_id;
        this.sub_category_name = sub_category_name;
        this.imageURL = imageURL;
        this.reviews = reviews;
        this.average = average;
        this.latitude = latitude;
        this.longitude = longitude;
        this.vat = vat;
    }

    /** A separate Product with the same fields (a cart line, whose quantity is then its own). */
    public Product copy() {
        // Strings are immutable, so sharing them is enough: after cart = stock.copy() and
        // cart.setQuantity("3"), stock.getQuantity() still returns its own value, because
        // setQuantity replaces the field rather than editing the text.
        return new Product(stock_id, product_id, supplier_id, sku_id, unit_cost, unit_bp, quantity, product_name,
                product_description, sku_name, weight, supplier_code, sub_category_id, sub_category_name, imageURL,
                reviews, average, latitude, longitude, vat);
    }

    public String getStock_id() {
        return stock_id;
    }

    public String getUnit_cost() {
        return unit_cost;
    }

    public void setUnit_cost(String unit_cost) {
        this.unit_cost = unit_cost;
    }

    public String getUnit_bp() {
        return unit_bp;
    }

    public void setUnit_bp(String unit_bp) {
        this.unit_bp = unit_bp;
    }

    /**
     * Returns the raw text, which may be null or non-numeric; nothing in this class checks it.
     */
    public String getQuantity() {
        return quantity;
    }

    public void setQuantity(String quantity) {
        this.quantity = quantity;
    }

    public String getProduct_name() {
        return product_name;
    }

    public String getProduct_description() {
        return product_description;
    }

    public String getSku_name() {
        return sku_name;
    }

    public String getSupplier_code() {
        return supplier_code;
    }

    public String getImageURL() {
        return imageURL;
    }

    public String getReviews() {
        return reviews;
    }

    public String getAverage() {
        return average;
    }

    /**
     * vat is stored as given too; no rate or amount is worked out in this class.
     */
    public String getVat() {
        return vat;
    }
}
