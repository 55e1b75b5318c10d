/*
 * Gson fills status and response by their serialized names. Unlike in the sign-in reply, response
 * holds the name and surname directly, with no item wrapper and no token.
 */
package com.valnelor.cities.network;

import com.google.gson.annotations.SerializedName;

/**
 * Gson model of the profile update reply: the user's new name and surname.
 */
public class UserLoginUpdateItem {

    @SerializedName("status")
    private String status;
    @SerializedName("response")
    private ResponseBean response;

    public ResponseBean getResponse() {
        return response;
    }

    public String getStatus() {
        return status;
    }

    public static class ResponseBean {

        /**
         * These keys match the sign-in item's name and f_name.
         */
        @SerializedName("name")
        private String name;
        @SerializedName("f_name")
        private String fName;

        public String getFName() {
            return fName;
        }

        public String getName() {
            return name;
        }
    }
}
