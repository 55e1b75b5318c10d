/*
 * Maps the favourites reply: a list under "response", each entry pairing the favourite record's
 * own id with the organisation's id and a nested organisation summary. Setters on the list, the
 * entry and the summary let an entry be assembled in code rather than parsed; any field left unset
 * stays null. Address entries reuse the organisation-category address type through an empty
 * subclass, so they map the same JSON keys.
 */
package com.valnelor.cities.network;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Gson model of the signed-in user's favourite organisations. FavoritesStorage builds one too,
 * for a guest's organisation loaded by id.
 */
public class FavoritesListItem {

    /**
     * Null when the reply has no "response" key, since Gson leaves absent fields unset, so code
     * that iterates it needs a null check first.
     */
    @SerializedName("response")
    private List<ResponseBean> response;

    public List<ResponseBean> getResponse() {
        return response;
    }

    public void setResponse(List<ResponseBean> response) {
        this.response = response;
    }

    /**
     * One favourite: its own id (used to delete it) and the organisation's id and entry.
     */
    public static class ResponseBean {

        /**
         * There is no setter for this id, so an entry built in code rather than parsed keeps it
         * null.
         */
        @SerializedName("id")
        private Integer id;
        /**
         * Set separately from item, and nothing ties it to item's own id, so code building an
         * entry by hand must set both.
         */
        @SerializedName("item_id")
        private Integer itemId;
        @SerializedName("item")
        private ItemBean item;

        public Integer getId() {
            return id;
        }

        public ItemBean getItem() {
            return item;
        }

        public Integer getItemId() {
            return itemId;
        }

        public void setItem(ItemBean item) {
            this.item = item;
        }

        public void setItemId(Integer itemId) {
            this.itemId = itemId;
        }

        /**
         * The organisation as the favourites list shows it; image is never null.
         */
        public static class ItemBean {

            @SerializedName("id")
            private Integer id;
            @SerializedName("name")
            private String name;
            @SerializedName("image")
            private String image;
            @SerializedName("comments_count")
            private Integer commentsCount;
            @SerializedName("user_telephone")
            private String userTelephone;
            /**
             * Gson creates the subclass for each element; all of its fields and getters come from
             * the parent address type.
             */
            @SerializedName("addresses")
            private List<AddressesBean> addresses;

            public List<AddressesBean> getAddresses() {
                return addresses;
            }

            public Integer getCommentsCount() {
                return commentsCount;
            }

            public Integer getId() {
                return id;
            }

            public String getImage() {
                return image;
            }

            public String getName() {
                return name;
            }

            public String getUserTelephone() {
                return userTelephone;
            }

            public void setAddresses(List<AddressesBean> addresses) {
                this.addresses = addresses;
            }

            public void setCommentsCount(Integer commentsCount) {
                this.commentsCount = commentsCount;
            }

            public void setId(Integer id) {
                this.id = id;
            }

            public void setImage(String image) {
                this.image = image;
            }

            public void setName(String name) {
                this.name = name;
            }

            public void setUserTelephone(String userTelephone) {
                this.userTelephone = userTelephone;
            }

            /**
             * Adds no members, so it maps exactly like the parent address type.
             */
            public static class AddressesBean extends OrganisationCategoriesItem.ResponseBean.ItemListBean.AddressesBean {
            }
        }
    }
}
