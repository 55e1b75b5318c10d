package com.valnelor.cities.network;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Gson model of the reply to an advertising request; its first element is "ok" when it was sent.
 */
public class AddResponse {

    @SerializedName("response")
    private List<String> response;

    /**
     * This is null when the reply has no response field, because Gson leaves missing fields unset.
     */
    public List<String> getResponse() {
        return response;
    }
}
