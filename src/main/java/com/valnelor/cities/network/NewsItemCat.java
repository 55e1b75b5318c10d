/*
 * Maps the news category reply: a list under "response" whose entries each give a category's id,
 * title and image. The list is null when the key is missing.
 */
package com.valnelor.cities.network;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Gson model of the news categories.
 */
public class NewsItemCat {

    @SerializedName("response")
    private ResponseBean response;

    public ResponseBean getResponse() {
        return response;
    }

    public static class ResponseBean {

        @SerializedName("list")
        private List<NewsItemCatList> list;

        public List<NewsItemCatList> getList() {
            return list;
        }
    }

    public static class NewsItemCatList {

        /**
         * Integer, so a missing id stays null, and unboxing it into an int would throw
         * NullPointerException.
         */
        @SerializedName("id")
        private Integer id;
        @SerializedName("title")
        private String title;
        @SerializedName("image")
        private String image;

        public Integer getId() {
            return id;
        }

        public String getImage() {
            return image;
        }

        public String getTitle() {
            return title;
        }
    }
}
