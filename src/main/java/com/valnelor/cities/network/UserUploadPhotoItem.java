package com.valnelor.cities.network;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Gson model of the picture upload reply: where each stored picture is.
 */
public class UserUploadPhotoItem {

    @SerializedName("status")
    private String status;
    /**
     * A JSON array even for one picture; Gson fails to read a single object into this list.
     */
    @SerializedName("response")
    private List<Response> response;

    public List<Response> getResponse() {
        return response;
    }

    public String getStatus() {
        return status;
    }

    /**
     * path is the server's own path, sent back with the profile update; absolutePath is the
     * picture's full address.
     */
    public static class Response {

        @SerializedName("path")
        private String path;
        /**
         * Sent as absolute_path; path is the value to send back, not this one.
         */
        @SerializedName("absolute_path")
        private String absolutePath;

        public String getAbsolutePath() {
            return absolutePath;
        }

        public String getPath() {
            return path;
        }
    }
}
