package com.valnelor.cities.network;

import com.google.gson.annotations.SerializedName;

/**
 * Gson model of the help page: its text and a video link.
 */
public class HelpSendItem {

    /**
     * Null when the reply lacks it, leaving neither text nor link to show.
     */
    @SerializedName("response")
    private ResponseBean response;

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
        @SerializedName("link")
        private String link;

        /**
         * Both null and empty mean no video, so both must be tested.
         */
        public String getLink() {
            return link;
        }

        public String getText() {
            return text;
        }
    }
}
