package com.valnelor.cities.network;

import com.google.gson.annotations.SerializedName;

/**
 * Gson model of an error reply body to sign-up: a status and a message.
 */
public class RegisterErrorBody {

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

        @SerializedName("message")
        private String message;

        public String getMessage() {
            return message;
        }
    }
}
