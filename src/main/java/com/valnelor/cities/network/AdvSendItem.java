package com.valnelor.cities.network;

import com.google.gson.annotations.SerializedName;

/**
 * Gson model of the advertising page: its text and a video link.
 */
public class AdvSendItem {

    @SerializedName("response")
    private ResponseBean response;

    /**
     * This is null when the reply has no response field, because Gson leaves missing fields unset.
     */
    public ResponseBean getResponse() {
        return response;
    }

    public static class ResponseBean {

        /**
         * HTML text.
         */
        @SerializedName("text")
        private String text;
        /**
         * A YouTube link; empty or null when there is no video.
         */
        @SerializedName("url")
        private String url;

        public String getText() {
            return text;
        }

        public String getUrl() {
            return url;
        }
    }
}
