package com.miroza.vendor.models;

import com.google.gson.annotations.SerializedName;

/**
 * A user profile. Id and email are copied in from UserResponse.
 */
public class User {
    @SerializedName("id")
    private String id;
    @SerializedName("email")
    private String email;

    public void setId(String id) {
        this.id = id;
    }

    public void setEmail(String email) {
        this.email = email;
    }
}
