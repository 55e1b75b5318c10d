package com.valnelor.cities.network;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One comment or review; its author is found by userId in the reply's users. createdAt starts
 * with yyyy-MM-dd HH:mm, the 16 characters shown.
 */
public class CommentsBean implements Serializable {

    /**
     * Boxed, so an id missing from the reply stays null rather than 0.
     */
    @SerializedName("id")
    private Integer id;
    /**
     * Matched against the ids in the reply's users to find the author; null if absent.
     */
    @SerializedName("user_id")
    private Integer userId;
    @SerializedName("created_at")
    private String createdAt;
    @SerializedName("comment")
    private String comment;
    @SerializedName("image")
    private String image;

    public String getComment() {
        return comment;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public Integer getId() {
        return id;
    }

    public String getImage() {
        return image;
    }

    public Integer getUserId() {
        return userId;
    }
}
