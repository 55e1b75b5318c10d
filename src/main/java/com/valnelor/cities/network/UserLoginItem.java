/*
 * Gson fills these fields by their serialized names, and any key absent from the reply leaves its
 * field null. status holds one of the values ResponseStatus lists, "success" for a good reply, and
 * response carries the message or the item. ItemBean also stands alone as the whole social-network
 * sign-in reply through UserLoginFBItem, so changing its fields changes both replies.
 */
package com.valnelor.cities.network;

import com.google.gson.annotations.SerializedName;

/**
 * Gson model of the sign-in reply: on success the user with the token, on error a message.
 */
public class UserLoginItem {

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
        /**
         * Expected to be null on an error reply, which carries the message instead.
         */
        @SerializedName("item")
        private ItemBean item;

        public ItemBean getItem() {
            return item;
        }

        public String getMessage() {
            return message;
        }

        public static class ItemBean {

            @SerializedName("id")
            private Integer id;
            @SerializedName("token")
            private String token;
            @SerializedName("name")
            private String name;
            @SerializedName("f_name")
            private String fName;
            @SerializedName("photo_250")
            private String photo250;

            public Integer getId() {
                return id;
            }

            public String getFName() {
                return fName;
            }

            public String getName() {
                return name;
            }

            public String getPhoto250() {
                return photo250;
            }

            public String getToken() {
                return token;
            }
        }
    }
}
