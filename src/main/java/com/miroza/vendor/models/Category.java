/*
 * Gson model of one category node. Its sub_categories list holds more Category objects, so one
 * JSON response yields a whole tree, and a field missing from the JSON stays null or 0.
 */
package com.miroza.vendor.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A category, or a sub-category when it sits in another category's list.
 */
public class Category {
    @SerializedName("id")
    private int id;
    @SerializedName("name")
    private String name;
    @SerializedName("image")
    private String imageLink;
    @SerializedName("sub_categories")
    private List<Category> subCategories;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getImageLink() {
        return imageLink;
    }

    public List<Category> getSubCategories() {
        return subCategories;
    }
}
