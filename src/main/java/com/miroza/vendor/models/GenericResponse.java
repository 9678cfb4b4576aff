/*
 * Holds only the text that a server reply carries under its message JSON key.
 */
package com.miroza.vendor.models;

import com.google.gson.annotations.SerializedName;

public class GenericResponse {
    @SerializedName("message")
    private String message;

    public String getMessage() {
        return message;
    }
}
