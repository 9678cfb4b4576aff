/*
 * Maps a vendor reply whose int id and email sit beside nested vendor details; getVendor writes
 * both into that Vendor on each call and returns it.
 */
package com.miroza.vendor.models;

import com.google.gson.annotations.SerializedName;

public class VendorResponse {
    @SerializedName("id")
    private int id;
    @SerializedName("email")
    private String email;
    @SerializedName("vendor_details")
    private Vendor vendor;

    public Vendor getVendor(){
        vendor.setId(id);
        vendor.setEmail(email);
        return vendor;
    }
}
