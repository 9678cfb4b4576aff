/*
 * Holds one page of a paged product listing as Gson maps it: the current page number, the next
 * page number and that page's Product items.
 */
package com.miroza.vendor.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ProductResponse {
    @SerializedName("next_page")
    private int nextPage;
    @SerializedName("current_page")
    private int currentPage;
    @SerializedName("products")
    private List<Product> products;

    public int getCurrentPage() {
        return currentPage;
    }

    public int getNextPage() {
        return nextPage;
    }

    public List<Product> getProducts() {
        return products;
    }
}
