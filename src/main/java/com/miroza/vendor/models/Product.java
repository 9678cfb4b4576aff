/*
 * Carries one product between the server's JSON, via Gson, and the product screens;
 * AddProductActivity receives it whole through an Intent extra, since it is Serializable. Prices,
 * the deal flag and the update date stay as text. categories maps each category ID to its chosen
 * subcategory IDs, while subCategories is a separate flat ID list that the screen fills before
 * saving. Besides plain getters and setters, two methods join lists into comma text and
 * getUpdateDate reshapes the raw timestamp.
 */
package com.miroza.vendor.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class Product implements Serializable {
    @SerializedName("id")
    private String id;
    @SerializedName("uuid")
    private String uuid;
    @SerializedName("name")
    private String name;
    @SerializedName("price")
    private String price;
    @SerializedName("price_before_discount")
    private String priceBeforeDiscount;
    /**
     * The deal flag is kept as the server's raw text, not a boolean; nothing here parses it.
     */
    @SerializedName("is_deal")
    private String isDeal;
    @SerializedName("updated_at")
    private String updateDate;
    @SerializedName("status")
    private String status;
    @SerializedName("vendor_id")
    private String vendorId;
    @SerializedName("categories")
    private Map<String, List<String>> categories; // Key=categoryID, values=selected subcategories IDs.
    /**
     * Expose marks it as neither written nor read, which Gson applies only when built to honour
     * Expose. AddProductActivity.onClickSave fills it from the subcategories page just before the
     * product is sent.
     */
    @Expose(serialize = false, deserialize = false)
    private List<String> subCategories;
    @SerializedName("images")
    private List<ProductImage> images;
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

    public String getUUID() {
        return uuid;
    }

    public String getName() {
        return name;
    }

    public String getStatus() {
        return status;
    }

    public String getIsDeal() {
        return isDeal;
    }

    public String getPrice() {
        return price;
    }

    public String getPriceBeforeDiscount() {
        return priceBeforeDiscount;
    }

    public String getVendorId() {
        return vendorId;
    }

    public Map<String, List<String>> getCategories() {
        return categories;
    }

    public List<String> getSubCategories() {
        return subCategories;
    }

    public List<ProductImage> getImages() {
        return images;
    }

    /**
     * Joins subCategories in list order with bare commas: ["4", "9"] gives "4,9" and an empty list
     * gives "". If setSubCategories was never called and nothing else filled the field, it is null
     * and the for-each throws NullPointerException.
     */
    public String getSubCategoriesAsString() {
        String loopDelim = "";

        StringBuilder cats = new StringBuilder();

        for (String c : subCategories) {
            // The delimiter is empty on the first pass, so commas land only between items.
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
     * Same joining over colors: ["red", "blue"] gives "red,blue"; a null list throws
     * NullPointerException.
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
     * AddProductActivity's save task uses this to copy the stored product's ID onto the product
     * built from the form in edit mode.
     */
    public void setId(String id) {
        this.id = id;
    }

    public void setIsDeal(String isDeal) {
        this.isDeal = isDeal;
    }

    public void setUUID(String uuid) {
        this.uuid = uuid;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUpdateDate() {
        // Splits the raw text at "T", then cuts the time part at the first "+", escaped because
        // split takes a regex in which a bare + is a quantifier: "<day>T<time>+<offset>" gives
        // "<day>, <time>". A time with no "+" is kept whole. A value with no "T" throws
        // ArrayIndexOutOfBoundsException, and a null value throws NullPointerException.
        return updateDate.split("T")[0] + ", " + updateDate.split("T")[1].split("\\+")[0];
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void setPriceBeforeDiscount(String price) {
        this.priceBeforeDiscount = price;
    }

    public void setVendorId(String id) {
        this.vendorId = id;
    }

    public void setCategories(Map<String, List<String>> categories) {
        this.categories = categories;
    }

    public void setSubCategories(List<String> subCategories) {
        this.subCategories = subCategories;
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
