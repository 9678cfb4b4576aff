/*
 * Holds one sign-in provider's key, type and password as Gson maps them from the provider_key,
 * provider_type and password JSON fields, and is Serializable so it can be passed whole. The two
 * static constants hold provider type values; Gson skips static fields by default.
 */
package com.miroza.vendor.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class AuthenticationProvider implements Serializable {
    @Expose(serialize = false, deserialize = false)
    public static final String PROVIDER_TYPE_LAGGY = "laggy";
    @Expose(serialize = false, deserialize = false)
    public static final String PROVIDER_TYPE_SN = "sn";

    @SerializedName("provider_key")
    private String identifier;
    @SerializedName("provider_type")
    private String type;
    @SerializedName("password")
    private String password;

    public String getType() {
        return type;
    }

    public String getIdentifier() {
        return identifier;
    }

    public String getPassword() {
        return password;
    }
}
