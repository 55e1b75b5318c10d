/*
 * Maps one organisation's reply under "response": the organisation itself, its reviews, and the
 * reviewers as a separate users list, matched to reviews by userId. The organisation holds its
 * pictures, video, offers and contact lists. Addresses and telephones reuse the
 * organisation-category types through empty subclasses, so they map the same keys.
 */
package com.valnelor.cities.network;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Gson model of one organisation's card with its reviews and their authors.
 */
public class OrganisationDetailsItem {

    @SerializedName("response")
    private ResponseBean response;

    public ResponseBean getResponse() {
        return response;
    }

    public static class ResponseBean {

        @SerializedName("item")
        private ItemBean item;
        /**
         * Reviews use the shared comment type, whose userId points into the users list below.
         */
        @SerializedName("comments")
        private List<CommentsBean> comments;
        @SerializedName("users")
        private List<UsersBean> users;

        public List<CommentsBean> getComments() {
            return comments;
        }

        public ItemBean getItem() {
            return item;
        }

        public List<UsersBean> getUsers() {
            return users;
        }

        /**
         * The organisation. Its lists and youtube come empty, not null, when it has none.
         */
        public static class ItemBean {

            /**
             * Integer, so a missing id stays null.
             */
            @SerializedName("id")
            private Integer id;
            @SerializedName("name")
            private String name;
            /**
             * HTML text.
             */
            @SerializedName("description")
            private String description;
            /**
             * The picture shown when images is empty.
             */
            @SerializedName("image")
            private String image;
            @SerializedName("images")
            private List<String> images;
            /**
             * The organisation's own contact number, kept apart from the telephones list.
             */
            @SerializedName("user_telephone")
            private String userTelephone;
            /**
             * Its url is empty when there is no video.
             */
            @SerializedName("youtube")
            private YoutubeBean youtube;
            /**
             * The organisation's offers.
             */
            @SerializedName("shares")
            public List<SharesBean> shares;
            @SerializedName("addresses")
            private List<AddressesBean> addresses;
            /**
             * Each element is an empty subclass of the category telephone type, so every field and
             * getter comes from there.
             */
            @SerializedName("telephones")
            private List<TelephonesBean> telephones;
            @SerializedName("sites")
            private List<SitesBean> sites;

            public List<AddressesBean> getAddresses() {
                return addresses;
            }

            public String getDescription() {
                return description;
            }

            public Integer getId() {
                return id;
            }

            public String getImage() {
                return image;
            }

            /**
             * Returns the list Gson built, not a copy, so changes made through it change this
             * item.
             */
            public List<String> getImages() {
                return images;
            }

            public String getName() {
                return name;
            }

            public List<SitesBean> getSites() {
                return sites;
            }

            public List<TelephonesBean> getTelephones() {
                return telephones;
            }

            public String getUserTelephone() {
                return userTelephone;
            }

            public YoutubeBean getYoutube() {
                return youtube;
            }

            /**
             * Wraps the video link in an object, so the JSON's "youtube" key holds an object with
             * a url key rather than a bare string.
             */
            public static class YoutubeBean {

                @SerializedName("url")
                private String url;

                public String getUrl() {
                    return url;
                }
            }

            /**
             * Its fields are public and have no getters, so they are read directly, as is the
             * shares list that holds them.
             */
            public static class SharesBean {

                @SerializedName("id")
                public Integer id;
                @SerializedName("name")
                public String name;
                @SerializedName("image")
                public String image;
            }

            /**
             * One address. Coordinates come as strings; "0.00000000" for both means none.
             */
            public static class AddressesBean extends OrganisationCategoriesItem.ResponseBean.ItemListBean.AddressesBean {
            }

            /**
             * Adds no members; Gson maps it exactly like the parent telephone type.
             */
            public static class TelephonesBean extends OrganisationCategoriesItem.ResponseBean.ItemListBean.TelephonesBean {
            }

            /**
             * A site is an object with a url key, not a bare string, so the sites list is a list
             * of these.
             */
            public static class SitesBean {

                @SerializedName("url")
                private String url;

                public String getUrl() {
                    return url;
                }
            }
        }
    }
}
