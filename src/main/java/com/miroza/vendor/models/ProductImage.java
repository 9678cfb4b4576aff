package com.miroza.vendor.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One product photo. A null id means it is not saved on the server yet. The name is the file name
 * without its ".webp" extension, and path the link it is loaded from.
 */
public class ProductImage implements Serializable {
    @SerializedName("id")
    private String id;
    @SerializedName("name")
    private String name;
    @SerializedName("path")
    private String path;

    public ProductImage(String id, String name, String path) {
        this.id = id;
        this.name = name;
        this.path = path;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }
}
