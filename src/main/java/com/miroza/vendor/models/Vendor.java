/*
 * Gson model, stored in preferences as JSON and read back on launch. PreferencesManager turns the
 * int id into the vendor-id string used elsewhere.
 */
package com.miroza.vendor.models;

import com.google.gson.annotations.SerializedName;

/**
 * The logged-in vendor. Id and email are copied in from VendorResponse.
 */
public class Vendor {
    @SerializedName("id")
    private int id;
    @SerializedName("email")
    private String email;
    @SerializedName("company_name")
    private String companyName;

    public int getId() {
        return id;
    }

    public String getCompanyName() {
        return companyName;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setEmail(String email) {
        this.email = email;
    }
}
