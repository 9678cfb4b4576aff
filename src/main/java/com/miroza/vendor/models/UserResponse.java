/*
 * Maps a user reply whose id and email sit beside a nested profile; getUser writes both into that
 * User on each call and returns it.
 */
package com.miroza.vendor.models;

import com.google.gson.annotations.SerializedName;

public class UserResponse {
    @SerializedName("id")
    private String id;
    @SerializedName("email")
    private String email;
    @SerializedName("user_profile")
    private User user;

    public User getUser(){
        user.setId(id);
        user.setEmail(email);
        return user;
    }
}
