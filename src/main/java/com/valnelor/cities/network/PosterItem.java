/*
 * Maps a page of posters or offers under "response": the items in data, the page count, and the
 * category list. Items are Serializable so one can travel whole in an Intent, and for that reason
 * the nested organisation type is Serializable too. Setters on items and categories let entries be
 * built in code as well as parsed.
 */
package com.valnelor.cities.network;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * Gson model of one page of posters or offers, with their categories.
 */
public class PosterItem {

    @SerializedName("response")
    private ResponseBean response;

    public ResponseBean getResponse() {
        return response;
    }

    public static class ResponseBean {

        @SerializedName("data")
        private List<DataBean> data;
        /**
         * The number of pages available. As an Integer it is null when the key is missing, so a
         * loop bounded by it needs a check.
         */
        @SerializedName("total_pages")
        private Integer total_pages;
        @SerializedName("category")
        private List<CategoryBean> category;

        public List<CategoryBean> getCategory() {
            return category;
        }

        public List<DataBean> getData() {
            return data;
        }

        public Integer getTotal_pages() {
            return total_pages;
        }

        /**
         * One poster or offer. Serializable, so it can be passed whole in an Intent.
         */
        public static class DataBean implements Serializable {

            /**
             * A String here and in CategoryBean, while OrganisationBean uses Integer, so comparing
             * ids across these types needs a conversion.
             */
            @SerializedName("id")
            private String id;
            @SerializedName("name")
            private String name;
            @SerializedName("image")
            private String image;
            /**
             * When it runs, as text ready to show (may hold HTML).
             */
            @SerializedName("at")
            private String at;
            @SerializedName("description")
            private String description;
            @SerializedName("address")
            private String address;
            /**
             * Kept as text, so no number formatting or arithmetic is done on it here.
             */
            @SerializedName("price")
            private String price;
            @SerializedName("telephone")
            private String telephone;
            @SerializedName("url")
            private String url;
            /**
             * A YouTube link; empty when there is no video.
             */
            @SerializedName("url_video")
            private String url_video;
            /**
             * The organisation behind the item, or null.
             */
            @SerializedName("organisation")
            public OrganisationBean organisation;

            public String getAddress() {
                return address;
            }

            public String getAt() {
                return at;
            }

            public String getDescription() {
                return description;
            }

            public String getId() {
                return id;
            }

            public String getImage() {
                return image;
            }

            public String getName() {
                return name;
            }

            public String getPrice() {
                return price;
            }

            public String getTelephone() {
                return telephone;
            }

            public String getUrl() {
                return url;
            }

            public String getUrl_video() {
                return url_video;
            }

            /**
             * Setters cover only id, image, name and url; every other field can come only from
             * JSON.
             */
            public void setId(String id) {
                this.id = id;
            }

            public void setImage(String image) {
                this.image = image;
            }

            public void setName(String name) {
                this.name = name;
            }

            public void setUrl(String url) {
                this.url = url;
            }
        }

        /**
         * Must stay Serializable: DataBean holds it in a field, and Java serialization of a
         * DataBean whose organisation is not null would otherwise throw NotSerializableException.
         * Its fields are public and read directly.
         */
        public static class OrganisationBean implements Serializable {

            @SerializedName("id")
            public Integer id;
            @SerializedName("name")
            public String name;
            @SerializedName("image")
            public String image;
        }

        /**
         * Not Serializable, unlike DataBean, so a category cannot be put whole into an Intent or
         * Bundle as a Serializable extra.
         */
        public static class CategoryBean {

            @SerializedName("id")
            private String id;
            @SerializedName("title")
            private String title;
            @SerializedName("image")
            private String image;

            public String getId() {
                return id;
            }

            public String getTitle() {
                return title;
            }

            /**
             * Id, title and image can all be set in code, so a category can be made without
             * parsing.
             */
            public void setId(String id) {
                this.id = id;
            }

            public void setImage(String image) {
                this.image = image;
            }

            public void setTitle(String title) {
                this.title = title;
            }
        }
    }
}
