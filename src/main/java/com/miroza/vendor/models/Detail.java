/*
 * Holds one product's details as Gson maps them from JSON, including a nested Vendor and lists of
 * category, colour and keyword strings. Most values, price and update date among them, stay as raw
 * text. Getters return the stored objects themselves, not copies, and the two AsString methods
 * flatten the category and colour lists into comma-joined text.
 */
package com.miroza.vendor.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Detail {
    @SerializedName("id")
    private String id;
    @SerializedName("uuid")
    private String uuid;
    @SerializedName("name")
    private String name;
    /**
     * Price is kept as the server's text; nothing here parses or checks it as a number.
     */
    @SerializedName("price")
    private String price;
    @SerializedName("updated_at")
    private String updateDate;
    @SerializedName("status")
    private String status;
    @SerializedName("vendor")
    private Vendor vendor;
    @SerializedName("categories")
    private List<String> categories;
    @SerializedName("colors")
    private List<String> colors;
    @SerializedName("quality")
    private String quality;
    @SerializedName("brand")
    private String brand;
    @SerializedName("made_in")
    private String madeIn;
    @SerializedName("delivery")
    private String delivery;
    @SerializedName("warranty")
    private String warranty;
    @SerializedName("keywords")
    private List<String> keywords;

    public String getId() {
        return id;
    }

    public String getUuid() {
        return uuid;
    }

    public String getName() {
        return name;
    }

    public String getStatus() {
        return status;
    }

    public String getPrice() {
        return price;
    }

    public Vendor getVendor() {
        return vendor;
    }

    public List<String> getCategories() {
        return categories;
    }

    /**
     * Joins the categories in list order with bare commas and no spaces: ["a", "b", "c"] gives
     * "a,b,c", one item gives that item alone, and an empty list gives "". A null list, as when
     * the JSON lacks categories and setCategories was never called, throws NullPointerException at
     * the for-each.
     */
    public String getCategoriesAsString() {
        String loopDelim = "";

        StringBuilder cats = new StringBuilder();

        for (String c : categories) {
            // loopDelim is empty on the first pass and a comma afterwards, so commas go only
            // between items, never before the first or after the last.
            cats.append(loopDelim);

            cats.append(c);

            loopDelim = ",";
        }

        return cats.toString();
    }

    public List<String> getColors() {
        return colors;
    }

    /**
     * Joins colors the same way as getCategoriesAsString: ["red", "blue"] gives "red,blue", an
     * empty list gives "", and a null list throws NullPointerException.
     */
    public String getColorsAsString() {
        String loopDelim = "";

        StringBuilder clrs = new StringBuilder();

        for (String c : colors) {
            clrs.append(loopDelim);

            clrs.append(c);

            loopDelim = ",";
        }

        return clrs.toString();
    }

    public String getQuality() {
        return quality;
    }

    public String getBrand() {
        return brand;
    }

    public String getMadeIn() {
        return madeIn;
    }

    public String getDelivery() {
        return delivery;
    }

    public String getWarranty() {
        return warranty;
    }

    /**
     * Spelled setUUID, while the matching getter is getUuid.
     */
    public void setUUID(String uuid) {
        this.uuid = uuid;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUpdateDate() {
        return updateDate;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void setVendor(Vendor vendor) {
        this.vendor = vendor;
    }

    public void setCategories(List<String> categories) {
        this.categories = categories;
    }

    public void setColors(List<String> colors) {
        this.colors = colors;
    }

    public void setQuality(String quality) {
        this.quality = quality;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public void setMadeIn(String madeIn) {
        this.madeIn = madeIn;
    }

    public void setDelivery(String delivery) {
        this.delivery = delivery;
    }

    public void setWarranty(String warranty) {
        this.warranty = warranty;
    }
}
