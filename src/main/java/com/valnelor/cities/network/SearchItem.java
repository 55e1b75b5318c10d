package com.valnelor.cities.network;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Gson model of search results.
 */
public class SearchItem {

    /**
     * Null when the reply has no "response" field, because Gson leaves absent fields unset.
     */
    @SerializedName("response")
    private List<ResponseBean> response;

    public List<ResponseBean> getResponse() {
        return response;
    }

    /**
     * One result; its type (News, Poster, Shares, Organizations) names the screen that opens it.
     */
    public static class ResponseBean {

        /**
         * Integer, not int, so a missing id stays null instead of reading as 0.
         */
        @SerializedName("id")
        private Integer id;
        @SerializedName("type")
        private String type;
        @SerializedName("title")
        private String title;
        @SerializedName("description")
        private String description;

        public String getDescription() {
            return description;
        }

        public Integer getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public String getType() {
            return type;
        }
    }
}
