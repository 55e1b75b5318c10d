package com.valnelor.cities.network;

import com.google.gson.annotations.SerializedName;

/**
 * Gson model of the sign-up and password reset replies: a status and a message.
 */
public class UserRegisterItem {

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

    /**
     * RegisterErrorBody extends this model, so a field added here is read from error bodies too.
     */
    public static class ResponseBean {

        @SerializedName("message")
        private String message;

        public String getMessage() {
            return message;
        }
    }
}
