package com.valnelor.cities.network;

import com.google.gson.annotations.SerializedName;

/**
 * Gson model of the reply to a sign-in through a social network: the user and the token at the
 * top level, with no status or response wrapper.
 */
public class UserLoginFBItem {

    @SerializedName("token")
    private String token;
    @SerializedName("name")
    private String name;
    @SerializedName("f_name")
    private String fName;
    @SerializedName("photo_250")
    private String photo250;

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
