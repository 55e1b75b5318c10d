package com.valnelor.cities.network;

import com.google.gson.annotations.SerializedName;

/**
 * Gson model of the reply to a write request; the response is "OK" when it was done.
 */
public class CommentResponseItem {

    @SerializedName("response")
    private String response;

    /**
     * Null when the reply has no response field, as Gson leaves absent fields unset.
     */
    public String getResponse() {
        return response;
    }
}
