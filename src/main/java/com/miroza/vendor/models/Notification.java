/*
 * Holds one notification as Gson maps it from JSON or as the constructor builds it. It is
 * Serializable so it can travel whole. getDate reshapes the raw created_at text, while
 * getCreatedAt hands it back unchanged.
 */
package com.miroza.vendor.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Notification implements Serializable{

    @SerializedName("id")
    private String id;
    @SerializedName("message")
    private String message;
    @SerializedName("details")
    private String details;
    @SerializedName("created_at")
    private String date;
    @SerializedName("type")
    private int type;
    @SerializedName("seen")
    private boolean seen;

    /**
     * Arguments go straight into fields; date is stored raw and reshaped only when getDate reads
     * it.
     */
    public Notification(String id, String message, String details, String date, int type, boolean seen) {
        this.id = id;
        this.message = message;
        this.date = date;
        this.type = type;
        this.details = details;
        this.seen = seen;
    }

    public String getMessage() {
        return message;
    }

    public String getDetails() {
        return details;
    }

    public String getDate() {
        // Splits at "T" and joins the first two pieces with ", ": "<day>T<time>" gives "<day>,
        // <time>". A null date is returned as null; text with no "T" throws
        // ArrayIndexOutOfBoundsException.
        return date == null ? date : date.split("T")[0] + ", " + date.split("T")[1];
    }

    /**
     * The date as received, before getDate formats it.
     */
    public String getCreatedAt() {
        return date;
    }

    public int getType() {
        return type;
    }

    public boolean isSeen() {
        return seen;
    }

    public String getId() {
        return id;
    }
}
